/*
 * A screen for sending a typed message: the left header button toggles the MainPage menu, and the
 * right one posts the text through Api.photoComment on a background task. The text is copied into
 * the field content on the UI thread before the task starts, so the task can read it and the
 * failure path can put it back into the box. The send button stays unclickable until the task's
 * onPostExecute ends, and a reply that parses shows a message and toggles the menu a second later.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Say2PaoPaoXiongFragment extends Fragment implements View.OnClickListener{
	
	private static final String TAG = "Say2PaoPaoXiongFragment";
	private Activity activity;
	private EditText sayto;
	private String content;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here, and both the click handler and the task's onPostExecute use it for
		// casts and resources.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "Say2PaoPaoXiongFragment onCreateView");
		View view = inflater.inflate(R.layout.say2pps, null);
		sayto = ((EditText) view.findViewById(R.id.sayto));
		
		// The code treats element 0 as the left button and element 1 as the right one, and onClick
		// tells them apart by their ids.
		View[] headView = UIUtil.getHeadButtons(view,activity.getString(R.string.say2ppx), false, true, true, false);
		
		ImageButton left = (ImageButton) headView[0];
		left.setBackgroundResource(R.drawable.cut);
		left.setOnClickListener(this);
		ImageButton right = (ImageButton) headView[1];
		right.setOnClickListener(this);
		right.setBackgroundResource(R.drawable.ok);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// The hosting activity must be a MainPage, or this cast throws ClassCastException.
			MainPage mainPage = (MainPage) activity;
			mainPage.toggle();
			break;
		case R.id.right_button:
			content = sayto.getText().toString();
			// Empty or whitespace-only input does nothing, and the box keeps what was typed.
			if (null == content || content.trim().equals("")) {
				
			} else {
				sayto.setText("");
				// Disabling the button stops a second send from starting before onPostExecute
				// turns it back on.
				v.setClickable(false);
				new Send2Pps().execute(v);
			}

			break;
		}
	}
	
	class Send2Pps extends AsyncTask<View, Void, String> {
		View view;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(View... params) {
			view = params[0];
			return Api.photoComment("1", null, content);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply skips all messages and the toggle, and only re-enables the button.
			if (null != result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String rsp = jsonObject.getString("rsp");
					// An rsp of "0" shows the server's message field, and any other rsp shows the
					// success string.
					if ("0".equals(rsp)) {
						String err = jsonObject.getString("message");
						MApplication.getInstance().showMsg(err);
					} else {
						MApplication.getInstance()
								.showMsg(activity.getResources().getString(R.string.say2ppx_done));	
					}
				} catch (JSONException e) {
					// On a parse failure the text is restored and the button re-enabled, and the
					// early return skips the delayed toggle.
					e.printStackTrace();
					MApplication.getInstance().showMsg(activity.getString(R.string.net_err));
					sayto.setText(content);
					view.setClickable(true);
					return;
				}
				// The menu toggles one second after any non-null reply that parsed.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((MainPage)activity).toggle();
					}
				}, 1000);
				
			}
			view.setClickable(true);

		}
	}
}
