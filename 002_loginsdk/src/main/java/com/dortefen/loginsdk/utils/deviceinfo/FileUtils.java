/*
 * Static helpers for files, assets and storage: appending to and reading text files, recursive
 * deletion, copying, importing asset lines into SQLite, checking file types by extension, looking
 * up a path from a content Uri, and measuring free space or folder size. The methods share no
 * state beyond the log tag. deletePath hands off to deleteFile or deleteDir, and deleteDir
 * recurses through deleteFile and itself. copyFile releases its streams through closeQuietly. Many
 * methods report failure through a return value (false, null, empty or zero) and log it, but
 * readFile, appendToFile, writeToStream and importAssetToTable let some exceptions reach the
 * caller.
 */
package com.dortefen.loginsdk.utils.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

public final class FileUtils {

	private final static String TAG = "FileUtils";

	/**
	 * 向文件中追加内容
	 * 
	 * @param file
	 * @param content
	 * @return
	 * @throws IOException
	 */
	public static String appendToFile(String file, String content) throws IOException {
		FileWriter filerWriter = null;
		StringBuffer sb = new StringBuffer();
		String str = null;
		File f = new File(file);
		// createNewFile runs outside the try, so an IOException from it (for example when the
		// parent directory is missing) goes to the caller instead of being logged.
		if(!f.exists()) {
			f.createNewFile();// 创建文件
		}
		try {
			// The true flag opens the file in append mode, so existing content is kept and the new
			// content is written after it.
			filerWriter = new FileWriter(file, true);
			filerWriter.write(content);
			filerWriter.flush();
			str = sb.toString();
			return str;
		} catch(Exception e) {
			LogFacade.logError4(TAG, e.getMessage(), e);
			return str;
		} finally {
			if(filerWriter != null) {
				filerWriter.close();
			}
		}
	}

	/**
	 * 读取文件内容
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String file) throws IOException {
		String line = null;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		String str = null;
		// The stream is opened before the try, so a missing file throws FileNotFoundException to
		// the caller; once the file is open, its bytes are decoded as UTF-8.
		InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
		try {
			reader = new BufferedReader(read);
			// readLine strips line terminators and none are added back, so a file holding the
			// lines "a" and "b" comes back as "ab".
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
			str = sb.toString();
			return str;
		} catch(Exception e) {
			LogFacade.logError4(TAG, e.getMessage(), e);
			return str;
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Returns false without deleting anything when nothing exists at path; otherwise a regular
	 * file goes to deleteFile and anything else is treated as a directory by deleteDir.
	 */
	public static boolean deletePath(String path) {
		File tmp = new File(path);
		if(!tmp.exists()) {// 文件不存在直接返回false
			LogFacade.logInfo(TAG, "删除文件失败：" + path + "文件不存在");
			return false;
		}

		if(tmp.isFile()) {
			return deleteFile(path);
		} else {
			return deleteDir(path);
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {
		File tmp = new File(path);
		// Only an existing regular file takes this branch; a directory path falls through to the
		// failure branch and returns false.
		if(tmp.isFile() && tmp.exists()) {
			tmp.delete();
			LogFacade.logInfo(TAG, "删除单个文件" + path + "成功！");
			return true;
		} else {
			LogFacade.logInfo(TAG, "删除单个文件" + path + "失败！");
			return false;
		}
	}

	/**
	 * delete all the dir
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteDir(String path) {
		if(path == null) {
			return false;
		}
		// java.io.File drops a trailing separator when it normalises a path, so "a/b" and "a/b/"
		// name the same directory here.
		if(!path.endsWith(File.separator)) {
			path = path + File.separator;
		}

		File dirFile = new File(path);
		if(!dirFile.exists() || !dirFile.isDirectory()) {
			LogFacade.logInfo(TAG, "删除目录失败" + path + "目录不存在！");
			return false;// 文件不存在
		}

		boolean flag = true;

		// 删除文件夹下的所有文件包括子目录
		File[] files = dirFile.listFiles();
		// Children are removed depth-first: files through deleteFile, subdirectories by recursing.
		// The first failure stops the loop, leaving the remaining entries in place.
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if(!flag) {
					break;
				} // 删除子文件
			} else {
				flag = deleteDir(files[i].getAbsolutePath());
				if(!flag) {
					break;
				} // 删除子文件夹
			}
		}
		// A failed child returns false before the directory itself is tried; File.delete removes a
		// directory only when it is empty, so it runs after every child is gone.
		if(!flag) {
			LogFacade.logInfo(TAG, "删除目录失败");
			return false;
		}

		// 删除当前目录
		if(dirFile.delete()) {
			LogFacade.logInfo(TAG, "删除目录" + path + "成功！");
			return true;
		} else {
			LogFacade.logInfo(TAG, "删除目录" + path + "失败！");
			return false;
		}
	}

	/**
	 * Encodes the content with the platform default charset and then closes the stream, so the
	 * caller must not write to it again.
	 */
	public static void writeToStream(OutputStream stream, String content) throws Exception {
		stream.write(content.getBytes());
		stream.close();
	}

	/**
	 * Reads the asset as UTF-8 and runs one insert per line, putting each trimmed line as a single
	 * quoted value into columeName of tableName. A line whose insert throws is skipped silently,
	 * and the loop moves on to the next line.
	 */
	public static int importAssetToTable(Context context, String tableName, String columeName, String filename,
			SQLiteDatabase db) throws UnsupportedEncodingException, IOException {
		InputStreamReader ir = new InputStreamReader(context.getResources().getAssets().open(filename), "utf-8");
		BufferedReader br = new BufferedReader(ir);
		String line = "";
		int colCount = 0;
		while((line = br.readLine()) != null) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("insert into ").append(tableName).append(" (").append(columeName).append(") values(");
				sb.append("'");
				sb.append(line.trim());
				sb.append("'");
				sb.append(")");
				db.execSQL(sb.toString());
			} catch(Exception e) {
			}
		}
		return colCount;
	}

