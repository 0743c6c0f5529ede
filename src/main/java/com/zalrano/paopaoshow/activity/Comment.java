/*
 * Screen for writing a reply to a photo comment passed in the intent extra "photoGoodCommentItem".
 * The header's left button leaves, and the right button posts the text through
 * Api.photoCommentAsync. The emtotion callback links an emotion input board, built hidden by
 * EmotionInputLayoutFactory, to the sayto field and the imotion_switch button, and shows or hides
 * that board through the shared Handler.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.input.EmotionInputLayoutFactory;
import com.zalrano.paopaoshow.input.EmotionInputNeed;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;

public class Comment extends BaseActivity implements OnClickListener{
	
	private Button imotion_switch;

	private EditText sayto;
	private Handler handler;
	private PhotoGoodCommentItem photoGoodCommentItem;
	private View _emotionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.comment_photo);
		View [] headView = UIUtil.getHeadButtons(this, getString(R.string.comment_photo), false, true, true, false);
		ImageView left = (ImageView) headView[0];
		left.setImageResource(R.drawable.back);
		left.setOnClickListener(this);
		
		ImageView right = (ImageView)headView[1];
		right.setOnClickListener(Comment.this);
		right.setImageResource(R.drawable.ok);
		imotion_switch = (Button) findViewById(R.id.imotion_switch);
		photoGoodCommentItem = 
				(PhotoGoodCommentItem) getIntent().getSerializableExtra("photoGoodCommentItem");
		sayto = (EditText) findViewById(R.id.sayto);
		
		View emotionInputEntrance = EmotionInputLayoutFactory.getInstance().createInputEntrance(this);
		emotionInputEntrance.setVisibility(View.GONE);
		// emtotion is a field initialiser, so it already exists here; its methods read
		// _emotionView and handler only when called, after these assignments.
		_emotionView = EmotionInputLayoutFactory.getInstance().createEmotionInputView(this,emtotion);
		_emotionView.setVisibility(View.GONE);
		
		LinearLayout _emotionPutPlace = 
			(LinearLayout)findViewById(R.id.message_chatlog_emotion_input_area);
		_emotionPutPlace.addView(emotionInputEntrance);
		_emotionPutPlace.addView(_emotionView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			onBackPressed();
			break;
		case R.id.right_button:
			String content = sayto.getText().toString();
			// Blank or whitespace-only text posts nothing and leaves the button clickable.
			if(content == null || content.trim().equals("")) break;
			// Disabled so further taps cannot post the same text again while the screen closes.
			v.setClickable(false);
			Api.photoCommentAsync( 
				String.valueOf(photoGoodCommentItem.getPhoto().getId()),
						String.valueOf(photoGoodCommentItem.getComment_id()),
							content);
			// The success message is shown as soon as the request is started, without waiting for
			// its outcome.
			MApplication.getInstance().showMsg(getString(R.string.comment_ok));
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	EmotionInputNeed emtotion = new EmotionInputNeed() {
		
		@Override
		public void setEmotionInputBoardVisiablity(boolean visiable) {
			// Showing waits 120 ms and happens only when the board is GONE; hiding is immediate
			// and happens only when it is VISIBLE, so repeated calls in the same state do nothing.
			if(visiable){
				if(_emotionView.getVisibility() == View.GONE){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_emotionView.setVisibility(View.VISIBLE);
						}
					},120);
				}
			}else{
				if(_emotionView.getVisibility() == View.VISIBLE){
					_emotionView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public int getEmotionInputBoardVisiablity() {
			return _emotionView.getVisibility();
		}
		
		@Override
		public Button getSendMessageButton() {
			// There is no separate send button: posting is done by the header's right button, so
			// sendMessage below is empty too.
			return null;
		}
		
		@Override
		public EditText getEditText() {
			return sayto;
		}
		
		@Override
		public void sendMessage() {
		}
		
		@Override
		public Button getCallEmotionInputBoardButton() {
			return imotion_switch;
		}
		
		@Override
		public Button getCallAdvancedEmotionInputBoardButton() {
			return null;
		}
		
		// 0 is never a valid Android resource id, so no drawable is supplied for either board
		// state.
		@Override
		public int getCallNormalBoardDrawableID() {
			return 0;
		}
		
		@Override
		public int getCallEmotionBoardDrawableID() {
			return 0;
		}
	};
}
