package com.zalrano.paopaoshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.ppsapi.Api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static bitmap helpers and the two image file stores: the lasting cache of downloaded images and
 * the throw-away store of received photos. Both live under the app's cache directory, one file
 * per URL named after the URL's MD5.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	private static final String CACHE_DIR = "image";
	private static final String FOR_DEL_DIR = "image_del";

	/**
	 * Scales by the factor. When the factor is 1 the same bitmap may come back.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales uniformly to the target width. With recycle set, the source is recycled when a new
	 * bitmap was made.
	 */
	public static Bitmap scaleImage(int targetWidth, Bitmap bitmap, boolean recycle) {
		if (bitmap == null || targetWidth <= 0) {
			return bitmap;
		}
		float scale = (float) targetWidth / bitmap.getWidth();
		Bitmap scaled = scaleBitmap(bitmap, scale);
		if (recycle && scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * A copy turned by the given degrees; the source is left as it is.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * PNG bytes of the bitmap (WeChat thumbnails); with needRecycle the bitmap is recycled after.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Draws a laid-out view into a new bitmap of its size.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, which the caller may recycle.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A copy with corners rounded to the radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Sizes lp for a picture of imgWidth x imgHeight before it is loaded. Mode 1001 (the one the
	 * screens use) fills the display width less the side margins and keeps the aspect ratio. A
	 * width or height of 0 or less means no picture, and the view takes no room.
	 */
	public static void initLayoutParams(RelativeLayout.LayoutParams lp, int imgWidth, int imgHeight, Context context,
			ImageView imageView, int mode) {
		if (imgWidth <= 0 || imgHeight <= 0) {
			lp.width = 0;
			lp.height = 0;
			return;
		}
		int width = context.getResources().getDisplayMetrics().widthPixels - lp.leftMargin - lp.rightMargin;
		lp.width = width;
		lp.height = (int) ((long) width * imgHeight / imgWidth);
	}

	/**
	 * The URL to load for a talk or post picture: thumb_url itself, or null when there is none,
	 * in which case the screens fall back to their thumb_url_s / thumb_url_t.
	 */
	public static String getImageUrl(Context context, String thumb_url, int width, int height) {
		if (thumb_url == null || thumb_url.length() == 0) {
			return null;
		}
		return thumb_url;
	}

	/**
	 * The cache file for the URL (it may not exist yet), or null for a null URL.
	 */
	public static File getSavedBitmapFile(String url) {
		return getFile(CACHE_DIR, url);
	}

	/**
	 * Stores the downloaded bytes as they came, under the URL.
	 */
	public static void saveBitmapToFile(String url, byte[] data) {
		saveFile(CACHE_DIR, url, data);
	}

	public static File getSavedBitmapFileForDel(String url) {
		return getFile(FOR_DEL_DIR, url);
	}

	public static void saveBitmapToFileForDel(String url, byte[] data) {
		saveFile(FOR_DEL_DIR, url, data);
	}

	/**
	 * Empties the throw-away store of received photos.
	 */
	public static void delBitmapFileForDel() {
		File[] files = new File(MApplication.getInstance().getCacheDir(), FOR_DEL_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Same as delBitmapFileForDel.
	 */
	public static void delBitmapFileForDie() {
		delBitmapFileForDel();
	}

	private static File getFile(String dir, String url) {
		if (url == null) {
			return null;
		}
		return new File(new File(MApplication.getInstance().getCacheDir(), dir), Api.getMd5Hash(url));
	}

	private static void saveFile(String dir, String url, byte[] data) {
		File file = getFile(dir, url);
		if (file == null || data == null) {
			return;
		}
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
