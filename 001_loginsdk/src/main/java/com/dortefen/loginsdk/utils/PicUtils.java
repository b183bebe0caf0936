/*
 * Static Android image helpers that detect a format from its leading bytes, decode files with
 * subsampling, EXIF rotation and an optional centred square crop, and rotate, mirror, reflect and
 * scale bitmaps. They also save JPEGs to disk, register them with MediaStore and resolve content
 * Uris to file paths. The decode entry points share one path: a bounds-only decode, then
 * computeSampleSize picks inSampleSize from the requested side and pixel budget, then a full
 * decode, then rotateBitmap with the angle from getExifRotation. decodeFileWithFallback instead
 * reads the static fields streamSize and currentMimeType, so successive calls share that state.
 */
package com.dortefen.loginsdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class PicUtils {
	/**
	 * Value of getFileSize's dataSource that resolves the path through getRealPathFromUri, which
	 * needs the context to be an Activity.
	 */
	public static final int SOURCE_ACTIVITY = 1;

	/**
	 * Value of getFileSize's dataSource that takes the Uri's encoded path directly as a file path.
	 */
	public static final int SOURCE_URI = 2;

	private static final int thumbnailSize = 190;

	public static HashMap<Integer, String> codeNames;

	/**
	 * Byte count of the last file opened by decodeFileWithFallback; it persists between calls, so
	 * if opening fails the previous value still drives the sample size.
	 */
	private static int streamSize = 0;

	/**
	 * Compared against "image/png" in decodeFileWithFallback to choose which size limit divides
	 * the file size.
	 */
	private static String currentMimeType = "";

	/**
	 * Bytes per sample step in decodeFileWithFallback; for example a 450 KiB file under the 100
	 * KiB limit gives 460800 / 102400 = 4.
	 */
	private static final int pngSizeLimit = 400 * 1024;
	private static final int defaultSizeLimit = 100 * 1024;
	private static String pendingName = "";
	static {
		codeNames = new HashMap<Integer, String>();
	}

	/**
	 * Result type of detectImageFormat; IF_UNSUPPORTED covers null, short and unrecognised data.
	 */
	public static enum ImageFormat {
		IF_JPG, IF_GIF, IF_PNG, IF_BMP, IF_UNSUPPORTED
	}

	/**
	 * 获得字节数组表征的图片类型
	 * 
	 * @param data
	 * @return
	 */
	public static ImageFormat detectImageFormat(byte[] data) {
		try {
			// Four bytes are required because the PNG check reads data[3]; null or shorter arrays
			// are rejected before any indexing.
			if (data == null || data.length < 4) {
				return ImageFormat.IF_UNSUPPORTED;
			}
			// GIF Signature magic header: GIF
			if (data[0] == (byte) 'G' && data[1] == (byte) 'I'
					&& data[2] == (byte) 'F') {
				return ImageFormat.IF_GIF;
			}
			// BMP files start with the ASCII bytes 'B' 'M'; checks run in order and the first
			// match wins.
			if (data[0] == 0x42 && data[1] == 0x4d) {
				return ImageFormat.IF_BMP;
			}
			// JPeg Signature magic header: 0xFF 0xD8
			if (data[0] == (byte) 255 && data[1] == (byte) 0xD8) {
				return ImageFormat.IF_JPG;
			}
			// PNG magic header: 89 PNG
			if (data[0] == (byte) 0x89 && data[1] == (byte) 0x50
					&& data[2] == (byte) 0x4E && data[3] == (byte) 0x47) {
				return ImageFormat.IF_PNG;
			}
			return ImageFormat.IF_UNSUPPORTED;
		} catch (Exception ex) {
			return ImageFormat.IF_UNSUPPORTED;
		}
	}

	/**
	 * 获得不同图片类型的具体字节流格式
	 * 
	 * @param format
	 * @return
	 */
	public static String getMimeType(ImageFormat format) {
		String contentType = "";
		// Every enum constant has its own case, so the empty-string default is not reached for any
		// listed constant.
		switch (format) {
		case IF_JPG:
			contentType = "image/jpeg";
			break;
		case IF_GIF:
			contentType = "image/gif";
			break;
		case IF_PNG:
			contentType = "image/png";
			break;
		case IF_BMP:
			contentType = "image/bmp";
			break;
		case IF_UNSUPPORTED:
			contentType = "image/Unknown";
			break;
		default:
			contentType = "";
			break;
		}
		return contentType;
	}

	/**
	 * 给原图片加上倒影
	 * 
	 * @param originalImage
	 * @return
	 */
	public static Bitmap addReflection(Bitmap originalImage) {
		// Draws onto originalImage itself, so the bitmap must be mutable for the Canvas
		// constructor; the same instance is returned, not a copy.
		Canvas canvas = new Canvas(originalImage);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(originalImage);
		int offsetX = 0;
		int offsetY = 0;
		drawAt(bitmapDrawable, canvas, offsetX, offsetY);
		drawReflection(bitmapDrawable, canvas, offsetX, offsetY);
		return originalImage;
	}

	/**
	 * 用画布在指定位置绘制图片
	 * 
	 * @param drawable
	 * @param canvas
	 * @param x
	 * @param y
	 */
	private static void drawAt(Drawable drawable, Canvas canvas, int x, int y) {
		// Saving and restoring the matrix undoes the translate, so later draws on the same canvas
		// are not shifted.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * 绘制倒影
	 * 
	 * @param drawable
	 * @param canvas
	 * @param x
	 * @param y
	 */
	private static void drawReflection(Drawable drawable, Canvas canvas, int x,
			int y) {
		// The reflection uses a fixed 60x60 area and a 50 px fade, whatever the drawable's real
		// bounds are.
		int width = 60;
		int height = 60;
		int reflectionGap = 0;
		int reflectionHeight = 50;
		Paint reflectionPaint = new Paint();
		// The gradient runs from white at alpha 0xb0 to fully transparent over the 50 px height;
		// MULTIPLY blends it with the pixels already under the rectangle instead of painting over
		// them.
		LinearGradient reflectionShader = new LinearGradient(0, 0, 0,
				reflectionHeight, 0xb0ffffff, 0x00000000, Shader.TileMode.CLAMP);
		reflectionPaint.setShader(reflectionShader);
		reflectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// Flipping y and then translating by -(y + 2*height) puts drawable row r at device row y +
		// 120 - r, so with y = 0 the rows 0..60 land on 120..60, directly below the original.
		canvas.scale(1, -1);

		canvas.translate(x, -(y + height * 2));

		// The clip keeps drawable rows 10 to 60, so the mirrored band covers device rows 60 to 110
		// when y = 0, matching the 50 px gradient.
		canvas.clipRect(0, 10, width, height);
		drawable.draw(canvas);

		canvas.restore();

		// A second save/restore isolates the translate for the gradient rectangle, which starts at
		// y + height + reflectionGap, the row where the mirrored copy begins.
		canvas.save();

		canvas.translate(x, y + height + reflectionGap);
		canvas.drawRect(0, 0, width, reflectionHeight, reflectionPaint);

		canvas.restore();
	}

	/**
	 * 图片旋转（允许 0、90、180、270旋转）
	 * 
	 * @param origBitmap
	 * @param rotation
	 * @return
	 */
	public static Bitmap rotateAndMirrorBitmap(Bitmap origBitmap, int rotation,
			boolean mirrored) {
		try {
			Bitmap tempBitmap = origBitmap;
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation);
			int width = tempBitmap.getWidth();
			int height = tempBitmap.getHeight();
			RectF origRect = new RectF(0, 0, width, height);
			// Quarter turns swap the output width and height; any other angle keeps the source
			// size, though the matrix still rotates by that angle.
			if (rotation == 90 || rotation == 270) {
				width = tempBitmap.getHeight();
				height = tempBitmap.getWidth();
			}
			// RGB_565 output carries no alpha channel.
			Bitmap rotatedBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(rotatedBmp);
			RectF rotatedRect = new RectF();
			// Mirroring is a post-scale applied after the rotation: quarter turns flip x, 0 and
			// 180 flip y, and other angles stay unmirrored.
			if (mirrored) {
				final float[] mirrorX = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
				final float[] mirrorY = { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
				if (rotation == 90 || rotation == 270) {
					matrix.postScale(mirrorX[0], mirrorX[4]);
				} else if (rotation == 0 || rotation == 180) {
					matrix.postScale(mirrorY[0], mirrorY[4]);
				}
			}
			// mapRect gives the bounds of the transformed source, and translating by minus its
			// top-left moves it back to the origin; for example 90° on 100x50 maps x to -50..0, so
			// it shifts right by 50 into a 50x100 bitmap.
			matrix.mapRect(rotatedRect, origRect);
			matrix.postTranslate(-rotatedRect.left, -rotatedRect.top);

			canvas.drawBitmap(tempBitmap, matrix, null);

			return rotatedBmp;
		} catch (OutOfMemoryError ex) {
			return null;
		}
	}

	/**
	 * Writes JPEG at the given quality, creating missing parent directories; false means the
	 * directory is still absent, compress failed, or writing threw.
	 */
	public static boolean saveBitmap(String fullPath, Bitmap bitmap, int quality) {
		OutputStream stream = null;
		try {
			File file = new File(fullPath);
			File parentDir = file.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			// Existence is checked again rather than the mkdirs result, so a directory that
			// appears by any route counts.
			if (!parentDir.exists())
				return false;
			stream = new FileOutputStream(file);
			boolean compressResult = bitmap.compress(Bitmap.CompressFormat.JPEG,
					quality, stream);
			return compressResult;
		} catch (IOException e) {
			return false;
		} catch (OutOfMemoryError ex) {
			return false;
		}
	}

	/**
	 * 根据图片需要显示的大小，进行等比例的缩放
	 * 
	 * @param filePath
	 *            需要解码的图片路径
	 * @param reqWidth
	 *            需要显示的边长
	 * @param reqHeight
	 *            最大像素数
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int reqWidth,
			int reqHeight) {
		// reqWidth is a target short-side length and reqHeight a maximum pixel count, both handed
		// on to computeSampleFactor.
		return decodeSampledBitmapWithExif(filePath, reqWidth, reqHeight, true);
	}

	public static Bitmap decodeSampledBitmapWithExif(String filePath,
			int reqWidth, int reqHeight, boolean needExifOrientation) {
		int orientation = 0;
		if (needExifOrientation) {
			// The angle is read from the file's EXIF before decoding; unreadable EXIF gives 0 and
			// no rotation.
			orientation = getExifRotation(filePath);
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass fills only outWidth/outHeight without allocating pixels; -1
			// dimensions mean the header could not be parsed.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}
			opts.inSampleSize = computeSampleSize(opts, reqWidth, reqHeight);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeFile(filePath, opts);
			if (b == null) {
				return null;
			}
			// Rotation happens before cropping so the square is cut from the upright image.
			b = rotateBitmap(b, orientation);
			if (b == null) {
				return null;
			}
			// Centre-crops to a square of the shorter side: 300x500 becomes 300x300 starting at
			// row (500 - 300) / 2 = 100.
			if (b.getHeight() > b.getWidth()) {
				Bitmap c = Bitmap.createBitmap(b, 0,
						(b.getHeight() - b.getWidth()) / 2, b.getWidth(),
						b.getWidth());
				// The source is recycled only when createBitmap returned a distinct bitmap, so the
				// returned result is never one that was recycled.
				if (c != b) {
					b.recycle();
					b = null;
				}
				b = c;
			} else if (b.getHeight() < b.getWidth()) {
				Bitmap c = Bitmap.createBitmap(b,
						(b.getWidth() - b.getHeight()) / 2, 0, b.getHeight(),
						b.getHeight());
				if (c != b) {
					b.recycle();
					b = null;
				}
				b = c;
			}
			return b;
		} catch (OutOfMemoryError ex) {
			return null;
		}
	}

	public static Bitmap decodeArgb4444Bitmap(String filePath, int reqWidth,
			int reqHeight) {
		return decodeBitmapWithConfig(filePath, reqWidth, reqHeight,
				Bitmap.Config.ARGB_4444);
	}

	public static Bitmap decodeBitmapWithConfig(String filePath, int reqWidth,
			int reqHeight, final Bitmap.Config config) {
		return decodeBitmapWithOrientation(filePath, reqWidth, reqHeight,
				config, true);
	}

	/**
	 * Same two-pass decode as decodeSampledBitmapWithExif but with the caller's Config and no
	 * square crop; a failed full decode passes null through rotateBitmap, which returns null.
	 */
	public static Bitmap decodeBitmapWithOrientation(String filePath,
			int reqWidth, int reqHeight, final Bitmap.Config config,
			boolean needExifOrientation) {
		int orientation = 0;
		if (needExifOrientation) {
			orientation = getExifRotation(filePath);
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}
			opts.inSampleSize = computeSampleSize(opts, reqWidth, reqHeight);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = config;
			Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
			bm = rotateBitmap(bm, orientation);
			return bm;
		} catch (OutOfMemoryError ex) {
			return null;
		}
	}

	/**
	 * 图片的缩放
	 * 
	 * @param opts
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		// Factors up to 8 round up to a power of two and larger ones to a multiple of 8: 6 becomes
		// 8, 11 becomes 16, and 0 becomes 1.
		int initialSize = computeSampleFactor(opts, reqWidth, reqHeight);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * 根据图片需要显示的大小，计算图片的缩放系数
	 * 
	 * @param opts
	 * @param reqWidth
	 *            需要显示的边长
	 * @param reqHeight
	 *            最大像素数
	 * @return
	 */
	private static int computeSampleFactor(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		int maxNumOfPixels = reqHeight;
		// Despite its name this holds a ratio, the short side divided by reqWidth and floored;
		// reqWidth -1 substitutes 128, and a reqWidth above the short side gives 0.
		int minSideLength = reqWidth == -1 ? 128 : opts.outWidth > opts.outHeight ? (int) Math
				.floor((double) opts.outHeight / (double) reqWidth)
				: (int) Math.floor((double) opts.outWidth / (double) reqWidth);
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Smallest factor that keeps w*h / factor² within the pixel budget; for example 4000x3000
		// with a 1,000,000 budget gives ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt((double) w * h / maxNumOfPixels));

		// The larger of the side ratio and the pixel bound wins: with reqWidth 500 the same image
		// gives floor(3000/500) = 6 over 4, which computeSampleSize then rounds to 8.
		if (minSideLength < lowerBound) {
			return lowerBound;
		}

		// When reqWidth is -1 the result is always lowerBound, and that is 1 when the pixel budget
		// is also -1.
		if ((maxNumOfPixels == -1) && (reqWidth == -1)) {
			return 1;
		} else if (reqWidth == -1) {
			return lowerBound;
		} else {
			return minSideLength;
		}
	}

	/**
	 * 通过Uri获造取绝对路径
	 * 
	 * @param activity
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromUri(Activity activity, Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the Activity's lifecycle, which is why an Activity
			// is required and the cursor is not closed here.
			Cursor cursor = activity
					.managedQuery(contentUri, proj, null, null, null);
			String res;
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				res = cursor.getString(column_index);
			} else {
				String tempString = contentUri.toString();
				String prefixString = "file://";
				int index = tempString.lastIndexOf(prefixString);
				res = tempString
						.substring(index + prefixString.length(), tempString
								.length());
			}
			if (null == res)
				return res;
			File file = new File(res);
			// A path that exists as given is returned unchanged, otherwise it is percent-decoded;
			// any exception along the way yields null.
			if (file.exists())
				return res;
			return Uri.decode(res);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param title
	 *            title
	 * @param fullPath
	 *            filePath
	 * @param nowBitmap
	 *            图片
	 * @param imageInByte
	 *            imageInByte
	 * @return Uri
	 */
	public static Uri insertImage(ContentResolver cr, String title,
			String fullPath, Bitmap nowBitmap, byte[] imageInByte) {
		// Writes the bitmap as JPEG at quality 65, or writes the raw bytes when nowBitmap is null,
		// then inserts a row in the external images collection.
		File file = new File(fullPath);
		OutputStream outputStream = null;
		String filename = file.getName();
		try {
			File parentDir = file.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			outputStream = new FileOutputStream(file);
			if (nowBitmap != null) {
				nowBitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);
			} else {
				outputStream.write(imageInByte);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Throwable t) {
			}
		}
		// The row records image/jpeg whichever branch wrote the file, and SIZE is read after the
		// finally block has closed the stream, so it covers the full write.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, fullPath);
		values.put(MediaStore.Images.Media.SIZE, file.length());

		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static void deleteImage(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		// The cast requires context to be an Activity; the file is deleted first, then the
		// MediaStore row, which is removed even when no path was found.
		String path = getRealPathFromUri((Activity) context, uri);
		if (path != null)
			new File(path).delete();
		cr.delete(uri, null, null);
	}

	public static Uri saveImageToMediaStore(ContentResolver cr, String title,
			String fullPath, Bitmap nowBitmap, byte[] imageInByte, Uri uri) {
		File file = new File(fullPath);
		OutputStream outputStream = null;
		String filename = file.getName();
		try {
			File parentDir = file.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			outputStream = new FileOutputStream(file);
			if (nowBitmap != null) {
				nowBitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);
			} else {
				outputStream.write(imageInByte);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Throwable t) {
			}
		}
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, fullPath);
		values.put(MediaStore.Images.Media.SIZE, file.length());
		// With an existing uri the row is updated in place and that same uri is returned
		// regardless of the update count; otherwise a new row is inserted as in insertImage.
		if (uri != null) {
			cr.update(uri, values, null, null);
			return uri;
		}

		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static InputStream compressToStream(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) throws IOException {
		// The whole encoded image is held in memory, and the returned stream reads from the array
		// copy taken by toByteArray.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(format, quality, output);
		output.flush();
		output.close();

		return new ByteArrayInputStream(output.toByteArray());
	}

	public static long getFileSize(Context context, Uri uri, int dataSource) {
		String filePath = null;
		long fileSize = 0;
		// Unknown dataSource values leave filePath null and return 0; a path with no file also
		// gives 0, since File.length reports 0 for it.
		switch (dataSource) {
		case SOURCE_URI:
			filePath = uri.getEncodedPath();
			break;
		case SOURCE_ACTIVITY:
			filePath = getRealPathFromUri((Activity) context, uri);
			break;
		default:
			break;
		}
		try {
			if (filePath != null) {
				File file = new File(filePath);
				fileSize = file.length();
			}
		} catch (Exception e) {
		}
		return fileSize;
	}

	public static int getBitmapByteCount(Bitmap bitmap) {
		// getByteCount exists from API level 12; on earlier levels rowBytes times height gives the
		// same figure.
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static String getFilePathFromUri(Context context, Uri uri) {
		String filePath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Unlike getRealPathFromUri, this queries through the ContentResolver and closes its own
		// cursor; a null cursor or empty result gives null.
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn,
				null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(filePathColumn[0]);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return filePath;
	}

	public static Bitmap cropAndScale(Bitmap sourceBitmap, int cropSize) {
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		// The source is returned untouched only when both sides are below cropSize; otherwise the
		// longer side is scaled to cropSize with the aspect ratio kept.
		if (width < cropSize && height < cropSize) {
			return sourceBitmap;
		}

		Bitmap retBitmap = null;
		Bitmap venusBitmap = sourceBitmap;
		int cropHeight = height;
		double ratio = height * 1.0 / width;

		// Images more than twice as tall as wide are first centre-cropped to height 2*width:
		// 100x500 gives top 150, bottom 350 and cropHeight 200.
		if (ratio > 2) {
			int top = (height - 2 * width) / 2;
			int bottom = (height + 2 * width) / 2;
			cropHeight = bottom - top;

			venusBitmap = Bitmap.createBitmap(sourceBitmap, 0, top, width,
					cropHeight);
		}

		// Whichever of width and cropHeight is longer maps to cropSize: 120x200 with cropSize 100
		// gives ratio 2.0 and a 60x100 result.
		if (width > cropHeight) {
			ratio = width * 1.0 / cropSize;
			retBitmap = Bitmap.createScaledBitmap(venusBitmap, cropSize,
					(int) Math.floor(cropHeight / ratio), false);
		} else {
			ratio = cropHeight * 1.0 / cropSize;
			retBitmap = Bitmap.createScaledBitmap(venusBitmap,
					(int) Math.floor(width / ratio), cropSize, false);
		}

		return retBitmap;
	}

	/**
	 * Indices 0 to 3 give {width, height} pairs; any other index returns null.
	 */
	public static int[] getPresetSize(int index) {
		int[] presetSize = null;
		switch (index) {
		case 0:
			presetSize = new int[] { 400, 300 };
			break;
		case 1:
			presetSize = new int[] { 600, 450 };
			break;
		case 2:
			presetSize = new int[] { 800, 600 };
			break;
		case 3:
			presetSize = new int[] { 640, 480 };
			break;
		default:
			break;
		}
		return presetSize;
	}

	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Only BitmapDrawable content is recycled; afterwards a white ColorDrawable replaces it so
		// the view no longer draws the recycled bitmap.
		Drawable d = imageView.getDrawable();
		if (d == null || !(d instanceof BitmapDrawable)) {
			return;
		}
		BitmapDrawable bitd = (BitmapDrawable) d;
		Bitmap bitmap = bitd.getBitmap();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			imageView.setImageDrawable(new ColorDrawable(0xffffffff));
		}
	}

	public static void recycleViewBackground(View view) {
		if (view == null) {
			return;
		}
		// Same pattern for the background, which is replaced by opaque black after recycling.
		Drawable d = view.getBackground();
		if (d == null || !(d instanceof BitmapDrawable)) {
			return;
		}
		BitmapDrawable bitd = (BitmapDrawable) d;
		Bitmap bitmap = bitd.getBitmap();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			view.setBackgroundColor(0xff000000);
		}
	}

	/**
	 * @param filePath
	 * @return 照片被旋转的角度
	 */
	private static int getExifRotation(String filePath) {
		// Maps the EXIF orientation tag to degrees for rotateBitmap; mirrored or undefined
		// orientations and unreadable files all give 0.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int angle = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			default:
				angle = 0;
				break;
			}
		}
		return angle;
	}

	private static Bitmap rotateBitmap(Bitmap b, int rotation) {
		if (b == null) {
			return null;
		}
		if (rotation != 0) {
			Matrix m = new Matrix();
			// The source is recycled once the rotated copy exists, so callers must use only the
			// returned bitmap; filter=true smooths the resampling.
			m.postRotate(rotation);
			Bitmap c = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), m, true);
			b.recycle();
			b = null;
			return c;
		} else {
			return b;
		}
	}

	/**
	 * 按文件大小估算采样率后从文件流解码图片
	 */
	public static Bitmap decodeFileWithFallback(String filepath) {
		Bitmap resultBitmap = null;
		FileInputStream instream = null;
		try {
			System.gc();
			if (null != resultBitmap) {
				if (!resultBitmap.isRecycled()) {
					resultBitmap.recycle();
				}
			}
			// available() on a file stream is taken as the file's byte length for the sample
			// estimate.
			instream = new FileInputStream(new File(filepath));
			streamSize = instream.available();
			System.gc();
		} catch (Exception e) {
		} finally {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			int sizelimit = currentMimeType.equals("image/png") ? pngSizeLimit
					: defaultSizeLimit;

			// The sample size is the integer quotient of file size by the limit, at least 1; it is
			// not rounded to a power of two, so the decoder may round it down.
			bitmapOptions.inSampleSize = (streamSize / sizelimit > 0 ? streamSize
					/ sizelimit
					: 1);
			// Decoding runs in finally, so it is tried even when opening failed; decodeStream
			// returns null for a null stream.
			resultBitmap = BitmapFactory.decodeStream(instream, new Rect(),
					bitmapOptions);
			try {
				if (instream != null)
					instream.close();
			} catch (Exception e) {
			}
		}
		return resultBitmap;
	}
}
