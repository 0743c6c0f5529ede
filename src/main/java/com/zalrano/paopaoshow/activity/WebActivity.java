/*
 * Shows one fixed web page, chosen by the "flag" extra, in a WebView under a header and a progress
 * bar. Flags 0 to 4 each map to a page; flags 0, 1, 2 and 4 also set a title, while 3 leaves it
 * empty. Any other flag returns before a page loads and leaves an empty screen. A WebChromeClient
 * drives the progress bar while the page loads.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

/**
 * 该页面显示 加载内容
 */
public class WebActivity extends BaseActivity {

	private static final String TAG = "WebActivity";
	private ProgressBar progres_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		String url;
		int flag = getIntent().getIntExtra("flag", 0);
		String title = null;
		if(flag == 4){
			title = getString(R.string.app_recommend);
		}
		progres_bar = (ProgressBar) findViewById(R.id.progres_bar);
		progres_bar.setVisibility(View.VISIBLE);
		// Starting at 10 makes the bar visible before the first progress callback arrives.
		progres_bar.setProgress(10);
		
		View[] vies = UIUtil.getHeadButtons(this, title, false, true, false, false);
		ImageView leftButton = (ImageView) vies[0];
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleView = (TextView) vies[2];
		switch (flag) {
		case 0:// 答疑
			title = getString(R.string.dengjis_huoming);
			url = "http://www.app.example/faq_a.html";
			break;
		case 2:// 关于，功能介绍
			title = getString(R.string.gongneng_jieshao);
			url = "http://www.app.example/about_a.html";
			break;
		case 1:// 协议
			title = getString(R.string.zhengce_tiaokuan);
			url = "http://www.app.example/agreement.html";
			break;
		case 3:// 排行榜
			url = "http://www.app.example/faq_billboard.html";
			break;
		case 4:// 好用的app
			url = "http://www.app.example/app/list";
			break;
		default:
			return;
		}
		
		titleView.setText(title);

		WebView webView = (WebView) findViewById(R.id.webview);
		// A current-time query parameter gives each load a distinct URL, e.g. "...?t=<millis>", so
		// a cache keyed by URL cannot return an earlier copy.
		url += "?t=" + System.currentTimeMillis();
		Log.i(TAG, url);
		webView.loadUrl(url);
		 final Handler handler = new Handler();
		webView.setWebChromeClient(new WebChromeClient() {
			 public void onProgressChanged(WebView view, final int newProgress) {
			 super.onProgressChanged(view, newProgress);
			 // At 100 the bar is filled, then hidden 150 ms later through the handler so the full
			 // bar shows briefly; any later progress below 100 shows it again.
			 if(newProgress == 100){
				 progres_bar.setProgress(newProgress);
			 handler.postDelayed(new Runnable() {
			 public void run() {
				 progres_bar.setProgress(newProgress);
			 progres_bar.setVisibility(View.GONE);
			 }
			 }, 150);
			 }else{
				 if(progres_bar.getVisibility() == View.GONE){
						progres_bar.setVisibility(View.VISIBLE);
					}
					// Progress under 10 is held at 10, e.g. 5 shows as 10 while 40 shows as 40.
					if(newProgress>10){
						progres_bar.setProgress(newProgress);
					}else{
						progres_bar.setProgress(10);
					}
			 }
			
			
			}
			});
	}

}
