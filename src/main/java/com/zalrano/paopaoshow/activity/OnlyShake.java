/*
 * An activity that fetches a random photo when the device is shaken, shows it with a countdown
 * until it expires, and lets the user vote on, report or comment on it. Each shake calls shake(),
 * which cancels any running ShakeRollUser and starts a new one. That task resets the views,
 * fetches the roll response and bitmap off the main thread, taking at least 1.5 s, then shows the
 * photo and starts a TimeTask1 countdown through executeTimeTask. Any countdown being replaced is
 * cancelled and marked abandoned, so its end cannot hide a newer photo. Dragging the base layout
 * down and releasing far enough leaves the activity; otherwise the layout slides back.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoRolluserResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class OnlyShake extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "OnlyShake";

	RelativeLayout base;

	Context context;

	/**
	 * Set by onScroll when the downward drag is far or fast enough, and read on ACTION_UP to
	 * choose between leaving and sliding back.
	 */
	boolean isBack = false;

	ImageButton sustain;

	ImageButton stamp;

	ShakeListener shakeListener;

	ImageButton report;

	ImageButton comment;

	User user;

	ShakeListener.OnShakeListener myShakeListener = new ShakeListener.OnShakeListener() {
		public void onShake() {
			shake();
		}
	};

	ShakeRollUser shakeRollUser;

	private int photo_id;

	/**
	 * Read from settings in onCreate; it gates every playSounds call.
	 */
	boolean isSound = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isSound = ApplicationSettings.getBellState(this);
		setContentView(R.layout.only_shake);
		// The user extra must be present: it is dereferenced below for the avatar and again in the
		// roll task for the user id.
		user = (User) getIntent().getSerializableExtra(Constants.USER_KEY);
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(myShakeListener);

		// At most two streams play at once. spMap maps keys 1 to 3 to the loaded sound ids: the
		// shake itself, a photo found, and no photo.
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.shake, 1));
		spMap.put(2, sp.load(this, R.raw.shake_match, 1));
		spMap.put(3, sp.load(this, R.raw.shake_nomatch, 1));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gestureDetector = new GestureDetector(context, new OnlyGestureListener());

		base = (RelativeLayout) findViewById(R.id.base);
		isBack = false;
		sustain = (ImageButton) findViewById(R.id.sustain);
		sustain.setOnClickListener(this);

		stamp = (ImageButton) findViewById(R.id.stamp);
		stamp.setOnClickListener(this);

		shake_image = (ImageView) findViewById(R.id.shake_image);
		avatar = (ImageView) findViewById(R.id.avatar);
		number_remind = (TextView) findViewById(R.id.number_remind);
		number_remind.setText(getString(R.string.only_shake1));

		menu_bottom = findViewById(R.id.menu_bottom);
		count_down = (TextView) findViewById(R.id.count_down);
		shake_fragment_2 = findViewById(R.id.shake_fragment_2);

		pointing = findViewById(R.id.pointing);
		shake_fragment_4 = findViewById(R.id.shake_fragment_4);

		report = (ImageButton) findViewById(R.id.person);
		report.setBackgroundResource(R.drawable.report);
		report.setOnClickListener(this);

		comment = (ImageButton) findViewById(R.id.comment);
		comment.setOnClickListener(this);
		Button top_back = (Button) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		// Forwards touches on the back button to the activity's handler, so the drag gesture also
		// works when it starts on that button.
		top_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return OnlyShake.this.onTouchEvent(event);
			}
		});
		ImageManager.getInstance().download(user.getAvatar(), avatar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shake detection runs only between onResume and onPause.
		shakeListener.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		shakeListener.pause();
	}

	@Override
	protected void onDestroy() {
		sp.release();
		super.onDestroy();
	}

	/**
	 * On ACTION_UP this either leaves the activity or animates base from its dragged top back to
	 * zero over 400 ms. Every event, including ACTION_UP, is also passed to the gesture detector.
	 * Example: after a drag that leaves base's top at 150 px, the translation runs from 0 to -150.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(TAG, event.getAction());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isBack) {
				onBackPressed();
				return true;
			} else {
				int h = base.getTop();
				Animation animation = new TranslateAnimation(0, 0, 0, -h);
				AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
				animation.setInterpolator(interpolator);
				animation.setDuration(400l);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the slide ends, base is laid out at the origin with the full
						// display width and height, where the animation left it visually.
						Animation a = new TranslateAnimation(0, 0, 0, 0);
						base.setAnimation(a);
						base.layout(0, 0, UIUtil.getDisplay(OnlyShake.this)[0],
								UIUtil.getDisplay(OnlyShake.this)[1]);
					}
				});
				base.clearAnimation();
				base.startAnimation(animation);
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	GestureDetector gestureDetector;

	class OnlyGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			Log.i(TAG, "onDoubleTap");
			// Vote buttons are made unclickable after any vote, so a double tap counts as a vote
			// only once per photo.
			if (sustain.isClickable())
				sustain();
			return super.onDoubleTap(e);
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			toggle();
			return super.onSingleTapConfirmed(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// dValue is the total vertical distance from the gesture start, and only a downward
			// drag (0 or more) moves base. Example: a 300 px drag on a base whose bottom is 1000
			// lays it out from 300 to 1100. isBack also becomes true when distanceY is below -30,
			// meaning a single step moved more than 30 px downward.
			int dValue = (int) (e2.getY() - e1.getY());

			if (dValue > -1) {// 向下移动
				int left = 0;
				int bottom = base.getBottom() + dValue / 3;
				base.layout(left, dValue, UIUtil.getDisplay(OnlyShake.this)[0],
						bottom);
				if (dValue > CommonUtils.dip2px(context, 200)
						|| distanceY < -30) {
					isBack = true;
				} else {
					isBack = false;
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Votes for the current photo_id and disables both vote buttons until initButton re-enables
	 * them on the next shake.
	 */
	private void sustain() {
		sustain.setBackgroundResource(R.drawable.sustained);
		stamp.setClickable(false);
		sustain.setClickable(false);
		stamp.setBackgroundResource(R.drawable.stamp_disable);
		Api.photoVoteRandom(true, photo_id, null);
	}

	/**
	 * Votes against the current photo; the disable rules are the same as in sustain().
	 */
	private void stamp() {
		sustain.setBackgroundResource(R.drawable.sustain);
		Api.photoVoteRandom(false, photo_id, null);
		stamp.setClickable(false);
		sustain.setClickable(false);
		stamp.setBackgroundResource(R.drawable.stamp_disable);
	}

	/**
	 * Asks for confirmation before reporting the photo_id from the last roll.
	 */
	private void report() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setTitle(R.string.is_report_photo);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Api.photoReport(String.valueOf(photo_id));
						MApplication.getInstance().showMsg(
								getString(R.string.report_ok));
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Opens the comment screen for the current photo, tagged with the random source and no fans
	 * flag.
	 */
	private void comment() {
		Intent intent = new Intent(this, PhotoComment.class);
		intent.putExtra("photo_id", photo_id);
		intent.putExtra("source", "random");
		intent.putExtra("isFans", false);
		UIUtil.startActivityForAnim(this, intent);
	}

	/**
	 * Called from ShakeRollUser.onPreExecute, so each new roll starts with both vote buttons
	 * enabled.
	 */
	private void initButton() {
		sustain.setBackgroundResource(R.drawable.sustain);
		sustain.setClickable(true);
		stamp.setBackgroundResource(R.drawable.stamp);
		stamp.setClickable(true);

		stamp.setBackgroundResource(R.drawable.stamp);
		sustain.setBackgroundResource(R.drawable.sustain);
	}

	class ShakeRollUser extends AsyncTask<Void, Void, Bitmap> {

		PhotoRolluserResponse temp;

		long start_time;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The second argument is used as the SoundPool priority.
			if (isSound)
				playSounds(1, 3);
			start_time = System.currentTimeMillis();
			shake_fragment_2.setVisibility(View.GONE);
			count_down.setVisibility(View.GONE);
			number_remind.setVisibility(View.INVISIBLE);
			shake_fragment_4.setVisibility(View.GONE);
			pointing.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = shake_image.getLayoutParams();
			params.width = UIUtil.getDisplay(OnlyShake.this)[0];
			shake_image.setLayoutParams(params);
			initButton();

			// A countdown from the previous photo is dropped here, so its finish cannot hide the
			// photo about to load.
			if (task1 != null) {
				task1.cancel(true);
				task1.setAbandoned(true);
				task1 = null;
			}
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			// Runs on a background thread and fills photo_id, remind and time, which onPostExecute
			// reads on the main thread.
			temp = Api.getRolluser(user.getId());
			Bitmap bitmap = null;
			// Only an rsp of "1" counts as success; any other response leaves bitmap null.
			if (temp != null && "1".equals(temp.getRsp())) {
				PhotoGoodCommentItem.Photo photo = temp.getData().getPhoto();
				remind = temp.getData().getMessage();
				if (photo != null) {
					time = temp.getData().getPhoto().getExpire();
					photo_id = photo.getId();
					// The network check chooses between the medium and the large thumbnail.
					if (HttpUtils.isSmallImage(context)) {
						bitmap = HttpUtils.downBitmap(context,
								photo.getThumb_url_m(), false);
					} else {
						bitmap = HttpUtils.downBitmap(context,
								photo.getThumb_url_b(), false);
					}
				}
			}

			// Pads the task to at least 1.5 s. Example: a 400 ms fetch sleeps 1100 ms, while a
			// 2000 ms fetch does not sleep. This local time shadows the expiry field.
			long now_time = System.currentTimeMillis();
			long time = now_time - start_time;
			if (time < 1500) {
				try {
					Thread.sleep(1500 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				if (isSound)
					playSounds(2, 3);
				shake_fragment_2.setVisibility(View.VISIBLE);
				shake_image.setImageBitmap(result);
				// time stays -1 unless a photo was returned, so an expiry of 0 or less never
				// starts a countdown.
				if (time > 0) {
					executeTimeTask(time);
				}
				shake_fragment_4.setVisibility(View.VISIBLE);
			} else {
				// The failure message appears only when photo data arrived but the bitmap did not
				// download. A roll with no photo just shows the server message and plays the
				// no-match sound.
				if (temp != null && temp.getData() != null
						&& temp.getData().getPhoto() != null)
					MApplication.getInstance().showMsg(
							getString(R.string.down_photo_fail));
				shake_fragment_4.setVisibility(View.GONE);
				if (isSound)
					playSounds(3, 3);
			}
			// remind is the server message in both paths, and stays null if the request failed.
			number_remind.setText(remind);
			number_remind.setVisibility(View.VISIBLE);
			pointing.setVisibility(View.INVISIBLE);
		}

		String remind = null;
		int time = -1;
	}

	View menu_bottom;

	TextView count_down;

	View shake_fragment_2;

	ImageView shake_image;

	ImageView avatar;

	TextView number_remind;

	View pointing;

	View shake_fragment_4;

	@Override
	public void onBackPressed() {
		// Both tasks are cancelled before leaving, so neither one updates the views after that.
		if (shakeRollUser != null) {
			shakeRollUser.cancel(true);
		}
		if (task1 != null) {
			task1.cancel(true);
			task1.setAbandoned(true);
			task1 = null;
		}
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_top);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment:
			comment();
			break;
		case R.id.top_back:
			onBackPressed();
			break;
		case R.id.sustain:
			sustain();
			break;
		case R.id.stamp:
			stamp();
			break;
		case R.id.person:
			report();
			break;
		}
	}

	TimeTask1 task1;

	Handler handler = new Handler();

	/**
	 * Counts down in one-second steps and hides the photo when the count reaches zero.
	 */
	class TimeTask1 extends AsyncTask<Integer, Integer, Integer> {
		boolean abandoned = false;

		@Override
		protected Integer doInBackground(Integer... params) {
			int time = params[0];
			while (time > 0) {
				try {
					// onProgressUpdate is called directly on the background thread rather than
					// through publishProgress, so it posts to the main-thread handler. Example: a
					// start of 3 shows 3, 2 and 1 one second apart, then returns 0.
					onProgressUpdate(time--);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted (e.g. cancelled): stop counting down
					return time;
				}
			}
			return time;
		}

		public void setAbandoned(boolean abandoned) {
			this.abandoned = abandoned;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			handler.post(new Runnable() {

				@Override
				public void run() {
					count_down.setText(String.valueOf(values[0]));
				}
			});
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// abandoned is set on every replaced or dropped task, so only a countdown that ran out
			// hides the photo.
			if (!abandoned) {
				// An interrupted count returns the remaining seconds, so only a count that reached
				// zero hides the photo.
				if (result < 1) {
					imageGone();
				}
			}
		}
	}

	/**
	 * Keeps at most one countdown in task1 and shows the countdown text as it starts.
	 */
	private void executeTimeTask(int time) {

		if (task1 != null) {
			task1.cancel(true);
			task1.setAbandoned(true);
			task1 = null;
		}
		task1 = new TimeTask1();
		task1.execute(time);
		count_down.setVisibility(View.VISIBLE);
	}

	/**
	 * The visibility of report decides the direction, toggling report, comment and stamp together;
	 * sustain is left as it is.
	 */
	private void toggle() {
		if (report.getVisibility() == View.VISIBLE) {
			report.setVisibility(View.INVISIBLE);
			comment.setVisibility(View.INVISIBLE);
			stamp.setVisibility(View.INVISIBLE);
			menu_bottom.setBackgroundResource(R.drawable.menu_bottom_null);
		} else {
			report.setVisibility(View.VISIBLE);
			comment.setVisibility(View.VISIBLE);
			stamp.setVisibility(View.VISIBLE);
			menu_bottom.setBackgroundResource(R.drawable.menu_bottom);
		}
	}

	private void imageGone() {
		count_down.setVisibility(View.GONE);

		shake_fragment_2.setVisibility(View.GONE);
	}

	/**
	 * Cancelling the previous roll keeps an older fetch from overwriting the views for the newer
	 * one.
	 */
	private void shake() {
		if (shakeRollUser != null) {
			shakeRollUser.cancel(true);
		}
		shakeRollUser = new ShakeRollUser();
		shakeRollUser.execute();
	}

	SoundPool sp;

	Map<Integer, Integer> spMap;

	/**
	 * Volume follows the current music stream level. Example: 5 of 15 gives 0.333 on both
	 * channels. The sound plays once at normal speed, with number as its priority.
	 */
	public void playSounds(int sound, int number) {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的最大音量值
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的音量值
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		sp.play(spMap.get(sound), volumnRatio, // 左声道音量
				volumnRatio, // 右声道音量
				number, // 优先级，0为最低
				0, // 循环次数，0无不循环，-1无永远循环
				1 // 回放速度，该值在0.5-2.0之间，1为正常速度
				);
	}
}
