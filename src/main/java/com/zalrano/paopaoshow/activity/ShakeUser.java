/*
 * Shows one photo at a time for the User passed in the intent and fetches a new one from
 * Api.getRolluser on a shake, a tap on next_photo, or a leftward fling. Every fetch goes through
 * shake(), which resets the screen to a gender placeholder, cancels the running ShakeRollUser and
 * starts a new one; that task's onPostExecute hands the bitmap and response to showImage.
 * showImage sets photo_id and starts a PhotoTimer, which counts the photo's expire seconds down on
 * the main thread and then calls imageGone. photo_id stays 0 until a photo is shown, and praise,
 * report, comment and the share buttons all read the current photo's state.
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
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.PhotoRolluserResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.ppsapi.ShakeListener.OnShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.utils.UIUtil.TextDrawbaleOrientation;
import com.zalrano.paopaoshow.utils.UpPhotoShowTime;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class ShakeUser extends BaseActivity implements OnClickListener{
	public static final String TAG = "OnlyShake"; 
	private Context context;
	private ShakeListener shakeListener;
	private ProgressBar progressBar;
	private ImageView photo_show;
	private User user;
	private Bitmap bitmap;
	private GestureDetector gestureDetector;
	private TextView pointing,pinglun,dianzan;
	boolean isBack = false;
	/**
	 * Id of the photo on screen. shake() resets it to 0 and showImage sets it, so praise treats 0
	 * as "nothing to like".
	 */
	private int photo_id = 0;
	private RelativeLayout bottom_bar;
	private TextView pointing2;
	private ImageView jubao;
	private ImageView like_animl;
	private TextView fenxiang,share_weixin;
	private ImageView next_photo;
	private TextView count_down;
	/**
	 * Keys are ids of photos liked in this activity, and each value is 1. It blocks a second vote
	 * when the same photo comes back in a later fetch.
	 */
	private Map<Integer, Integer> photoIdMap;
	private ImageView avatar;
	private RelativeLayout top_layout; 
	private ImageView back;
	
	IWXAPI wxApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Must exist before any touch can reach praise(), which reads it.
		this.photoIdMap = new HashMap<Integer, Integer>();  
		setContentView(R.layout.photo_show_view_onlyshake);
		 
		// Looked up before the shake() call at the end of onCreate, because shake() hides this
		// panel.
		fenxiang_weixin_tishi = findViewById(R.id.fenxiang_weixin_tishi);
		findViewById(R.id.quxiao).setOnClickListener(this);
		findViewById(R.id.fenxiang_wx_haoyou).setOnClickListener(this);
		findViewById(R.id.fenxiang_wx_pyq).setOnClickListener(this);
		
		share_weixin = (TextView) findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(this);
		
		// Registration with the WeChat SDK happens once here, before share2WX can send anything
		// through wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
		wxApi.registerApp(Constants.WX_APPID);
		
		// The intent must carry a User under Constants.USER_KEY. The avatar download below and
		// later getId/getGender calls dereference it.
		this.user = (User) getIntent().getSerializableExtra(Constants.USER_KEY);
		this.shakeListener = new ShakeListener(this);
		this.shakeListener.setOnShakeListener(myShakeListener);
		this.gestureDetector = new GestureDetector(ShakeUser.this.context, new OnlyGestureListener());
		this.progressBar = (ProgressBar) findViewById(R.id.progress);
		this.isBack = false;
		this.dianzan = (TextView) findViewById(R.id.dianzan);
		this.dianzan.setOnClickListener(this);
		this.photo_show = (ImageView) findViewById(R.id.photo_show);
		this.photo_show.setBackgroundColor(0xFF000000);
		// Both the photo and the base view feed the same detector. onTouchListener returns true so
		// the detector receives whole gesture sequences, which fling and double-tap detection
		// need.
		this.photo_show.setOnTouchListener(onTouchListener);
		findViewById(R.id.base).setOnTouchListener(onTouchListener);
		this.bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
		this.fenxiang = (TextView) findViewById(R.id.fenxiang);
		this.fenxiang.setOnClickListener(this);
		
		this.avatar = (ImageView) findViewById(R.id.avatar);
		this.top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		this.count_down = (TextView) findViewById(R.id.count_down);
		this.pointing = (TextView) findViewById(R.id.pointing);
		this.pointing2 = (TextView) findViewById(R.id.pointing2);
		
		this.back = (ImageView) findViewById(R.id.back);
		this.back.setImageResource(R.drawable.back_white);
		this.back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ta_xiangce);
		
		this.jubao = (ImageView) findViewById(R.id.jubao);
		this.jubao.setOnClickListener(this);
		this.like_animl = (ImageView) findViewById(R.id.like_animl);
		next_photo = (ImageView) findViewById(R.id.next_photo);
		next_photo.setOnClickListener(this);
		this.pinglun = (TextView) findViewById(R.id.pinglun);
		pinglun.setOnClickListener(this);
		
		this.progressBar.setVisibility(View.INVISIBLE);
		this.pointing.setVisibility(View.INVISIBLE);
		this.jubao.setVisibility(View.INVISIBLE);
		this.photo_show.setVisibility(View.GONE);
		ImageManager.getInstance().download(user.getAvatar(), avatar,null,R.drawable.placehold_avatar);
		// The first fetch starts at once, without waiting for a shake.
		shake();
	}
	
	/**
	 * Switches fenxiang's clickability, colour and icon together with share_weixin's visibility.
	 * Each shake passes false, and only showImage passes true, when the photo has share text.
	 */
	private void setShareButton(boolean isShow){
		if(isShow){
			fenxiang.setClickable(true);
			fenxiang.setTextColor(0xCCFFFFFF);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.fenxiang, TextDrawbaleOrientation.LEFT);
			share_weixin.setVisibility(View.VISIBLE);
		}else{
			fenxiang.setClickable(false);
			fenxiang.setTextColor(0xFF717272);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.un_fenxiang, TextDrawbaleOrientation.LEFT);
			share_weixin.setVisibility(View.INVISIBLE); 
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shake detection follows the activity lifecycle, so shakes while paused do not start
		// fetches.
		this.shakeListener.resume();
		IntentFilter filter = new IntentFilter("share_wx_resp");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.shakeListener.pause();
	}

	/**
	 * Double tap and the dianzan button both end here. The map check stops a repeat vote even when
	 * the button was re-enabled by initButton. Example: photo 42 is liked, the user shakes, and 42
	 * returns; the button reads dianzan again, but tapping it finds 42 in the map and does
	 * nothing.
	 */
	private void praise() {
		if(this.photo_id!=0 && !this.photoIdMap.containsKey(this.photo_id)){
			UIUtil.setTextDrawbale(dianzan, R.drawable.yizan, TextDrawbaleOrientation.LEFT);
			this.dianzan.setText(R.string.yizan);
			this.dianzan.setClickable(false);
			Api.photoVoteRandom(true, this.photo_id, null);
			this.photoIdMap.put(this.photo_id, 1);
			praiseAnimation();
		}
	}
	
	/**
	 * like_animl is shown only while the praise animation runs and is hidden again in
	 * onAnimationEnd.
	 */
	private void praiseAnimation(){
		Log.i(TAG, "------------");
		this.like_animl.setVisibility(View.VISIBLE);
		Animation loadAnimation = AnimationUtils.loadAnimation(ShakeUser.this, R.anim.praise);
		like_animl.startAnimation(loadAnimation);
		Log.i(TAG, "------------");
		loadAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				like_animl.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The only dialog item has index 0. photo_id is read when that item is tapped, not when the
	 * dialog opens.
	 */
	private void report(){
		UIUtil.getItemDialog(this, null, new String[]{getString(R.string.is_report_photo)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Api.photoReport(String.valueOf(photo_id));
					MApplication.getInstance().showMsg(getString(R.string.report_photo_ok_remind));
					break;

				default:
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Opens PhotoComment for the current photo_id with source "random" and isFans false.
	 */
	private void comment(){
		Intent intent = new Intent(ShakeUser.this,PhotoComment.class);
		intent.putExtra("photo_id", photo_id);
		intent.putExtra("source", "random");
		intent.putExtra("isFans", false);
		UIUtil.startActivityForAnim(ShakeUser.this, intent);
	}
	
	/**
	 * Returns the like button to its un-liked text, icon and clickability. It runs on every fetch.
	 */
	private void initButton(){
		UIUtil.setTextDrawbale(this.dianzan, R.drawable.dianzan, TextDrawbaleOrientation.LEFT);
		this.dianzan.setText(R.string.dianzan);
		this.dianzan.setClickable(true);
	}
	
	/**
	 * Order matters: the placeholder replaces the old bitmap before setBackgroud recycles it, and
	 * photo_id is zeroed before the new task starts, so likes during loading are ignored.
	 */
	private void shake(){
		setShareButton(false);
		// The share panel belongs to the photo that goes; its buttons read the new photo's tag.
		fenxiang_weixin_tishi.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		this.pointing.setVisibility(View.VISIBLE);
		this.back.setVisibility(View.VISIBLE);
		this.top_layout.setBackgroundColor(0xFF2D3132);
		this.bottom_bar.setBackgroundColor(0xFF2D3132);
		this.bottom_bar.setVisibility(View.GONE);
		this.pointing2.setVisibility(View.GONE);
		this.jubao.setVisibility(View.GONE);
		this.pointing.setText(R.string.shake_notice_ing);
		setBackgroud();
		initButton();
		photo_id = 0;
		// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so only the
		// newest fetch reaches showImage. An AsyncTask runs only once, hence a new instance on
		// every shake.
		if(shakeRollUser!=null){
			shakeRollUser.cancel(true);
		}
		shakeRollUser = new ShakeRollUser();
		shakeRollUser.execute();
	}
	/**
	 * Flipped on every setBackgroud call so consecutive placeholders alternate: true selects
	 * un_f2/un_m2, false selects un_f/un_m.
	 */
	boolean placeholder_flag = true;
	private void setBackgroud(){
		this.photo_show.setScaleType(ScaleType.CENTER_INSIDE);
		// Gender "F" in any case picks the female placeholders; any other value, including null,
		// picks the male ones.
		if("F".equalsIgnoreCase(user.getGender())){
			if(this.placeholder_flag){
				this.photo_show.setImageResource(R.drawable.un_f2);
			}else{
				this.photo_show.setImageResource(R.drawable.un_f);
			}
		}else{
			
			if(this.placeholder_flag){
				this.photo_show.setImageResource(R.drawable.un_m2);
			}else{
				this.photo_show.setImageResource(R.drawable.un_m);
			}
			
		}
		this.photo_show.setBackgroundColor(0xFFF0EFF4);
		this.photo_show.setVisibility(View.VISIBLE);
		// Recycled only after photo_show has switched to a placeholder resource, so the view no
		// longer draws this bitmap.
		if(this.bitmap!=null && !this.bitmap.isRecycled()){
			this.bitmap.recycle();
		}
		this.placeholder_flag = !this.placeholder_flag;
	}
	
	ShakeListener.OnShakeListener myShakeListener = new OnShakeListener() {
		@Override
		public void onShake() {
			shake();
		}
	};
	
	ShakeRollUser shakeRollUser;
	/**
	 * doInBackground runs on a worker thread and fills temp; onPostExecute runs on the main thread
	 * and passes the returned bitmap and temp to showImage.
	 */
	class ShakeRollUser extends AsyncTask<Void, Void, Bitmap>{
		long start_time;
		String remind = null;
		int time = -1;
		PhotoRolluserResponse temp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			start_time = System.currentTimeMillis();
			count_down.setVisibility(View.GONE);
			pointing.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			initButton();
			// Stops the previous photo's countdown so it cannot call imageGone on the screen that
			// is now loading.
			if(task1!=null){
				task1.cancel();
				task1 = null;
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			// The bitmap stays null when there is no response, rsp is not "1", or there is no
			// photo. showImage then shows the server message instead.
			temp = Api.getRolluser(user.getId());
			if(temp!=null && "1".equals(temp.getRsp())){
				Photo photo = temp.getData().getPhoto();
				remind = temp.getData().getMessage();
				if(photo!=null){
					time = temp.getData().getPhoto().getExpire();
					// HttpUtils.isSmallImage selects the medium thumbnail; otherwise the big one
					// is downloaded.
					if(HttpUtils.isSmallImage(context)){
						bitmap = HttpUtils.downBitmap(context, photo.getThumb_url_m(), false);
					}else{
						bitmap = HttpUtils.downBitmap(context, photo.getThumb_url_b(), false);
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			showImage(result,temp);
		}
	}
	
	private void recycleBitmap(){
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
	@Override
	public void onBackPressed() {
		UpPhotoShowTime.getInstance().post();
		if(shakeRollUser!=null){
			shakeRollUser.cancel(true);
		}
		if(task1!=null){
			task1.cancel();
			task1 = null;
		}
		recycleBitmap();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.share_weixin:
		case R.id.fenxiang:
			fenxiang_weixin_tishi.setVisibility(View.VISIBLE);
			break;
		case R.id.fenxiang_wx_pyq:
			share2WX((Photo)fenxiang.getTag(),1);
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			Api.userCharm("share_weixin", ""+((Photo)fenxiang.getTag()).getId());
			break;
		case R.id.fenxiang_wx_haoyou:
			share2WX((Photo)fenxiang.getTag(),0);
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			Api.userCharm("share_weixin", ""+((Photo)fenxiang.getTag()).getId());
			break;
		case R.id.quxiao:
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			break;
		case R.id.jubao:
			report();
			break;
		case R.id.dianzan:
			ApplicationSettings.setPraiseNum();
			praise();
			break;
		case R.id.pinglun:
			comment();
			break;
		case R.id.next_photo:
			shake();
			break;
		}
	}
	
    /**
     * WeChat share panel. shake(), quxiao and each send hide it; share_weixin and fenxiang show
     * it.
     */
    View fenxiang_weixin_tishi;
    
	/**
	 * Returns early when the photo or its share text is missing. The message links to the show
	 * URL, uses the share text as title and the launcher icon scaled to 100x100 as thumbnail. flag
	 * 0 sends to a chat session, 1 to the timeline, and any other value leaves the scene unset.
	 */
	private void share2WX(PhotoGoodCommentItem.Photo photoResponse,int flag){
		if(photoResponse==null || photoResponse.getShare_weixin_text()== null || "".equals(photoResponse.getShare_weixin_text())){
			Log.i(TAG, "photoResponse is null");
			return;
		}
		if(!wxApi.isWXAppInstalled()){
			MApplication.getInstance().showMsg(getString(R.string.meiyou_weixin));
		}
		WXWebpageObject webpage = new WXWebpageObject(photoResponse.getShare_weixin_show_url());
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = photoResponse.getShare_weixin_text();
		
		Bitmap thumb = null;
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		if(thumb == null){
			Log.i(TAG, "thumb NULL");
		}else{
			Log.i(TAG, thumb.getWidth());
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
		if(msg.thumbData == null){
			Log.i(TAG, "thumbBmp NULL");
		}else{
			Log.i(TAG, msg.thumbData.length/1024);
			Log.i(TAG, thumbBmp.getWidth());
		}
		// The scaled copy is already made, so the decoded source icon can be released.
		thumb.recycle();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		switch (flag) {
		case 0:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 1:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		// The current time in milliseconds serves as this request's transaction label.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		Log.i(TAG, "share2WX");
		wxApi.sendReq(req);
	}
	
	@Override
	protected void onDestroy() {
		recycleBitmap();
		super.onDestroy();
	}
	
	/**
	 * A non-null bitmap means the response held a photo, so its photo data is read without checks.
	 */
	private void showImage(Bitmap bitmap,PhotoRolluserResponse response){
		// A null bitmap with a non-null response means the server returned no photo, so its
		// message is shown. A null response leaves the loading text that shake() set.
		if(bitmap!=null){
			loadImage(bitmap);
			
			this.count_down.setVisibility(View.VISIBLE);
			// Example: expire 10 shows 10 down to 1 over about ten seconds, then the photo is
			// hidden.
			executeTimeTask(response.getData().getPhoto().getExpire(),response.getData().getPhoto().getId());
			this.pointing.setVisibility(View.GONE);
			this.jubao.setVisibility(View.VISIBLE);
			photo_id = response.getData().getPhoto().getId();
			bottom_bar.setVisibility(View.VISIBLE);
			String isFocus = "no"; 
			if("1".equals(this.user.getFollow())){
				isFocus = "yes";
			}
			PB_CY_TOOLS.Chakanzhaopian(this, PB_CY_TOOLS.getGenderCYMyUser(),PB_CY_TOOLS.getGenderCY(this.user.getGender()),isFocus);
			// Sharing is enabled only for non-empty share text. Otherwise the tag is cleared, so
			// onClick never sees an old photo's tag.
			if(response.getData().getPhoto().getShare_weixin_text()!=null && !"".equals(response.getData().getPhoto().getShare_weixin_text())){
				fenxiang.setTag(response.getData().getPhoto());
				setShareButton(true);
			}else{
				fenxiang.setTag(null);
				setShareButton(false);
			}
		}else{
			if(response!=null){
				String remind = response.getData().getMessage();
				if(remind!=null){
					this.pointing.setText(remind);
				}else{
					this.pointing.setText(getString(R.string.only_shake1));
				}
				this.pointing.setVisibility(View.VISIBLE);
			}
		}
		// Runs in both branches, ending the loading state started in shake().
		this.progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Keeps the bitmap in the field so the next setBackgroud, back press or onDestroy can recycle
	 * it. It also switches from the placeholder style (CENTER_INSIDE on light grey) to FIT_CENTER
	 * on black with transparent bars.
	 */
	private void loadImage(Bitmap result) {
		if(result!=null){
			this.bitmap = result;
			this.photo_show.setImageBitmap(this.bitmap);
			this.photo_show.setScaleType(ScaleType.FIT_CENTER);
			this.photo_show.setBackgroundColor(0xFF000000);
			this.top_layout.setBackgroundResource(R.drawable.bar_back_transparent);
			this.bottom_bar.setBackgroundResource(R.drawable.bar_back_transparent);
			
			this.count_down.setVisibility(View.VISIBLE);
		}
	}
	
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ShakeUser.this.gestureDetector.onTouchEvent(event);
			return true;
		}
	};
	
	/**
	 * At most one PhotoTimer runs at a time: every path that starts one first cancels the previous
	 * one.
	 */
	PhotoTimer task1;
	Handler handler = new Handler();
	private void executeTimeTask(int time,int photo_id){
		if(task1!=null){
			task1.cancel();
			task1 = null;
		}
		task1 = new PhotoTimer(time,photo_id);
		task1.start();
		this.count_down.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Records photo_id with UpPhotoShowTime unless the activity is finishing, then restores the
	 * solid bars and the prompt that a photo has expired.
	 */
	private void imageGone(){
		if(!ShakeUser.this.isFinishing()){
			UpPhotoShowTime.getInstance().inserTimeAndPhotoId(photo_id);
		}
		this.count_down.setVisibility(View.GONE);
		this.photo_show.setImageBitmap(null);
		this.photo_show.setVisibility(View.GONE);
		this.top_layout.setBackgroundColor(0xFF2D3132);
		this.bottom_bar.setBackgroundColor(0xFF2D3132);
		
		this.pointing2.setText(R.string.only_shake1);
		this.pointing2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The worker thread only sleeps and posts. The count is printed and decremented inside the
	 * posted Runnable on the main thread, and the loop rechecks it after each one-second sleep.
	 * Example: time 3 shows 3, 2, 1, then the loop ends and posts imageGone.
	 */
	class PhotoTimer extends Thread{
		private int time;
		private int photo_id;
		boolean isCancel = false;
		public PhotoTimer(int time,int photo_id){
			this.time = time;
			this.photo_id = photo_id;
		}
		
		@Override
		public void run() {
			while (time>0 && !isCancel) {
				ShakeUser.this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						count_down.setText(""+time);
						time--;
						if(!ShakeUser.this.isFinishing()){
							UpPhotoShowTime.getInstance().inserTimeAndPhotoId(photo_id);
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// imageGone runs only when the countdown reached zero, not when it was cancelled.
			if(!isCancel && time<1){
				ShakeUser.this.handler.post(new Runnable() {
					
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

		/**
		 * The interrupt wakes the thread from sleep; the caught exception lets the loop recheck
		 * isCancel and exit without waiting out the second.
		 */
		public void cancel(){
			this.isCancel = true;
			this.interrupt();
		}
	}

	/**
	 * A fling to the right does nothing; a fling left by more than 100 pixels fetches a new photo.
	 * A double tap likes the current photo.
	 */
	class OnlyGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// A negative dx means the finger moved left. Example: from x=500 to x=350 gives
			// dx=-150, which is below -100, so shake() runs.
			float dx = e2.getX()-e1.getX();
			float dy = e2.getY()-e1.getY();
			if(dx>0){
				//left->right
			}else if(dx<-100.0f){
				//right->left
				shake();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			//双击，点赞
			Log.i(TAG, "onDoubleTap");
			praise();
			return super.onDoubleTap(e);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i(TAG, "onSingleTapConfirmed");
			if(photo_show.getVisibility() == View.VISIBLE){
			}
			return super.onSingleTapConfirmed(e);
		}
	}
	
	/**
	 * Non-static, so it reads the activity's current photo_id. Only wx_resp 0 is handled; a
	 * missing extra defaults to -1 and does nothing.
	 */
	public class WXRespBroadCastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("wx_resp", -1)) {
			case 0:
				Api.userCharm("share_weixin", ""+photo_id);
				MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
				break;
			}
		}
	}
}
