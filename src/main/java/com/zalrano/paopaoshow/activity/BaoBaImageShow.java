/*
 * Full-screen image viewer that first loads a thumbnail, sized from the width and height extras,
 * and then loads the large image into a zoomable view. A listener stored as a view tag hides the
 * thumbnail once the large image reports ready. A single tap or back closes the screen without a
 * transition animation.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageManager.ImageListener;
import com.zalrano.paopaoshow.utils.ImageUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

public class BaoBaImageShow extends BaseActivity{
	
	protected static final String TAG = "BaoBaImageShow";
	String small_url;
	String big_url;
	int height;
	int width;
	ImageView small;
	ImageViewTouch show_imageView;
	ProgressBar wait_down_progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_show_ui);
		show_imageView = (ImageViewTouch) findViewById(R.id.show_imageView);
		wait_down_progressbar = (ProgressBar) findViewById(R.id.wait_down_progressbar);
		findViewById(R.id.show_img_relativelayout).setVisibility(View.VISIBLE);
		small = (ImageView) findViewById(R.id.small);
		small_url = getIntent().getStringExtra("small_url");
		big_url =getIntent().getStringExtra("big_url");
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		// The completion listener is attached to the zoom view as a tag under R.id.image_finish
		// rather than passed to download. Any code that reports readiness has to find it there.
		show_imageView.setTag(R.id.image_finish, imageListener);
		show_imageView.setSingleTapListener(new OnImageViewTouchSingleTapListener() {
			
			@Override
			public void onSingleTapConfirmed() {
				BaoBaImageShow.this.onBackPressed();
			}
		});
		// Sizes the thumbnail view from the width and height extras, which default to 0 when
		// absent.
		ImageUtil.initLayoutParams((LayoutParams) small.getLayoutParams(), width, height, this, small, 1001);

		
		//默认下载略缩图
		ImageManager.getInstance().download(small_url, small, null, R.drawable.black);
		//下载大图
		ImageManager.getInstance().download(big_url, show_imageView, wait_down_progressbar, R.drawable.baoba_defult);
	}
	
	ImageListener imageListener = new ImageListener() {

		@Override
		public void onImageReady(String url, int id) {
			// hide the thumbnail once the big image has loaded or came from cache
			if(id == 100000 || id == 100003) {
				small.setVisibility(View.GONE);
				show_imageView.setDisplayType(DisplayType.FIT_TO_SCREEN);
			}
		}

		@Override
		public void onImageReady(String url, int what, int total, int down) {
		}
		
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A transition of 0 and 0 removes the exit animation, and it also applies when the
		// single-tap listener calls onBackPressed.
		overridePendingTransition(0, 0);
	}
}