	/**
	 * 判断是否为图片
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean isImageFile(String filename) {
		try {
			if(TextUtils.isEmpty(filename)) {
				return false;
			}

			// A name with no dot gives -1 here, and substring(-1) throws, which the catch turns
			// into false. Otherwise the suffix keeps its dot and is lower-cased, so "Photo.JPG"
			// gives ".jpg" and returns true.
			int end = filename.lastIndexOf(".");
			String suffix = filename.substring(end).toLowerCase();

			if(".gif".equals(suffix) || ".jpg".equals(suffix) || ".jpeg".equals(suffix) || ".bmp".equals(suffix)
					|| ".png".equals(suffix)) {
				return true;
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}

	// 判断附件类型
	public static String getMimeType(File files) {
		String type = "";
		String fName = files.getName();
		/* 获取文件的后缀名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		if("m4a".equals(end) || "mp3".equals(end) || "mid".equals(end) || "xmf".equals(end) || "ogg".equals(end)
				|| "wav".equals(end)) {
			type = "audio";
		} else if("3gp".equals(end) || "mp4".equals(end)) {
			type = "video";
		} else if("jpg".equals(end) || "gif".equals(end) || "png".equals(end) || "jpeg".equals(end)
				|| "bmp".equals(end)) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	/**
	 * 从Uri获取文件路径
	 * 
	 * @param activity
	 * @param contentUri
	 * @return
	 */
	public static final String getPathFromUri(Activity activity, Uri contentUri) {
		String imagePath = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		// Asks the content provider for the DATA column; when a cursor comes back, the first row's
		// value is taken as the path.
		Cursor cursor = activity.managedQuery(contentUri, projection, null, null, null);
		if(cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(columnIndex);
		} else {
			String  image = contentUri.toString();
			int tmpfrom = image.lastIndexOf("file://");
			tmpfrom = tmpfrom + 7;
			imagePath = image.substring(tmpfrom, image.length());
		}
		return imagePath;
	}


