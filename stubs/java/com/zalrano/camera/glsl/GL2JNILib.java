// Small working replacement for the app's native WebP codec wrapper (com.zalrano.camera.glsl):
// plain Java over Android's own codecs instead of native methods. Decoding accepts any format
// BitmapFactory reads (WebP, JPEG, PNG).
package com.zalrano.camera.glsl;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GL2JNILib {

	private GL2JNILib() {
	}

	/**
	 * WebP bytes of the bitmap at the given quality (0 to 100).
	 */
	@SuppressWarnings("deprecation")
	public static byte[] bitmapEncodeWebp(Bitmap bitmap, float quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.WEBP, (int) quality, out);
		return out.toByteArray();
	}

	/**
	 * Decodes the first length bytes of data. bytesPerPixel 2 asks for RGB_565, otherwise
	 * ARGB_8888 (4 bytes per pixel). Null when the bytes are no image.
	 */
	public static Bitmap webpDecodeBitmap(byte[] data, int length, int bytesPerPixel) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bytesPerPixel == 2 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(data, 0, length, options);
	}
}
