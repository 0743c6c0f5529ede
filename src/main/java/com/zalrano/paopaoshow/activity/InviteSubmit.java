/*
 * Lets the user send an invitation to a friend. The screen pre-fills an editable message with "@",
 * the "nickname" extra from the launching intent, and a localized tip. On confirm, a background
 * task posts the message through Api.relation_invite. The launching intent also carries "type" and
 * "id", and the typed text is written back into that intent as "content" so the task can read all
 * three there. A reply whose rsp is not "0" counts as success and closes the screen with result
 * code 1; rsp "0" shows the server's message and lets the user try again.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请你的朋友
 */
public class InviteSubmit extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "InviteSubmit";

	private EditText sayto;

	/**
	 * The launching intent, kept so the background task can read type, id and the content that
	 * onClick stores into it.
	 */
	private Intent selfIntent;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.say2pps);
		View[] headView = UIUtil.getHeadButtons(this,
				getString(R.string.invite), false, true, true, false);
		// Index 0 of the head buttons becomes the back button and index 1 the confirm button;
		// onClick tells them apart by their left_button and right_button ids.
		ImageView leftButton = (ImageView) headView[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);
		ImageView rightButton = (ImageView) headView[1];
		rightButton.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.ok);

		findViewById(R.id.pps_logo).setVisibility(View.GONE);
		findViewById(R.id.pps_text).setVisibility(View.GONE);

		selfIntent = getIntent();
		String sayText = "@" + selfIntent.getStringExtra("nickname")
				+ getString(R.string.invite_sina_tips);

		sayto = (EditText) this.findViewById(R.id.sayto);
		sayto.setText(sayText);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			String content = sayto.getText().toString();
			// Text that is empty after trimming sends nothing and leaves the button clickable.
			if (content == null || content.trim().equals("")) {
			} else {
				// Blocks repeat taps while the request runs. It is re-enabled on rsp "0" or an
				// unparsable reply; a null reply leaves it disabled.
				view.setClickable(false);
				// The text goes into the intent rather than into execute(), which gets only the
				// tapped view.
				selfIntent.putExtra("content", content);
				new Send_relation_invite().execute(view); // 触发
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the tapped confirm view as its single parameter so onPostExecute can re-enable it. It
	 * returns the raw reply string, or whatever Api.relation_invite gives back.
	 */
	class Send_relation_invite extends AsyncTask<View, Void, String> {
		View view;

		@Override
		protected String doInBackground(View... params) {
			// Saved on the worker thread and read later in onPostExecute; AsyncTask runs
			// onPostExecute after doInBackground has returned.
			view = params[0];
			return Api.relation_invite(
					selfIntent.getStringExtra("type"),
					selfIntent.getStringExtra("id"),
					selfIntent.getStringExtra("content"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String rsp = jsonObject.getString("rsp");
					// For example, {"rsp":"0","message":"..."} shows that message and keeps the
					// screen open, while any other rsp value, such as "1", is treated as done.
					if ("0".equals(rsp)) {
						MApplication.getInstance().showMsg(
								jsonObject.getString("message"));
						view.setClickable(true);

					} else {
						MApplication.getInstance().showMsg(
								getString(R.string.invite_done));
						// Result code 1 is set before leaving so the calling screen can see that
						// the invite went out.
						setResult(1, null);
						onBackPressed();
					}
				} catch (JSONException e) {
					// getString also throws this when the "rsp" or "message" key is missing.
					e.printStackTrace();
					view.setClickable(true);
				}

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 1000);

			}
		}

	}

}
