package com.zalrano.paopaoshow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrano.paopaoshow.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews off the main thread: memory cache, then the disk cache of
 * ImageUtil, then the network. The view's own tag is left alone; the URL a view waits for is kept
 * here, so a recycled list row never shows an older request. A listener stored on the view under
 * R.id.image_finish is told, on the main thread, when the image is shown.
 */
public class ImageManager {

	private static final String TAG = "ImageManager";

	/**
	 * Status passed to ImageListener: the image came from the network.
	 */
	private static final int STATUS_DOWNLOADED = 100000;
	/**
	 * Status passed to ImageListener: the image came from the memory or disk cache.
	 */
	private static final int STATUS_FROM_CACHE = 100003;

	/**
	 * Told when a view's image is shown. The four-argument form gets the bitmap's height and
	 * width; the bitmap is then in the memory cache.
	 */
	public interface ImageListener {
		void onImageReady(String url, int status);

		void onImageReady(String url, int status, int height, int width);
	}

	private static ImageManager instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	private ImageManager() {
		// An eighth of the heap, counted in bytes.
		int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * The bitmap in the memory cache, or null.
	 */
	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return memoryCache.get(url);
	}

	/**
	 * Stores image bytes in the disk cache under the URL, where download and
	 * HttpUtils.downBitmap look first.
	 */
	public void write2File(String url, byte[] data) {
		ImageUtil.saveBitmapToFile(url, data);
	}

	/**
	 * Loads without placeholder; the view keeps what it shows until the image arrives.
	 */
	public void download(String url, ImageView imageView) {
		download(url, imageView, null, 0);
	}

	/**
	 * As download(url, imageView); the progress bar shows while the image is loading.
	 */
	public void download(String url, ImageView imageView, ProgressBar progressBar) {
		download(url, imageView, progressBar, 0);
	}

	/**
	 * defaultResId (0 for none) is shown until the image arrives, and alone when url is null.
	 * progressBar may be null.
	 */
	public void download(final String url, final ImageView imageView, final ProgressBar progressBar, int defaultResId) {
		if (url == null) {
			pending.remove(imageView);
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		pending.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			show(url, imageView, progressBar, cached, STATUS_FROM_CACHE);
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = STATUS_FROM_CACHE;
				Bitmap bitmap = null;
				try {
					File file = ImageUtil.getSavedBitmapFile(url);
					if (file != null && file.exists()) {
						bitmap = HttpUtils.readBitmap(file);
					}
					if (bitmap == null) {
						bitmap = load(url);
						status = STATUS_DOWNLOADED;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				final int resultStatus = status;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(pending.get(imageView))) {
							// The view has been given another URL since.
							return;
						}
						if (result == null) {
							pending.remove(imageView);
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							return;
						}
						show(url, imageView, progressBar, result, resultStatus);
					}
				});
			}
		});
	}

	private void show(String url, ImageView imageView, ProgressBar progressBar, Bitmap bitmap, int status) {
		pending.remove(imageView);
		imageView.setImageBitmap(bitmap);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		Object listener = imageView.getTag(R.id.image_finish);
		if (listener instanceof ImageListener) {
			((ImageListener) listener).onImageReady(url, status);
			((ImageListener) listener).onImageReady(url, status, bitmap.getHeight(), bitmap.getWidth());
		}
	}

	/**
	 * GETs the URL; a 200 reply is saved raw to the disk cache and decoded (WebP, or any format
	 * BitmapFactory reads). null on any failure.
	 */
	private Bitmap load(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "error code " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			is.close();
			byte[] data = baos.toByteArray();
			Bitmap bitmap = FileUtil.webpToRGB(data);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			if (bitmap != null) {
				ImageUtil.saveBitmapToFile(url, data);
			}
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}
}
