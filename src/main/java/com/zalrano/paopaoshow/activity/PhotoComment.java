/*
 * Lets the user write a comment on a single photo and submit it, with an emoji board that can be
 * opened under the text field. onCreate reads the photo id and fan flag from the launching Intent,
 * wires the header buttons and builds the emoji views, handing the factory the EmotionInputNeed
 * callbacks so the board can show or hide the panel and reach the comment field. onClick then
 * either leaves the screen once the keyboard has gone, or sends the comment and closes the screen.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.input.EmotionInputLayoutFactory;
import com.zalrano.paopaoshow.input.EmotionInputNeed;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

public class PhotoComment extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PhotoComment";
	private int photo_id;
	private EditText comment;
	private Button imotion_switch;
	private View _emotionView;
	private boolean isFans = false;
	/**
	 * Callbacks the emoji layout factory uses to drive this screen: opening shows the panel,
	 * closing hides it, typed emoji go into the comment field, and the switch button is
	 * imotion_switch. The zero drawable IDs and null buttons mean this screen supplies none of
	 * those resources.
	 */
	EmotionInputNeed emtotion = new EmotionInputNeed() {

		@Override
		public void setEmotionInputBoardVisiablity(boolean isOpen) {
			if (isOpen) {
				if (_emotionView.getVisibility() == View.GONE) {

					// Showing the panel is delayed by 120 ms instead of done at once, and only
					// when it is fully GONE; hiding below happens at once and only when it is
					// VISIBLE.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_emotionView.setVisibility(View.VISIBLE);
						}
					}, 120);
				}
			} else {
				if (_emotionView.getVisibility() == View.VISIBLE) {
					_emotionView.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void sendMessage() {

		}

		@Override
		public int getEmotionInputBoardVisiablity() {
			return _emotionView.getVisibility();
		}

		@Override
		public int getCallEmotionBoardDrawableID() {
			return 0;
		}

		@Override
		public int getCallNormalBoardDrawableID() {
			return 0;
		}

		@Override
		public EditText getEditText() {
			return comment;
		}

		@Override
		public Button getSendMessageButton() {
			return null;
		}

		@Override
		public Button getCallAdvancedEmotionInputBoardButton() {
			return null;
		}

		@Override
		public Button getCallEmotionInputBoardButton() {
			return imotion_switch;
		}
	};
	/**
	 * Used only from inside posted Runnables, which run after construction, so it is assigned by
	 * the time emtotion first needs it even though it is declared after it.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_comment);
		// Without a "photo_id" extra the id is 0, and that 0 is what gets sent with the comment.
		photo_id = getIntent().getIntExtra("photo_id", 0);
		isFans = getIntent().getBooleanExtra("isFans", isFans);
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.photo_comment), false, true, true, false);
		ImageView left_button = (ImageView) views[0];
		ImageView right_button = (ImageView) views[1];
		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		left_button.setImageResource(R.drawable.back);
		right_button.setImageResource(R.drawable.ok);
		comment = (EditText) this.findViewById(R.id.sayto);

		imotion_switch = (Button) this.findViewById(R.id.imotion_switch);
		View emotionInputEntrance = EmotionInputLayoutFactory.getInstance().createInputEntrance(this);
		// The entrance view and the emoji panel both start hidden; the panel becomes visible only
		// through the emtotion callbacks.
		emotionInputEntrance.setVisibility(View.GONE);

		_emotionView = EmotionInputLayoutFactory.getInstance().createEmotionInputView(this, emtotion);
		_emotionView.setVisibility(View.GONE);

		LinearLayout _emotionPutPlace = (LinearLayout) this.findViewById(R.id.message_chatlog_emotion_input_area);
		_emotionPutPlace.addView(emotionInputEntrance);
		_emotionPutPlace.addView(_emotionView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back hides the soft keyboard first and leaves 200 ms later, so the keyboard is gone
		// before the screen closes.
		case R.id.left_button:
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PhotoComment.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PhotoComment.this.onBackPressed();
				}
			}, 200);

			break;
		case R.id.right_button:
			// Input that is empty or only whitespace is ignored and the screen stays open.
			// Otherwise the untrimmed text is sent, and the success message is shown at once
			// without waiting for the server, before the keyboard is hidden and the screen closed.
			if (comment.getText().toString().trim().length() < 1) {
				break;
			}
			Api.photoCommentAsyncGOOD(String.valueOf(photo_id), comment.getText().toString(), isFans);
			MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.comment_ok));
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
