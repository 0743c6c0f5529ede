/*
 * Edits either the user's nickname or signature: the integer "flag" extra picks which one (0
 * nickname, 1 signature), and the "text" extra fills the field. Pressing the right header button
 * copies the field into content. A nickname is sent to the server by the UpNick background task. A
 * signature is stored locally and passed to Api.setSign at once. When the server replies with rsp
 * "1", saveToISS writes the new value into the cached login data, the screen closes and a "name"
 * broadcast carries the new text.
 */
package com.zalrano.paopaoshow.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseResponse;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserSetInfoRequest;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class ChangeInfo extends BaseActivity implements View.OnClickListener {

	TextView amount;
	EditText info;
	int flag;// 0,nick;1.sign;
	ProgressDialog watingDialog;
	/**
	 * Set from the field on each right-button press; saveToISS in UpNick.onPostExecute reads this
	 * field, not the text read again in doInBackground.
	 */
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_info);
		flag = getIntent().getIntExtra("flag", 0);
		String title = null;
		// A flag other than 0 or 1 leaves title null, and the right button then does nothing,
		// because onClick has no case for it.
		switch (flag) {
		case 0:
			title = getString(R.string.change_nike);
			break;
		case 1:
			title = getString(R.string.change_sign);
			break;
		}

		watingDialog = new ProgressDialog(this);
		watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		watingDialog.setMessage("正在提交");
		watingDialog.setIndeterminate(false);
		// setCancelable(false) also stops the back key from cancelling, so the key listener below
		// dismisses the dialog by hand when the key is released; returning false leaves the event
		// unconsumed.
		watingDialog.setCancelable(false);
		watingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 点击back键关闭对话框
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
				}
				return false;
			}
		});

		View[] views = UIUtil.getHeadButtons(this, title, false, true, true,false);
		ImageView leftButton = (ImageView) views[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);
		ImageView rightButton = (ImageView) views[1];
		rightButton.setImageResource(R.drawable.ok);
		rightButton.setOnClickListener(this);
		amount = (TextView) findViewById(R.id.amount);
		info = (EditText) findViewById(R.id.info);
		String text=getIntent().getStringExtra("text");// 获取要修改的昵称或签名，并显示在EditorText中
		info.setText(text);
		// getStringExtra gives null when the extra is absent; otherwise the cursor is placed after
		// the existing text.
		if (text!=null) {
			info.setSelection(text.length());
		}
		
	}

	UpNick upNick;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.right_button:
			 content = info.getText().toString();
			// Only a nickname must be non-blank; an empty signature passes through and is saved as
			// is.
			if (flag==0) {
				if (info==null||content.trim().equals("")) {
					return;
				}
			}
			switch (flag) {
			case 0:
				// A new tap cancels a request that is still running, so only the latest
				// submission's result reaches onPostExecute.
				if (upNick != null) {
					upNick.cancel(true);
				}
				upNick = new UpNick(v);
				upNick.execute();
				break;
			case 1:
				// The signature path does not wait for any server reply: it updates the cache,
				// calls Api.setSign and closes.
				saveToISS(content);
				Api.setSign(content);
				onBackPressed();
			}

			break;
		}
	}

	/**
	 * 保存设置
	 */
	private void saveToISS(String content) {
		// Changes the User held by the application's cached login response, then hands the whole
		// response to ISS.saveUserDate; flag picks which field is set.
		LoginResponse loginResponseBeans = MApplication.getInstance()
				.getLoginResponse();
		User user = loginResponseBeans.getData().getUser();
		switch (flag) {
		case 0:
			user.setNickname(content);
			break;
		case 1:
			user.setSignature(content);
			break;
		}
		loginResponseBeans.getData().setUser(user);
		ISS.saveUserDate(ChangeInfo.this, loginResponseBeans);
	}

	/**
	 * Posts the nickname change. The clicked button is disabled in onPreExecute and re-enabled in
	 * onPostExecute, so a second tap is ignored while the request runs.
	 */
	class UpNick extends AsyncTask<Void, Void, String> {
		View view;

		public UpNick(View view) {
			super();
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			watingDialog.show();
			view.setClickable(false);

		}

		@Override
		protected String doInBackground(Void... params) {
			UserSetInfoRequest userSetInfoRequest = new UserSetInfoRequest();
			String content = info.getText().toString();
			userSetInfoRequest.getData().setNickname(content);
			// Starts from the list HttpUtils.getNVlist() returns and adds the request bean,
			// serialized, under the key "json".
			List<NameValuePair> list = HttpUtils.getNVlist();
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(userSetInfoRequest)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			view.setClickable(true);
			// A failure to dismiss is only printed, so the reply is still handled.
			if (watingDialog != null) {
				try {
					watingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A null result, or any rsp other than "1", leaves the screen open and shows no
			// message.
			if (result != null) {
				BaseResponse baseResponse = JsonUtls.JsonToObject(result,
						BaseResponse.class);
				if ("1".equals(baseResponse.getRsp())) {
					MApplication.getInstance().showMsg(
							getString(R.string.change_ok));
					saveToISS(content);
					onBackPressed();

					// Broadcast action "name" with extra "key" set to the text now in the field.
					Intent intent = new Intent();
					intent.setAction("name");
					intent.putExtra("key", info.getText().toString());
					sendBroadcast(intent);
				}
			}
		}

	}

}
