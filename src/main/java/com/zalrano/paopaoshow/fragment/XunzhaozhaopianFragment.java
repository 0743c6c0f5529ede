/*
 * Runs the photo-shake screen: a device shake while visible, or a tap on the spinning image,
 * fetches one random photo in a background thread and then opens ShakePhoto with it. shakePhoto
 * starts a rotation animation and a LoadDataThread. The thread calls Api.shakePhoto, downloads a
 * small or large thumbnail and posts SHAKE_FINISH or SHAKE_FAIL to the handler, which does all UI
 * work. Cancelling sets the thread's volatile flag, so late results are dropped. onPause cancels a
 * live search and sets resumeSearch so that onResume restarts it. The gender filter lives in
 * ApplicationSettings and a dialog can change it.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ShakePhoto;
import com.zalrano.paopaoshow.beans.ShakePhotoResponse;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class XunzhaozhaopianFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "Xunzhaozhaopian";
	/**
	 * Message codes sent by LoadDataThread to the handler.
	 */
	private static final int SHAKE_FINISH = 1;
	private static final int SHAKE_FAIL = 2;
	private ImageView xunzhaozhaopian_xuanzhuan;
	private TextView tishi;
	private Activity activity;
	private ImageView rightButton;
	/**
	 * The latest search thread; it is replaced whenever a new search starts, and shakePhoto starts
	 * none while this one is alive and not cancelled.
	 */
	LoadDataThread loadDataThread;
	/**
	 * Set only when onPause cancels a live search, and cleared at the end of every onResume.
	 */
	private boolean resumeSearch;
	private ShakeListener shakeListener;
	ShakeListener.OnShakeListener myShakeListener = new ShakeListener.OnShakeListener() {

		@Override
		public void onShake() {
			// Shakes while the fragment is not visible start no search.
			if (XunzhaozhaopianFragment.this.isVisible())
				shakePhoto();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xunzhaozhaopian_fragment, null);

		ImageManager.getInstance();
		View[] views = UIUtil.getHeadButtons(view,
				activity.getString(R.string.photo_shake), false, false, true,
				false);
		rightButton = (ImageView) views[1];
		rightButton.setOnClickListener(this);
		// The filter defaults to the opposite of the user's gender only when none is stored: "M"
		// gives "F", and any other value, null included, gives "M".
		if (ApplicationSettings.getShakeGender() == null) {
			if ("M".equalsIgnoreCase(MApplication.getInstance().getMyUser()
					.getGender()))
				ApplicationSettings.setShakeGrnder("F");
			else
				ApplicationSettings.setShakeGrnder("M");
		}
		tishi = (TextView) view.findViewById(R.id.tishi);// zhengzai_xunzhao
		xunzhaozhaopian_xuanzhuan = (ImageView) view
				.findViewById(R.id.xunzhaozhaopian_xuanzhuan);
		xunzhaozhaopian_xuanzhuan.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment registers no shake listener; onHiddenChanged does that when it is
		// shown.
		if (!isHidden()) {

			Log.i(TAG, "onResume  shakeListener");
			shakeListener = new ShakeListener(activity);
			shakeListener.setOnShakeListener(myShakeListener);
			shakeListener.resume();
			if (resumeSearch)
				shakePhoto();
		}
		// This is cleared even when hidden, so a search cancelled by onPause is not restarted if
		// the fragment resumes hidden.
		resumeSearch = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (shakeListener != null) {
			shakeListener.pause();
		}
		// Only a thread that is still running and not yet cancelled counts as a search worth
		// restarting on resume.
		if (loadDataThread != null && loadDataThread.isAlive()
				&& !loadDataThread.isCancel()) {
			resumeSearch = true;
			cancelShakePhoto();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Hiding pauses shake detection and cancels the search; showing registers a fresh
			// listener and starts a search at once.
			shakeListener.pause();
			cancelShakePhoto();// 停止摇一摇
		} else {
			shakeListener = new ShakeListener(activity);
			shakeListener.setOnShakeListener(myShakeListener);
			shakeListener.resume();
			shakePhoto();// 开始摇一摇
		}
	}

	private void xunzhao(View v) {
		// A running animation marks a search in progress, so a tap toggles between cancelling and
		// starting.
		if (v.getAnimation() != null)
			cancelShakePhoto();
		else
			shakePhoto();
	}

	private void cancelShakePhoto() {
		if (loadDataThread != null) {
			// The flag is what the thread checks before posting, so setting it drops the result
			// even if the interrupt leaves a network call running.
			loadDataThread.setCancel();
			loadDataThread.interrupt();
		}
		stopAnimation();
		tishi.setText(activity.getString(R.string.zhaozhaopian_tishi));
	}

	/**
	 * 停止播放随机照片的动画
	 */
	private void stopAnimation() {
		xunzhaozhaopian_xuanzhuan.clearAnimation();
	}

	/**
	 * LoadDataThread posts here, so ShakePhoto is launched and the text and animation are changed
	 * on the handler's own thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHAKE_FINISH:// 选择照片完毕
				Intent intent = new Intent(activity, ShakePhoto.class);
				// The response travels serialized under "photoResponse"; the bitmap goes through
				// the application cache instead.
				intent.putExtras(msg.getData());
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				// The animation and prompt are reset 500 ms later, after the new activity has been
				// started.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAnimation();
						tishi.setText(activity
								.getString(R.string.zhaozhaopian_tishi));
					}
				}, 500);
				break;
			case SHAKE_FAIL:// 加载照片失败
				tishi.setText(activity.getString(R.string.zhaozhaopian_shibai));
				stopAnimation();
			}
		}
	};

	class LoadDataThread extends Thread {
		/**
		 * Volatile, so the worker sees a cancel set by the main thread.
		 */
		private volatile boolean isCancel;

		public boolean isCancel() {
			return isCancel;
		}

		public void setCancel() {
			isCancel = true;
		}

		@Override
		public void run() {
			System.currentTimeMillis();
			String gender = "M";
			Message message = new Message();
			// Any stored value other than "M" (case-insensitive), null included, asks for "F".
			if (!"M".equalsIgnoreCase(ApplicationSettings.getShakeGender())) {
				gender = "F";
			}
			ShakePhotoResponse photoResponseTemp = Api.shakePhoto(gender);
			// A cancelled thread posts no failure either, so the state set by the cancel stays.
			if (photoResponseTemp == null
					|| photoResponseTemp.getData() == null) {
				message.what = SHAKE_FAIL;
				if (!isCancel)
					handler.sendMessage(message);
			} else {
				Bitmap bitmap;
				// Downloads thumb_url_s when HttpUtils.isSmallImage is true, otherwise
				// thumb_url_b.
				if (HttpUtils.isSmallImage(MApplication.getInstance())) {
					bitmap = HttpUtils.downBitmap(activity, photoResponseTemp
							.getData().getThumb_url_s(), false);
					Log.i(TAG, photoResponseTemp.getData().getThumb_url_s());
				} else {
					bitmap = HttpUtils.downBitmap(activity, photoResponseTemp
							.getData().getThumb_url_b(), false);
					Log.i(TAG, photoResponseTemp.getData().getThumb_url_b());
				}
				// A cancelled thread frees its bitmap and posts nothing, leaving the state set by
				// the cancel.
				if (isCancel) {
					if (bitmap != null)
						bitmap.recycle();
				} else {
					if (bitmap != null) {
						message.what = SHAKE_FINISH;
						message.getData().putSerializable("photoResponse",
								photoResponseTemp);
						// The bitmap is stored in the application's cache before SHAKE_FINISH is
						// sent.
						MApplication.getInstance().setBitmapCache(bitmap);
					} else {
						message.what = SHAKE_FAIL;
					}
					// A failed download, giving a null bitmap, is sent as SHAKE_FAIL.
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * 播放动画，加载数据
	 */
	public synchronized void shakePhoto() {
		Log.i(TAG, "yaozhaopian");
		// Starts a search only if there is no thread, or it was cancelled, or it has finished, so
		// repeated shakes during a live search are ignored.
		if (loadDataThread == null || loadDataThread.isCancel()
				|| !loadDataThread.isAlive()) {
			// Analytics labels: only "F" maps to "female", every other value to "man", both for
			// the filter and for the user.
			String gender = "man";
			String myGender = "man";
			if ("F".equalsIgnoreCase(ApplicationSettings.getShakeGender()))
				gender = "female";
			if ("F".equalsIgnoreCase(MApplication.getInstance().getMyUser()
					.getGender())) {
				myGender = "female";
			}
			PB_CYAgent.onEvent(activity, "Btn_yaozhaopian", "sex", "choose",
				myGender, gender);
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.rotate);

			// create a linear interpolator and apply it to our animation
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			// This animation is also the "search running" marker that xunzhao and changeGender
			// read.
			xunzhaozhaopian_xuanzhuan.startAnimation(animation);
			tishi.setText(activity.getString(R.string.zhengzai_xunzhao));
			loadDataThread = new LoadDataThread();
			loadDataThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			Dialog dialog = genderChoice();
			dialog.show();
			break;
		case R.id.xunzhaozhaopian_xuanzhuan:
			xunzhao(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择性别
	 */
	protected Dialog genderChoice() {
		// Item 0 stands for "F" and item 1 for "M"; a stored "M" preselects 1, anything else 0.
		int defultWhich = 0;
		if ("M".equalsIgnoreCase(ApplicationSettings.getShakeGender()))
			defultWhich = 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(null);
		builder.setTitle(activity.getString(R.string.shaixuan));
		builder.setSingleChoiceItems(R.array.shake_menu, defultWhich,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item saves it and restarts the search right away with the new
						// filter.
						switch (which) {
						case 0:
							ApplicationSettings.setShakeGrnder("F");
							changeGender();
							break;
						case 1:
							ApplicationSettings.setShakeGrnder("M");
							changeGender();
							break;
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Unlike shakePhoto, it always cancels a live thread and starts a new one, so a result for the
	 * old filter is discarded. The animation is started only if it is not already running, and no
	 * analytics event is sent.
	 */
	private void changeGender() {
		if (xunzhaozhaopian_xuanzhuan.getAnimation() == null) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.rotate);
			// create a linear interpolator and apply it to our animation
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			xunzhaozhaopian_xuanzhuan.startAnimation(animation);
		}
		tishi.setText(activity.getString(R.string.zhengzai_xunzhao));
		if (loadDataThread != null) {
			loadDataThread.setCancel();
			loadDataThread.interrupt();
		}
		loadDataThread = new LoadDataThread();
		loadDataThread.start();
	}
}
