/*
 * Lets the user write a text comment on a photo, with an emotion input board from
 * EmotionInputLayoutFactory placed under the text field. The emtotion callback object gives the
 * factory's board this screen's field, switch button and board view. The right header button posts
 * the text. If a PhotoGoodCommentItem came in the intent, the comment goes against it. Otherwise
 * it is sent as a reply to the given comment on photo_id, and the reply's author nickname and text
 * are returned as the activity result. The keyboard is then hidden and the screen closes.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalrano.paopaoshow.beans.PhotoCommentlistResponse;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.input.EmotionInputLayoutFactory;
import com.zalrano.paopaoshow.input.EmotionInputNeed;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class CommentPost extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CommentPost";
	private EditText sayto;
	private PhotoGoodCommentItem photoGoodCommentItem;
	private Button imotion_switch;
	private View _emotionView;
	private Handler handler;
	private PhotoCommentlistResponse.Comment comment;
	private String photo_id;
	/**
	 * Callbacks the emotion board uses to reach this screen's views; returning null or 0 for the
	 * send button, the drawables and the advanced board means none of these is supplied.
	 */
	EmotionInputNeed emtotion = new EmotionInputNeed() {

		@Override
		public void setEmotionInputBoardVisiablity(final boolean isOpen) {

			if (isOpen) {
				if (_emotionView.getVisibility() == View.GONE) {
					// Opening waits 120 ms through handler; closing hides the board at once. Each
					// branch acts only when the visibility actually changes.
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
		public Button getSendMessageButton() {
			return null;
		}

		@Override
		public int getEmotionInputBoardVisiablity() {
			// Reports the board's current visibility constant, for example View.GONE while it is
			// closed.
			return _emotionView.getVisibility();
		}

		@Override
		public EditText getEditText() {
			return sayto;
		}

		@Override
		public int getCallNormalBoardDrawableID() {
			return 0;
		}

		@Override
		public Button getCallEmotionInputBoardButton() {
			return imotion_switch;
		}

		@Override
		public int getCallEmotionBoardDrawableID() {
			return 0;
		}

		@Override
		public Button getCallAdvancedEmotionInputBoardButton() {
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler is created before the emotion board is built, so it exists whenever
		// setEmotionInputBoardVisiablity posts to it.
		handler = new Handler();
		setContentView(R.layout.comment_photo);

		View[] headView = UIUtil.getHeadButtons(this,
				getString(R.string.comment_photo), false, true, true, false);
		ImageView left = (ImageView) headView[0];
		left.setImageResource(R.drawable.back);
		left.setOnClickListener(this);
		ImageView right = (ImageView) headView[1];
		right.setOnClickListener(this);
		right.setImageResource(R.drawable.ok);

		imotion_switch = (Button) findViewById(R.id.imotion_switch);
		Intent intent = getIntent();
		photoGoodCommentItem = (PhotoGoodCommentItem) intent
				.getSerializableExtra("photoGoodCommentItem");
		comment = (PhotoCommentlistResponse.Comment) intent.getSerializableExtra("comment");
		photo_id = intent.getStringExtra("photo_id");

		sayto = (EditText) findViewById(R.id.sayto);
		View emotionInputEntrance = EmotionInputLayoutFactory.getInstance()
				.createInputEntrance(this);
		// The entrance view is added to the layout but kept hidden.
		emotionInputEntrance.setVisibility(View.GONE);

		_emotionView = EmotionInputLayoutFactory.getInstance()
				.createEmotionInputView(this, emtotion);
		_emotionView.setVisibility(View.GONE);

		LinearLayout _emotionPutPlace = (LinearLayout) this
				.findViewById(R.id.message_chatlog_emotion_input_area);
		// The entrance goes first, then the board, in the emotion input area.
		_emotionPutPlace.addView(emotionInputEntrance);
		_emotionPutPlace.addView(_emotionView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			onBackPressed();
			break;
		case R.id.right_button:
			String content = sayto.getText().toString();
			// Blank or whitespace-only text is ignored and the screen stays open.
			if (content == null || content.trim().equals("")) {
				return;
			}
			// Disables the button so the comment cannot be posted again while the screen closes.
			v.setClickable(false);
			Log.i(TAG, (photoGoodCommentItem == null)
					+ "  photoGoodCommentItem-----");
			Log.i(TAG, (comment == null) + "  comment-----");
			Log.i(TAG, (photo_id == null) + "  photo_id-----");
			// photoGoodCommentItem takes priority: its photo id and comment_id are sent, and a
			// confirmation message is shown.
			if (photoGoodCommentItem != null) {
				Api.photoCommentAsync(String
						.valueOf(photoGoodCommentItem.getPhoto().getId()), String
						.valueOf(photoGoodCommentItem.getComment_id()), content);
				MApplication.getInstance().showMsg(getString(R.string.comment_ok));
			} else if (photo_id != null && comment != null) {
				Api.photoCommentAsync(photo_id, comment.getId(), content);
				Intent intent = new Intent();
				intent.putExtra("reply_to", comment.getUser().getNickname());
				intent.putExtra("reply_content", content);
				this.setResult(Activity.RESULT_OK, intent);
			}

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			onBackPressed();
			break;
		}
	}
}
