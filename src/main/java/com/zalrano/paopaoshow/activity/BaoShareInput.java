/*
 * Forwards a post, given by the photo_id extra, with user-editable text to one of two targets
 * chosen by the flag extra. The OK button starts a SubmitTask, which shows a waiting dialog, posts
 * the request as JSON and then either closes the screen on success or shows the server message.
 */
package com.zalrano.paopaoshow.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseResponse;
import com.zalrano.paopaoshow.beans.PostForwardRequest;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class BaoShareInput extends BaseActivity implements OnClickListener{

	public static final String TAG = "BaoShareInput";
	EditText comment;
	String photo_id;
	int flag;
	SubmitTask task;
	ProgressDialog watingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comment);
        photo_id = getIntent().getStringExtra("photo_id");
		flag = getIntent().getIntExtra("flag", 0);
		// flag 1 selects the Sina Weibo title and the "wb" type later in doInBackground. Any other
		// value, including the default 0, selects QQ Zone and "txwb".
		String title = getString(R.string.forward_to)+((flag == 1) ? getString(R.string.sina_weibo) : getString(R.string.qq_zone));
        View [] views=UIUtil.getHeadButtons(this,title, false, true, true, false);
		ImageButton leftButton = (ImageButton) views[0];
		ImageButton rightButton = (ImageButton) views[1];
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setBackgroundResource(R.drawable.back);
		rightButton.setBackgroundResource(R.drawable.ok);
		
		comment = (EditText) findViewById(R.id.sayto);
		comment.setText(R.string.share_tips);
		
		watingDialog = new ProgressDialog(this);
		watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		watingDialog.setMessage(getString(R.string.plz_wait));
		watingDialog.setIndeterminate(false);
		// Back released while the dialog shows dismisses it. Returning false leaves the key event
		// unconsumed, and the running task is not cancelled.
		watingDialog.setOnKeyListener(new OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	                dialog.dismiss();
	            }
	            return false;
	        }
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			// Text that is empty after trimming, such as only spaces, is ignored and nothing is
			// sent.
			if(comment.getText().toString().trim().length() < 1) {
				return;
			}
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		
		// A task still in flight is cancelled, with interruption, before the new one starts, so a
		// repeated tap replaces the earlier submission.
		if(task != null) {
			task.cancel(true);
		}
		task = new SubmitTask();
		task.execute();
	}
	
	class SubmitTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shows the dialog only if it is not already up, so back-to-back submits reuse one
			// dialog.
			if(!watingDialog.isShowing()) {
				watingDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			PostForwardRequest forwardRequest = new PostForwardRequest();
			forwardRequest.getData().setPost_id(photo_id);
			forwardRequest.getData().setType((flag == 1) ? "wb" : "txwb");
			// The comment text is read from the EditText on the background thread when the request
			// is built.
			forwardRequest.getData().setContent(comment.getText().toString());
			List<NameValuePair> list = HttpUtils.getNVlist();
			// The serialized request goes in a "json" parameter added to the common list from
			// HttpUtils.getNVlist.
			list.add(new BasicNameValuePair("json",JsonUtls.BeanToJson(forwardRequest)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			watingDialog.dismiss();
			// A null result only dismisses the dialog and shows nothing. A rsp of "1" shows
			// share_ok and closes the screen. Any other rsp shows the server message, but only
			// when it is non-empty.
			if(result != null) {
				BaseResponse baseResponse = JsonUtls.JsonToObject(result, BaseResponse.class);
				if("1".equals(baseResponse.getRsp())) {
					MApplication.getInstance().showMsg(getString(R.string.share_ok));
					onBackPressed();
				}else if(baseResponse.getMessage() != null && baseResponse.getMessage().length() > 0) {
					MApplication.getInstance().showMsg(baseResponse.getMessage());
				}
			}
		}
	}

}
