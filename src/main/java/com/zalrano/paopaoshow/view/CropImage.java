package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

/**
 * Crops a picture shown in a CropImageView. crop puts the movable, resizable crop rectangle on the
 * view; cropAndSave cuts out what it covers. While cutting, the handler gets SHOW_PROGRESS (2000)
 * and then REMOVE_PROGRESS (2001), so the screen can show a progress bar.
 */
public class CropImage {

	private static final int SHOW_PROGRESS = 2000;
	private static final int REMOVE_PROGRESS = 2001;

	private final CropImageView mImageView;
	private final Handler mHandler;

	public CropImage(Context context, CropImageView imageView, Handler handler) {
		mImageView = imageView;
		mHandler = handler;
	}

	/**
	 * Shows bm with a crop rectangle of free shape.
	 */
	public void crop(Bitmap bm) {
		crop(bm, 0, 0);
	}

	/**
	 * Shows bm with a crop rectangle of the shape aspectX:aspectY (1:1 for a square); 0 leaves it
	 * free.
	 */
	public void crop(Bitmap bm, int aspectX, int aspectY) {
		if (mImageView.getBitmap() != bm) {
			mImageView.setImageBitmapResetBase(bm, true);
		}
		mImageView.showCropRect(aspectX, aspectY);
	}

	/**
	 * Returns the part of the shown bitmap under the crop rectangle (the whole bitmap if the
	 * rectangle was cleared), scaled to outputX x outputY when both are positive; -1 keeps the
	 * cropped size. May run off the main thread. Returns null when there is no bitmap.
	 */
	public Bitmap cropAndSave(int outputX, int outputY) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		try {
			Bitmap source = mImageView.getBitmap();
			Rect r = mImageView.getCropRect();
			if (source == null || r == null || r.isEmpty()) {
				return null;
			}
			Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
			if (outputX > 0 && outputY > 0 && (cropped.getWidth() != outputX || cropped.getHeight() != outputY)) {
				Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
				if (scaled != cropped && cropped != source) {
					cropped.recycle();
				}
				cropped = scaled;
			}
			return cropped;
		} finally {
			mHandler.sendEmptyMessage(REMOVE_PROGRESS);
		}
	}
}
