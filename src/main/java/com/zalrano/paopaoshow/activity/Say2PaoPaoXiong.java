/*
 * Lets the user type a message and send it to the server as a comment via Api.photoComment, on a
 * background task. Tapping the confirm button disables it, clears the field and starts Send2Pps
 * with the button. Send2Pps reads the text from the str field, shows the server's answer and
 * re-enables the button when it finishes. A success closes the screen.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

//说给泡泡侠
public class Say2PaoPaoXiong extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "Say2PaoPaoXiongFragment";
	private EditText sayto;
	/**
	 * Holds the text taken at the confirm tap; the background task sends this value, and it
	 * refills the field if the reply cannot be parsed.
	 */
	private String str;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.say2pps);
		Log.i(TAG, "Say2PaoPaoXiongFragment onCreateView");
		sayto = (EditText) findViewById(R.id.sayto);

		// The returned array holds the left header button at index 0 and the right one at index 1.
		// The right one becomes the confirm button with an OK icon.
		View[] headview = UIUtil.getHeadButtons(this, getString(R.string.say2ppx), true, true, true, false);
		headview[0].setOnClickListener(this);
		ImageView right = (ImageView) headview[1];
		right.setOnClickListener(this);
		right.setImageResource(R.drawable.ok);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			hideInput();
			onBackPressed();
			break;
		case R.id.right_button:

			str = sayto.getText().toString();

			// Empty or whitespace-only input is ignored, so no request is made and the button
			// stays enabled.
			if ((str != null) && (!str.trim().equals(""))) {
				hideInput();
				sayto.setText("");
				v.setClickable(false);
				new Send2Pps().execute(v);
			}
			break;
		}
	}


	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sayto.getWindowToken(), 0);
	}

	/**
	 * Sends str as a comment with "1" as the first argument and null as the second, off the main
	 * thread. It keeps the clicked button so onPostExecute can make it clickable again.
	 */
	class Send2Pps extends AsyncTask<View, Void, String> {
		View view;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(View... params) {
			view = params[0];
			return Api.photoComment("1", null, str);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply shows nothing and skips parsing, but the button is still re-enabled
			// below.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String rsp = jsonObject.getString("rsp");
					// An rsp of "0" means failure, and the server message is shown. Any other
					// value counts as success and closes the screen. A missing key throws
					// JSONException, which is logged, shows the network error and puts the typed
					// text back in the field.
					if ("0".equals(rsp)) {
						String err = jsonObject.getString("message");
						
						MApplication.getInstance().showMsg(err);
						} else {
						MApplication.getInstance().showMsg(getResources().getString(R.string.say2ppx_done));
							onBackPressed();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg(getString(R.string.net_err));
					sayto.setText(str);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			} 
			view.setClickable(true);
			
		}
	}

}
