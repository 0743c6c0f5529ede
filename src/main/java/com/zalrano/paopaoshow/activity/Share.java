/*
 * A share screen: an editable text prefilled with share_pps and header back/ok buttons from
 * UIUtil.getHeadButtons. Back closes the screen. Ok starts ExecuteShare, which disables the tapped
 * button during its background work and re-enables it afterwards. The background step builds a
 * relation_shareupload request as JSON and a WeChat webpage message, then returns null.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

public class Share extends Activity implements OnClickListener{
	public static final String TAG = "Share";
	
	EditText editText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		
		editText = (EditText) findViewById(R.id.share_text);
		editText.setText(getString(R.string.share_pps));
		
		ImageView image = (ImageView) findViewById(R.id.share_image);
		
		// Index 0 of the returned array is the left header button and index 1 the right; onClick
		// tells them apart by the ids left_button and right_button.
		View[] buttons = UIUtil.getHeadButtons(this, getString(R.string.share), false, true, true, false);
		ImageButton leftButton = (ImageButton) buttons[0];
		ImageButton rightButton = (ImageButton) buttons[1];
		
		leftButton.setBackgroundResource(R.drawable.back);
		rightButton.setBackgroundResource(R.drawable.ok);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			new ExecuteShare(v).execute();
			break;
		}
	}
	

	/**
	 * Holds the tapped button. It is made unclickable in onPreExecute and clickable again in
	 * onPostExecute, both on the main thread, so taps made while a task runs are ignored.
	 */
	class ExecuteShare extends AsyncTask<Void, Void, String>{
		private View view;
		public ExecuteShare(View button){
			this.view = button;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.view.setClickable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			BaseRequest uploadRequet = new BaseRequest();
			uploadRequet.setCmd("relation_shareupload");
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("json",  JsonUtls.BeanToJson(uploadRequet));
			
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = "url";
			WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
			mediaMessage.description = "文字";
			mediaMessage.title = "标题";
			mediaMessage.thumbData = null;
			
			return null;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			this.view.setClickable(true);
		}
		
	}
}
