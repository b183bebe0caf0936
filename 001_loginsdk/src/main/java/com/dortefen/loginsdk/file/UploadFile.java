/*
 * Holds one upload item: a form field name, a file name, a MIME type and an extra string, with
 * content given either as a File (opened into an InputStream at construction) or as a byte array.
 * Each constructor fills only one content source, so the getters for the other source return null.
 * The MIME type stays application/octet-stream when null is passed.
 */
package com.dortefen.loginsdk.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UploadFile {

	private File file;

	private byte[] bytes;

	private InputStream stream;

	private String fieldName;
	private String fileName;
	private String mimeType = "application/octet-stream";
	private String extra;

	public UploadFile(String fieldName, File file, String fileName,
			String mimeType, String extra) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.file = file;
		this.extra = extra;
		try {
			// If the file cannot be opened, the exception is caught and stream stays null, so
			// callers need to null-check getStream().
			this.stream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		}
		if (null != mimeType) {
			this.mimeType = mimeType;
		}
	}

	public UploadFile(String fieldName, byte[] bytes, String fileName,
			String mimeType, String extra) {
		this.bytes = bytes;
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.extra = extra;
		if (null != mimeType) {
			this.mimeType = mimeType;
		}
	}

	public File getFile() {
		return file;
	}

	public InputStream getStream() {
		return stream;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