	/**
	 * 读取Asset下的文件
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readAssetText(Context context, String fileName) throws FileNotFoundException {
		String result = "";
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			// available() is taken as the whole asset size, and a single read fills the buffer,
			// which is then decoded as UTF-8.
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch(FileNotFoundException e1) {
			// A missing asset is passed on to the caller; any other read error is logged and
			// leaves the result as the empty string.
			throw e1;
		} catch(IOException e) {
			LogFacade.logError4(TAG, "IOException", e);
		}

		return result;
	}

	/**
	 * 复制文件
	 * 
	 * @param srcFile
	 * @param dest
	 * @return
	 */
	public static boolean copyFile(File srcFile, File dest) {
		// A missing destination is created first; if that fails, false is returned before any
		// stream is opened.
		if(!dest.exists()) {
			try {
				dest.createNewFile();
			} catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		FileInputStream fisFrom = null;
		BufferedInputStream bisFrom = null;
		FileOutputStream fosTo = null;
		BufferedOutputStream bosTo = null;
		try {
			fisFrom = new FileInputStream(srcFile);
			bisFrom = new BufferedInputStream(fisFrom);
			// FileOutputStream truncates an existing destination, so the copy replaces whatever it
			// held before.
			fosTo = new FileOutputStream(dest);
			bosTo = new BufferedOutputStream(fosTo);
			// Data moves in 4096-byte chunks, and only the len bytes actually read are written, so
			// the last partial chunk is not padded.
			byte[] byt = new byte[4096];
			int len = 0;
			while((len = bisFrom.read(byt)) != -1) {
				bosTo.write(byt, 0, len);
			}
			bosTo.flush();
			return true;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block closes all four streams whether or not the copy succeeded.
			// closeQuietly ignores null for streams that were never opened and only prints close
			// errors, so one failure does not stop the others from closing.
			closeQuietly(bosTo);
			closeQuietly(fosTo);
			closeQuietly(bisFrom);
			closeQuietly(fisFrom);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if(closeable != null) {
			try {
				closeable.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	 public static boolean isStorageLow(String path){
		 long blockSize = 0L;
		 long availableBlocks = 0L;
		try {
			File sdcard = null;
			// An empty path, or one that does not exist, falls back to the external storage
			// directory.
			if(!TextUtils.isEmpty(path)){
				sdcard = new File(path);
			}else{
				sdcard = Environment.getExternalStorageDirectory();
			}
			if(!sdcard.exists()){
				sdcard = Environment.getExternalStorageDirectory();
			}
			StatFs stat = new StatFs(sdcard.getPath());
			blockSize = stat.getBlockSize();// block的size
			long totalBlocks = stat.getBlockCount();// block总数
			availableBlocks = stat.getAvailableBlocks();// 可用的block的数量

			// 单位为byte
			LogFacade.logInfo(TAG, "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:"
					+ (blockSize * totalBlocks / 1024) + "KB");
			LogFacade.logInfo(TAG, "可用的block数目：:" + availableBlocks + ",剩余空间:" + (availableBlocks * blockSize / 1024)
					+ "KB");
		} catch (Exception e) {
			LogFacade.logInfo2(TAG, e.getMessage());
			// Any failure while reading the file system statistics is counted as low storage.
			return true;
		}
		// Free space is compared in KB against 10240 KB. With 4096-byte blocks, 2560 free blocks
		// give exactly 10240 KB and report low, while 2561 blocks give 10244 KB and do not.
		return (availableBlocks * blockSize/1024)<=10240;
	 }
	 
	 //mb
	 public static long getAvailableSpaceMb(File dir){
		 long mb=0L;
		 // A null or missing directory yields 0. Integer division truncates, so 1000 free blocks
		 // of 4096 bytes (about 3.9 MB) report 3.
		 if(dir!=null && dir.exists()){
			 StatFs stat = new StatFs(dir.getPath());
			 long blockSize = stat.getBlockSize();// block的size
			 long totalBlocks = stat.getBlockCount();// block总数
			 long availableBlocks = stat.getAvailableBlocks();// 可用的block的数量
			  LogFacade.logInfo(dir+"", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:"
			  + (blockSize * totalBlocks / 1024/1024) + "MB");
			  LogFacade.logInfo(dir+"", "可用的block数目：:" + availableBlocks + ",可用大小:" + (availableBlocks * blockSize / 1024/1024)
			  + "MB");
			  mb = (availableBlocks * blockSize / 1024/1024);
		 }
		 return mb;
	 }

	
	 //mb
	 public static double getFolderSizeMb(File sDir){
		 double size = 0;
		 if(sDir==null){
			 return size;
		 }
		 // listFiles returns null for a plain file or an unreadable path, which yields 0 rather
		 // than the file's own size.
		 File[] fileList = sDir.listFiles();
		 if(fileList==null){
			 return size;
		 }
		 for(int i=0;i<fileList.length;i++){
			 // Example: a 524288-byte file next to a subfolder holding another 524288 bytes. The
			 // subfolder returns 0.5, which scales back to 524288, so the total is 1048576 bytes
			 // and the result is 1.0.
			 if(fileList[i].isDirectory()){
				 // 子目录结果为MB，换算回byte再累加
				 size += getFolderSizeMb(fileList[i]) * 1024 * 1024;
			 }else{
				 size += fileList[i].length();
			 }
		 }
		 return size/1024/1024;
	 }
	 
	/**
	 * Any failure while opening or reading the asset is swallowed. Both that case and an empty
	 * asset return defaultValue.
	 */
	public static String readAssetTextOrDefault(Context context, String fileName, String defaultValue){
		String result = "";
		try {
			InputStream is = context.getResources().getAssets().open(fileName);

			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			is.close();
			
		} catch (Exception e) {
			
		}
		if(TextUtils.isEmpty(result)){
			result = defaultValue;
		}
		return result;
	}
}
