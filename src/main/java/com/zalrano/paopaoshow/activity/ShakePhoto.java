/*
 * Shows one random photo from a server, counts down its expiry and then hides the photo and shows
 * the owner's details in its place. The first response and bitmap come in through the intent and
 * the application cache. Each later shake, left swipe or next_photo tap calls shake(), which
 * resets the screen and starts a DownLoadImage task. That task stores its result in photoResponse
 * and calls showImage, which starts a PhotoTimer that posts ticks to the main-thread handler and
 * finally calls imageGone. photoResponse, photo_id, bitmap, task1 and downLoadImage are the state
 * these steps share; the same screen also votes, comments, reports, switches the gender filter and
 * shares to WeChat.
 */
package com.zalrano.paopaoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.ShakePhotoResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.utils.UpPhotoShowTime;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ShakePhoto extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ShakePhoto";

	public static int i = 0;

	/**
	 * Filter sent to Api.shakePhoto. Only F or M is ever assigned, from ApplicationSettings in
	 * onCreate or from the menu; a stored value matching neither leaves it null.
	 */
	private Gender gender;

	private ImageView photo_show;
	private ProgressBar progressBar;
	private ShakeListener shakeListener;
	private GestureDetector gestureDetector;

	private ImageView back, next_photo;
	private TextView title;
	private ImageView menu_button;

	private TextView pointing;
	private TextView dianzan, pinglun, fenxiang, count_down;
	private TextView share_weixin;

	private TextView gender_flag;
	private RelativeLayout top_layout, bottom_bar;
	private ImageView avatar;
	private ImageView charm, lv;
	private TextView userName, signature, online;

	private Bitmap bitmap;
	private ImageView like_animl;

	IWXAPI wxApi;

	View fenxiang_weixin_tishi;

	/**
	 * Flipped by every setBackgroud call, so two placeholders in a row alternate: true picks un_f2
	 * or un_m2, false picks un_f or un_m.
	 */
	boolean placeholder_flag = true;

	boolean isButtonShow = true;

	/**
	 * The one running countdown. shake, executeTimeTask and onDestroy cancel it before it is
	 * replaced or dropped.
	 */
	PhotoTimer task1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_photo);
		// Registered here so that share2WX can send requests later with the same app id.
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
		wxApi.registerApp(Constants.WX_APPID);

		// A missing setting is stored as F and then read back, so the comparisons below always see
		// a stored value. They ignore case.
		String shake_grnder = ApplicationSettings.getShakeGender();
		if (shake_grnder == null) {
			ApplicationSettings.setShakeGrnder(Gender.F.name());
		}
		shake_grnder = ApplicationSettings.getShakeGender();
		if (Gender.F.name().equalsIgnoreCase(shake_grnder)) {
			gender = Gender.F;
		} else if (Gender.M.name().equalsIgnoreCase(shake_grnder)) {
			gender = Gender.M;
		}

		initView();
		fenxiang_weixin_tishi=findViewById(R.id.fenxiang_weixin_tishi);
		findViewById(R.id.quxiao).setOnClickListener(this);
		findViewById(R.id.fenxiang_wx_haoyou).setOnClickListener(this);
		findViewById(R.id.fenxiang_wx_pyq).setOnClickListener(this);

		// The launching intent must carry extras holding "photoResponse". A null cached bitmap
		// sends showImage to its failure branch.
		photoResponse = (ShakePhotoResponse) getIntent().getExtras().getSerializable("photoResponse");
		bitmap = MApplication.getInstance().getBitmapCache();
		showImage(bitmap);
	}

	private void initView() {
		// Fed by onTouchListener, which sits on both the photo and the base view.
		gestureDetector = new GestureDetector(this, new OnlyGestureListener());
		back = (ImageView) findViewById(R.id.left_button);
		back.setOnClickListener(this);
		menu_button = (ImageView) findViewById(R.id.right_button);
		menu_button.setOnClickListener(this);
		menu_button.setImageResource(R.drawable.more_white);
		share_weixin = (TextView) findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(this);
		
		ImageView menu_button2 = (ImageView) findViewById(R.id.right_button2);
		menu_button2.setImageResource(R.drawable.zhuye);
		menu_button2.setOnClickListener(this);

		pointing = (TextView) findViewById(R.id.pointing);
		count_down = (TextView) findViewById(R.id.count_down);

		dianzan = (TextView) findViewById(R.id.dianzan);
		dianzan.setOnClickListener(this);
		fenxiang = (TextView) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(this);
		pinglun = (TextView) findViewById(R.id.pinglun);
		pinglun.setOnClickListener(this);
		gender_flag = (TextView) findViewById(R.id.gender_flag);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);

		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		signature = (TextView) findViewById(R.id.signature);
		userName = (TextView) findViewById(R.id.user_name);
		charm = (ImageView) findViewById(R.id.charm);
		lv = (ImageView) findViewById(R.id.lv);
		next_photo = (ImageView) findViewById(R.id.next_photo);
		next_photo.setOnClickListener(this);
		like_animl = (ImageView) findViewById(R.id.like_animl);

		title = (TextView) findViewById(R.id.title);
		online = (TextView) findViewById(R.id.online);
		title.setTextColor(0xffffffff);
		title.setText(getString(R.string.photo_shake));

		photo_show = (ImageView) findViewById(R.id.photo_show);
		photo_show.setOnClickListener(this);
		photo_show.setOnTouchListener(onTouchListener);
		// The base view also takes gestures, so swiping still works after imageGone hides
		// photo_show.
		findViewById(R.id.base).setOnTouchListener(onTouchListener);
		photo_show = (ImageView) findViewById(R.id.photo_show);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		findViewById(R.id.user_area).setOnClickListener(this);
		// The first placeholder is shown. Sharing stays disabled until showImage sees a non-empty
		// share text.
		setBackgroud();
		
		changeGender();
		setShareButton(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new listener is made on each resume and paused in onPause, so shakes are handled only
		// while the screen is in front.
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(myShakeListener);
		shakeListener.resume();

		// Share results count again after a return from the owner page, where onMenuclick cleared
		// the tag.
		setShareTag(true);
		new IntentFilter("share_wx_resp");
	}

	@Override
	public void onPause() {
		super.onPause();
		shakeListener.pause();
	}

	ShakeListener.OnShakeListener myShakeListener = new ShakeListener.OnShakeListener() {

		@Override
		public void onShake() {
			shake();
			PB_CYAgent.onEvent(ShakePhoto.this, "Btn_yaozhaopian", "sex", "choose",
					PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
		}
	};

	private void shake() {
		// While this is 0, the dianzan vote is skipped and a report from the menu sends "0".
		// showImage sets the new id.
		photo_id = 0;

		progressBar.setVisibility(View.VISIBLE);
		pointing.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		top_layout.setBackgroundColor(0xff000000);
		bottom_bar.setVisibility(View.GONE);
		next_photo.setVisibility(View.GONE);

		setBackgroud();

		initButton();
		setShareButton(false);
		// The share panel belongs to the photo that goes; its buttons read the new response.
		fenxiang_weixin_tishi.setVisibility(View.GONE);
		count_down.setVisibility(View.GONE);

		// The old countdown is stopped so that its imageGone cannot hide the photo that comes
		// next.
		if (task1 != null) {
			task1.cancel();
			task1 = null;
		}

		if (downLoadImage != null) {
			// cancel(true) may also interrupt the old task's background thread.
			downLoadImage.cancel(true);
		}
		downLoadImage = null;
		// A fresh task is made on every shake, since an AsyncTask instance runs at most once.
		downLoadImage = new DownLoadImage();
		downLoadImage.execute();
	}

	private void setBackgroud() {
		// Placeholders are centred without scaling up. loadImage switches to FIT_CENTER for real
		// photos.
		photo_show.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (gender == Gender.F) {
			if (placeholder_flag) {
				photo_show.setImageResource(R.drawable.un_f2);
			} else {
				photo_show.setImageResource(R.drawable.un_f);
			}
		} else {
			if (placeholder_flag) {
				photo_show.setImageResource(R.drawable.un_m2);
			} else {
				photo_show.setImageResource(R.drawable.un_m);
			}
		}
		photo_show.setBackgroundColor(0xfff0eff4);
		photo_show.setVisibility(View.VISIBLE);
		// The old bitmap is recycled only after setImageResource has replaced it in the view, so
		// the view never draws a recycled bitmap.
		recycleBitmap();
		placeholder_flag = !placeholder_flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_button:
				// The fetch in flight is stopped before leaving.
				if (downLoadImage != null) {
					downLoadImage.cancel(true);
				}
				onBackPressed();
				break;

			case R.id.right_button:
				showMenu();
				break;

			case R.id.right_button2:
				onMenuclick(R.id.zhuye, "zhuye");
				PB_CYAgent.onEvent(ShakePhoto.this, "yaozhaopian-Btn_zhuye", "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				break;

			// Both share_weixin and fenxiang open the same share panel. fenxiang responds only
			// after setShareButton(true) has made it clickable.
			case R.id.share_weixin:
				fenxiang_weixin_tishi.setVisibility(View.VISIBLE);
				break;
				
			case R.id.fenxiang_wx_pyq:
				// Flag 1 sends to the timeline scene and 0 to a chat session. userCharm is sent as
				// soon as the button is tapped, before any result comes back.
				share2WX(1);
				fenxiang_weixin_tishi.setVisibility(View.GONE);
				com.zalrano.paopaoshow.ppsapi.Api.userCharm("share_weixin",
						photoResponse.getData().getId() + "");
				break;
			case R.id.fenxiang_wx_haoyou:
				share2WX(0);
				fenxiang_weixin_tishi.setVisibility(View.GONE);
				com.zalrano.paopaoshow.ppsapi.Api.userCharm("share_weixin",
						photoResponse.getData().getId() + "");
				break;
			case R.id.quxiao:
				fenxiang_weixin_tishi.setVisibility(View.GONE);
				break;
			case R.id.fenxiang:
				fenxiang_weixin_tishi.setVisibility(View.VISIBLE);
				break;

			case R.id.dianzan:
				ApplicationSettings.setPraiseNum();
				onMenuclick(R.id.dianzan, null);
				break;

			case R.id.pinglun:
				// The comment screen gets the current photo id, the source "random" and isFans
				// false.
				Intent intent_c = new Intent(this, PhotoComment.class);
				intent_c.putExtra("photo_id", photoResponse.getData().getId());
				intent_c.putExtra("source", "random");
				intent_c.putExtra("isFans", false);
				UIUtil.startActivityForAnim(this, intent_c);
				PB_CYAgent.onEvent(ShakePhoto.this, "yaozhaopian-Btn_pinglun", "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				break;

			case R.id.next_photo:
				shake();
				PB_CYAgent.onEvent(ShakePhoto.this, "yaozhaopian-Btn_xiayige", "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				break;

			case R.id.avatar:
				onMenuclick(R.id.zhuye, "yaozhaopian_avatar");
				PB_CYAgent.onEvent(ShakePhoto.this, "yaozhaopian-Btn_liebiao", "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				break;

			case R.id.user_area:
				onMenuclick(R.id.zhuye, "user_area");
				break;
		}
	}

	private void changeGender() {
		if (gender != Gender.F) {
		}
	}

	/**
	 * With a bitmap, the photo, avatar, countdown, photo_id, share button and online label are
	 * filled in. With null, a failure text is shown. The avatar comes from avatar_tiny if the
	 * response still reports rsp "1"; otherwise a placeholder is shown and next_photo is made
	 * visible so a retry is possible. Either way the progress bar is hidden.
	 */
	private void showImage(Bitmap bitmap) {
		if (bitmap != null) {
			top_layout.setBackgroundColor(0xfff6f6f6);
			bottom_bar.setBackgroundColor(0xfff6f6f6);

			back.setImageResource(R.drawable.back_white);
			next_photo.setImageResource(R.drawable.next_photo);
			ImageManager.getInstance().download(photoResponse.getData().getUser().getAvatar(), avatar, null,
					R.drawable.placeholder);
			loadImage(bitmap);

			count_down.setVisibility(View.VISIBLE);
			// PhotoTimer ticks once every 1000 ms, so expire gives the countdown length in
			// seconds.
			executeTimeTask(Integer.valueOf(photoResponse.getData().getExpire()));

			pointing.setVisibility(View.GONE);
			next_photo.setVisibility(View.VISIBLE);

			// This is the only place photo_id gets a real value, which enables voting and
			// reporting.
			photo_id = photoResponse.getData().getId();

			if (photoResponse.getData().getShare_weixin_text() != null
					&& !"".equals(photoResponse.getData().getShare_weixin_text())) {
				setShareButton(true);
			}

			String ot_str = photoResponse.getData().getUser().getOnline_show();

			if (ot_str != null && ot_str.length() > 0) {
				online.setVisibility(View.VISIBLE);
				online.setText(ot_str);
			} else {
				online.setVisibility(View.GONE);
			}

			bottom_bar.setVisibility(View.VISIBLE);

			next_photo.setVisibility(View.VISIBLE);

			User user = photoResponse.getData().getUser();
			String wfocus = "no";
			// The owner's follow value "1" is logged as "yes"; anything else is logged as "no".
			if ("1".equals(user.getFollow())) {
				wfocus = "yes";
			}
			PB_CY_TOOLS.Chakanzhaopian(this, PB_CY_TOOLS.getGenderCYMyUser(),
					PB_CY_TOOLS.getGenderCY(user.getGender()), wfocus);

		} else {
			pointing.setText(getString(R.string.shake_notice_no));

			if (photoResponse != null && "1".equals(photoResponse.getRsp())) {
				ImageManager.getInstance().download(photoResponse.getData().getUser().getAvatar_tiny(), avatar, null,
						R.drawable.placeholder);
			} else {
				ImageManager.getInstance().download(null, avatar, null, R.drawable.placeholder);
				next_photo.setVisibility(View.VISIBLE);
			}
		}
		progressBar.setVisibility(View.GONE);
	}

	private void executeTimeTask(int expire) {
		if (task1 != null) {
			task1.cancel();
			task1 = null;
		}
		task1 = new PhotoTimer(expire);
		task1.start();
	}

	/**
	 * This handler is built as the activity is constructed on the main thread, so PhotoTimer's
	 * posted Runnables update views on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Called when the countdown ends, and from a cancelled download's onPostExecute. It acts only
	 * when the response has rsp "1": it records the show time, fills in the owner's details, hides
	 * the photo and darkens the bars.
	 */
	private void imageGone() {
		count_down.setVisibility(View.GONE);
		if (photoResponse != null && "1".equals(photoResponse.getRsp())) {
			if (!(ShakePhoto.this.isFinishing())) {
				UpPhotoShowTime.getInstance().inserTimeAndPhotoId(photoResponse.getData().getId());
			}
			User user = photoResponse.getData().getUser();
			userName.setText(user.getNickname());
			signature.setText(user.getSignature());
			if (Gender.M.name().equalsIgnoreCase(user.getGender())) {
				gender_flag.setBackgroundResource(R.drawable.gender_man_bg);
			} else {
				gender_flag.setBackgroundResource(R.drawable.gender_femininity_bg);
			}
			// The gender badge shows the age that TimeUtils works out from the birthdate.
			gender_flag.setText(TimeUtils.getAge(user.getBirthdate()));
			UIUtil.setImageOverlay(lv, user.getCredit_lv(), R.drawable.main_lv_bg, 0);
			UIUtil.setImageOverlay(charm, user.getCharm_lv(), R.drawable.main_charm_bg, 1);

			photo_show.setVisibility(View.GONE);
			top_layout.setBackgroundColor(0xff2d3132);
			bottom_bar.setBackgroundColor(0xff2d3132);
		}
	}

	@Override
	public void onDestroy() {
		// Any running download is not cancelled here.
		recycleBitmap();
		if (task1 != null) {
			task1.cancel();
		}
		super.onDestroy();
	}

	private void loadImage(Bitmap bi) {
		if (bi != null) {
			// Keeping it in bitmap lets a later recycleBitmap release it.
			bitmap = bi;
			photo_show.setImageBitmap(bitmap);
			photo_show.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photo_show.setBackgroundColor(0xff000000);
			top_layout.setBackgroundResource(R.drawable.bar_back_transparent);
			bottom_bar.setBackgroundResource(R.drawable.bar_back_transparent);
			count_down.setVisibility(View.VISIBLE);
		}
	}

	private void recycleBitmap() {
		// The isRecycled check is needed because setBackgroud and onDestroy can both reach the
		// same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Routes voting and owner-page opening. str goes to startToOtherMainPage as its last argument.
	 */
	private void onMenuclick(int id, String str) {
		switch (id) {
			case R.id.dianzan:
				// photo_id 0 means no photo is loaded, so a double tap on a placeholder does
				// nothing.
				if (photo_id != 0) {
					dianzan.setText(getString(R.string.yizan));
					UIUtil.setTextDrawbale(dianzan, R.drawable.yizan, UIUtil.TextDrawbaleOrientation.LEFT);
					// Clicks are already blocked once liked, but a double tap still reaches here.
					// The clickable flag therefore also marks "already liked", and the vote is sent
					// and the animation plays only once per photo.
					if (dianzan.isClickable()) {
						Api.photoVoteRandom(true, photo_id, null);
						praiseAnimation();
					}
					dianzan.setClickable(false);
					PB_CYAgent.onEvent(ShakePhoto.this, "yaozhaopian-Btn_dianzan", "sex", "choose",
							PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				}
				break;

			case R.id.zhuye:
				// A failed shake leaves no photo, so there is no owner to open.
				if (photoResponse == null || photoResponse.getData() == null) {
					break;
				}
				User user = photoResponse.getData().getUser();
				// The share tag is cleared so that a share result arriving while the owner page is
				// open is not credited. onResume sets it again.
				UIUtil.startToOtherMainPage(this, user, null, str);
				setShareTag(false);
				break;
		}

	}

	/**
	 * Makes dianzan clickable again and restores its text and icon for the next photo.
	 */
	private void initButton() {
		dianzan.setClickable(true);
		dianzan.setText(getString(R.string.dianzan));
		UIUtil.setTextDrawbale(dianzan, R.drawable.dianzan, UIUtil.TextDrawbaleOrientation.LEFT);
	}

	/**
	 * true enables fenxiang with its bright icon and shows share_weixin. false greys fenxiang out
	 * and hides share_weixin.
	 */
	private void setShareButton(boolean status) {
		if (status) {
			fenxiang.setClickable(true);
			fenxiang.setTextColor(0xccffffff);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.fenxiang, UIUtil.TextDrawbaleOrientation.LEFT);
			share_weixin.setVisibility(View.VISIBLE);
		} else {
			fenxiang.setClickable(false);
			fenxiang.setTextColor(0xff717272);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.un_fenxiang, UIUtil.TextDrawbaleOrientation.LEFT);
			share_weixin.setVisibility(View.GONE);
		}
	}

	// menu
	private void showMenu() {
		// Item 0 reports the photo, item 1 switches to M and item 2 switches to F. A gender change
		// is saved but only takes effect at the next shake.
		UIUtil.getItemDialog(this, null, new String[] { getString(R.string.is_report_photo),
				getString(R.string.watch_m), getString(R.string.watch_f) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						Api.photoReport("" + photo_id);
						MApplication.getInstance().showMsg(getString(R.string.report_photo_ok_remind));
						break;

					case 1:
						gender = Gender.M;
						ApplicationSettings.setShakeGrnder(Gender.M.name());
						break;

					case 2:
						gender = Gender.F;
						ApplicationSettings.setShakeGrnder(Gender.F.name());
						break;
				}

			}
		}).show();
	}

	private com.zalrano.paopaoshow.beans.ShakePhotoResponse photoResponse;
	private int photo_id = 0;

	/**
	 * Counts down on its own thread. Each loop posts a Runnable that shows time and then
	 * decrements it, and the thread sleeps one second in between. With time 3 the label normally
	 * reads 3, 2 and 1 over about three seconds before imageGone is posted.
	 */
	class PhotoTimer extends Thread {
		boolean isCancel = false;
		private int time;

		public PhotoTimer(int time) {
			this.time = time;
		}

		@Override
		public void run() {
			while (time > 0 && !isCancel) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						count_down.setText(time + "");
						--time;
					}
				});

				// The show time is recorded once per tick while the activity is not finishing.
				if (!(ShakePhoto.this.isFinishing())) {
					UpPhotoShowTime.getInstance().inserTimeAndPhotoId(photoResponse.getData().getId());
				}

				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// imageGone runs only for a countdown that finished on its own, not for one that was
			// cancelled.
			if (!isCancel && time < 1) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageGone();
					}
				});
			}
		}

		public boolean isCancel() {
			return isCancel;
		}

		public void cancel() {
			isCancel = true;
			interrupt();
		}
	}

	DownLoadImage downLoadImage;

	/**
	 * Fetches a response and its thumbnail off the UI thread. The bitmap it returns goes to
	 * showImage.
	 */
	class DownLoadImage extends AsyncTask<Void, Void, Bitmap> {
		Bitmap bitmap;
		ShakePhotoResponse tmpresponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pointing.setText(getString(R.string.shake_notice_ing));
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			new ArrayList<String>();
			// photoResponse is replaced in onPostExecute, so a cancelled shake that answers late
			// cannot replace the newer one.
			tmpresponse = Api.shakePhoto(gender.toString());
			// Only a response with data and rsp "1" leads to a download. Anything else returns
			// null, which gives showImage's failure path.
			if (tmpresponse != null && tmpresponse.getData() != null && "1".equals(tmpresponse.getRsp())) {
				// The small or big thumbnail URL is picked by HttpUtils.isSmallImage.
				if (HttpUtils.isSmallImage(MApplication.getInstance())) {
					bitmap = HttpUtils.downBitmap(ShakePhoto.this, tmpresponse.getData().getThumb_url_s(), false);
				} else {
					bitmap = HttpUtils.downBitmap(ShakePhoto.this, tmpresponse.getData().getThumb_url_b(), false);
				}
				return bitmap;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A cancelled result is never shown, so its bitmap is recycled straight away.
			if (isCancelled()) {
				imageGone();
				if (result != null) {
					result.recycle();
				}
				return;
			}
			// photoResponse must be set before showImage, because showImage reads the owner,
			// expiry and share text from it.
			photoResponse = tmpresponse;
			showImage(result);
		}
	}

	/**
	 * Shows like_animl, plays R.anim.praise on it and hides it again when the animation ends.
	 */
	private void praiseAnimation() {
		like_animl.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.praise);
		like_animl.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				like_animl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Show times are handed to UpPhotoShowTime.post before the activity finishes. The close
		// transition is set after super.onBackPressed.
		UpPhotoShowTime.getInstance().post();
		super.onBackPressed();

		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	/**
	 * Works only when a non-empty share text exists. Sends a webpage message whose title is that
	 * text, with a 100x100 copy of the launcher icon as thumbnail. The unscaled icon is recycled
	 * once it has been scaled.
	 */
	private void share2WX(int flag) {
		if (photoResponse != null && photoResponse.getData() != null&&photoResponse.getData().getShare_weixin_text() != null
				&& !"".equals(photoResponse.getData().getShare_weixin_text())) {

			if (!wxApi.isWXAppInstalled()) {
				MApplication.getInstance().showMsg(getString(R.string.meiyou_weixin));
			}

			WXWebpageObject webpage = new WXWebpageObject(photoResponse.getData().getShare_weixin_show_url());
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = photoResponse.getData().getShare_weixin_text();

			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			if (thumb == null) {
				Log.i(TAG, "thumb NULL");
			} else {
				Log.i(TAG, thumb.getWidth());
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
			msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
			if (msg.thumbData == null) {
				Log.i(TAG, "thumbBmp NULL");
			} else {
				Log.i(TAG, msg.thumbData.length / 1024);
				Log.i(TAG, thumbBmp.getWidth());
			}
			thumb.recycle();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Flag 0 picks a chat session and 1 the timeline. Any other value leaves the request's
			// default scene.
			switch (flag) {
				case 0:
					req.scene = SendMessageToWX.Req.WXSceneSession;

					break;
				case 1:
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					break;
				default:
					break;
			}
			// The current time in milliseconds is used as the transaction id, which sets each
			// request apart.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			Log.i(TAG, "share2WX");
			wxApi.sendReq(req);
		} else {
			Log.i(TAG, "photoResponse is null");
		}
	}

	/**
	 * Set true in onResume and false when the owner page opens. It decides whether a successful
	 * share result is credited.
	 */
	private boolean canShare = false;

	public void setShareTag(boolean canShare) {
		this.canShare = canShare;
		Log.i(TAG, "canShare : " + canShare);
	}

	public class WXRespBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "WXRespBroadCastReceiver ");
			// A missing extra reads as -1 and is ignored. Only code 0 credits userCharm and shows
			// the thanks message.
			int errCode = intent.getIntExtra("wx_resp", -1);
			switch (errCode) {
				case 0:
					Log.i(TAG, "canShare:" + canShare);
					if (canShare) {
						com.zalrano.paopaoshow.ppsapi.Api.userCharm("share_weixin",
								photoResponse.getData().getId() + "");
						MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
					}
					break;
			}
		}
	}

	/**
	 * Returns false so that the views' own click handling still runs after the gesture detector
	 * has seen the event.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return false;
		}
	};

	public enum Gender {
		M, F, ALL
	}

	/**
	 * A leftward fling of more than 100 px starts a new shake. A fling from x=500 to x=350 gives
	 * rx=-150 and shakes; one from x=500 to x=450 gives rx=-50 and is ignored. Rightward flings do
	 * nothing.
	 */
	class OnlyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float rx = e2.getX() - e1.getX();
			float ry = e2.getY() - e1.getY();
			if (rx > 0) {
			} else {
				// 向左滑动
				if (rx < -100) {
					shake();
					PB_CYAgent.onEvent(ShakePhoto.this, "Btn_yaozhaopian", "sex", "choose",
							PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(gender.name()));
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i(TAG, "onDoubleTap");
			// A double tap votes just like the dianzan button, with the same photo_id and
			// clickable checks.
			onMenuclick(R.id.dianzan, null);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (photo_show.getVisibility() == View.VISIBLE) {
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
