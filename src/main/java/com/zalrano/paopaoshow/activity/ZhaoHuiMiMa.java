/*
 * Shows a screen that takes an email address, sends it in a background request and shows the
 * server's reply as a message. onCreate routes the two header buttons to onClick. The right button
 * calls commit, which rejects blank input, hides the keyboard, disables the button, shows
 * wait_view and starts a ZhaoHui task. When the task finishes, onPostExecute re-enables the button
 * and hides wait_view. While wait_view is showing, Back only hides it and re-enables the button
 * instead of closing the screen; the task itself keeps running.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.UserRetrivepwdRequest;
import com.zalrano.paopaoshow.beans.UserRetrivepwdResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

public class ZhaoHuiMiMa extends BaseActivity implements View.OnClickListener {

	private EditText email;
	private ImageView rightButton;
	View wait_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohuimima);
		wait_view = findViewById(R.id.wait_view);
		email = (EditText) findViewById(R.id.email_content);
		// Both returned header views, index 0 and index 1, are sent to onClick, which tells them
		// apart by view id.
		View[] vArray = UIUtil.getHeadButtons(this,
				getString(R.string.zhaohuimima), false, true, true, false);
		vArray[0].setOnClickListener(this);
		rightButton = (ImageView) vArray[1];
		rightButton.setImageResource(R.drawable.ok_);
		rightButton.setOnClickListener(this);
	}

	private void commit() {
		String emialStr = email.getText().toString();
		// Input made only of whitespace counts as empty and shows a hint without any request;
		// otherwise the untrimmed text is what gets sent.
		if (emialStr.trim().equals("")) {
			MApplication.getInstance().showMsg(
					getString(R.string.zhaohui_tishi));
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Disabling the button while the task runs stops a second tap from starting another
			// request; onPostExecute or Back turns it back on.
			rightButton.setClickable(false);
			wait_view.setVisibility(View.VISIBLE);
			new ZhaoHui().execute(emialStr);
		}
	}

	@Override
	public void onBackPressed() {
		if (wait_view.getVisibility() == View.VISIBLE) {
			wait_view.setVisibility(View.GONE);
			rightButton.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * params[0] is the email; the raw reply string, or null, comes back to onPostExecute on the UI
	 * thread for parsing.
	 */
	class ZhaoHui extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			UserRetrivepwdRequest urr = new UserRetrivepwdRequest();
			urr.getData().setEmail(params[0]);
			return Api.UserRetrivepwdRequest(urr);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The UI is unlocked before parsing, so the screen recovers even when result is null,
			// in which case no message is shown.
			rightButton.setClickable(true);
			wait_view.setVisibility(View.GONE);
			if (result != null) {
				UserRetrivepwdResponse response = JsonUtls.JsonToObject(result,
						UserRetrivepwdResponse.class);
				// An rsp of "1" shows the message nested in the data object; any other value shows
				// the top-level message.
				if ("1".equals(response.getRsp())) {
					MApplication.getInstance().showMsg(
							response.getData().getMessage());
				} else {
					MApplication.getInstance().showMsg(response.getMessage());
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			commit();
			break;
		}
	}
}
