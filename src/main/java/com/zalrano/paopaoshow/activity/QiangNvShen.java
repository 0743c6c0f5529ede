/*
 * Lets the user place two avatars, their own and one whose URL and user id come from the intent,
 * into the holes of a chosen template, then renders the composite, uploads it and shares it.
 * Thumbnails built from two typed arrays drive clickBreviary, which swaps the template image and
 * moves each avatar and its "suspension" frame to coordinates from HOLE_LOCATION through
 * setToLocation, which also positions the two control handles. Touches on the topmost frame are
 * forwarded to the avatars, and a tap can reorder the children through changeOrder. The finish
 * button snapshots bg_layer into heying, writes it to a file and starts an UploadGroup thread that
 * reports back through handler messages. After an upload succeeds, heying can be shared to WX or
 * QQ.
 */
package com.zalrano.paopaoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.HeyingUploadmetaResponse;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.PhotoUploadbinResponse;
import com.zalrano.paopaoshow.fragment.WoFragment;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.TouchImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QiangNvShen extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
	private static final String TAG = "QiangNvSheng";
	private RelativeLayout bg_layer;
	private ImageView control1;
	private ImageView control2;
	private ImageView qiangnvsh_bg_layer;
	private TypedArray qiangnvshen_list;
	/**
	 * Indexed as [template position][0 = other avatar, 1 = own avatar][0 = x, 1 = y] in dip,
	 * converted with dip2px before use. For example, template 0 puts the other avatar at (58,110)
	 * dip and the own avatar at (218,110). There are six rows, and clickBreviary indexes them by
	 * thumbnail position, so each thumbnail position needs a row.
	 */
	private static float [][][] HOLE_LOCATION ={{{58,110},{218,110}},
		{{212,160},{58,90}},						
		{{220,160},{85,70}},
		{{205,77},{63,70}},
		{{193,100},{80,98}},
		{{153,52},{135,180}}
	};
	private TouchImageView avatar_other,avatar_mine,avatar_other_suspension,avatar_mine_suspension ;
	/**
	 * Both maps are keyed by thumbnail index; clickBreviary uses shadeMap to cover every thumbnail
	 * except the selected one.
	 */
	private Map<Integer, View> imageMap = new HashMap<Integer, View>(); 
	private Map<Integer, View> shadeMap = new HashMap<Integer, View>(); 
	private  TypedArray qiangnvshen_breviary_list = null;
	private int userId ;
	Tencent tencent;
	 IWXAPI wxApi;
	private String otherAvatarUrl;
	private View share_area,wait,finish,horizontal_view;
	/**
	 * Created as a field of the activity, so it is bound to the main thread; UploadGroup's
	 * messages and every runnable posted here run on the UI thread. UPLOAD_OK hides the spinner,
	 * the finish button and the thumbnail strip, and reveals the share area. UPLOAD_FAIL only
	 * hides the spinner and shows a message if one was attached.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_OK:
				wait.setVisibility(View.GONE);
				finish.setVisibility(View.GONE);
				horizontal_view.setVisibility(View.GONE);
				share_area.setVisibility(View.VISIBLE);
				MApplication.getInstance().showMsg((String)msg.obj);
				break;
			case UPLOAD_FAIL:
				wait.setVisibility(View.GONE);
				if(msg.obj!=null){
					MApplication.getInstance().showMsg((String)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private static final int UPLOAD_OK = 1;
	private static final int UPLOAD_FAIL = 2;
	/**
	 * The single upload in flight; upLoaGroup cancels and replaces it.
	 */
	private UploadGroup uploadGroup;
	/**
	 * Composite image made by the finish button; it is read by both share paths and by
	 * UploadGroup, and recycled only under the lock on this activity.
	 */
	private Bitmap heying;
	WXRespBroadCastReceiver wxRespBroadCastReceiver;
	/**
	 * Size of the zoom_rotate handle bitmap, measured once on the first setToLocation call; 0
	 * means not measured yet.
	 */
	private int controlViewWidth = 0,controlViewHight = 0;
	/**
	 * Set by UploadGroup after a successful upload and used as the QQ target URL; it stays null
	 * until then.
	 */
	private String heyingWebUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiangnvshen);
		// The WX API is created and registered here, before share2WX can use it.
		wxApi = WXAPIFactory.createWXAPI(QiangNvShen.this,
				Constants.WX_APPID, true);
		wxApi.registerApp(Constants.WX_APPID);
		ImageManager.getInstance();
		otherAvatarUrl = getIntent().getStringExtra("avatar_url");
		userId  =  getIntent().getIntExtra("user_id", -1);
		// Both typed arrays must exist before initHorizontalScroll runs; onDestroy recycles them.
		qiangnvshen_breviary_list =  getResources().obtainTypedArray(R.array.qiangnvshen_breviary_list);
		qiangnvshen_list = getResources().obtainTypedArray(R.array.qiangnvshen_list);
		// initView must come before the setToLocation calls below, because those calls read the
		// views and the handles it looks up.
		initView();
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		LinearLayout breviary_layer = (LinearLayout) findViewById(R.id.breviary_layer);
		initHorizontalScroll(breviary_layer, this);
		Log.i(TAG, avatar_mine_suspension.getId());
		Log.i(TAG, avatar_mine.getId());
		Log.i(TAG, "");
		Log.i(TAG, avatar_other_suspension.getId());
		Log.i(TAG, avatar_other.getId());
		// The initial placement uses template 0, matching the clickBreviary(0) call at the end of
		// initHorizontalScroll. Each frame and its avatar get the same translation, so they start
		// aligned.
		setToLocation(avatar_other_suspension, CommonUtils.dip2px(this, HOLE_LOCATION[0][0][0]),	CommonUtils.dip2px(this, HOLE_LOCATION[0][0][1]));
		setToLocation(avatar_other, CommonUtils.dip2px(this, HOLE_LOCATION[0][0][0]), CommonUtils.dip2px(this, HOLE_LOCATION[0][0][1]));
		setToLocation(avatar_mine_suspension, CommonUtils.dip2px(this, HOLE_LOCATION[0][1][0]),	CommonUtils.dip2px(this, HOLE_LOCATION[0][1][1]));
		setToLocation(avatar_mine, CommonUtils.dip2px(this, HOLE_LOCATION[0][1][0]), CommonUtils.dip2px(this, HOLE_LOCATION[0][1][1]));
		// Listens for "share_wx_resp" broadcasts; unRegister removes the receiver in both
		// onBackPressed and onDestroy.
		IntentFilter filter = new IntentFilter("share_wx_resp");
		wxRespBroadCastReceiver = new WXRespBroadCastReceiver();
		registerReceiver(wxRespBroadCastReceiver, filter);
	}
	
	
	/**
	 * 定位到控制点控制点
	 * @param view
	 * @param x ex: convert 10dip
	 * @param y ex: convert 10dip
	 */
	private void setToLocation(final TouchImageView view,final  float x,final  float y){
	
		// Replaces the view's matrix with a pure translation, so any earlier scale or rotation is
		// dropped whenever a template is chosen.
		Matrix matrix  = new Matrix();
		matrix.postTranslate(x , y);
		view.setMatrix(matrix);
		// The bitmap is decoded only to read its size, then recycled at once.
		if(controlViewWidth==0){
			Bitmap controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_rotate);
			controlViewWidth = controlBitmap.getWidth();
			controlViewHight = controlBitmap.getHeight();
			controlBitmap.recycle();
		}
		// Centers the handle on the top-right corner of the view's bitmap. For example, with
		// x=100, a 40 px wide handle and a 200 px wide bitmap, cx = 100 - 20 + 200 = 280. This
		// reads getGintama() for every view passed in, so each view needs a bitmap before this is
		// called.
		final int   cx = (int) x -   controlViewWidth / 2 +  view.getGintama().getWidth();
		final int   cy = (int) y -  controlViewHight / 2;
			// Only the two frames own a handle; for the plain avatar views nothing happens beyond
			// the matrix change.
			switch (view.getId()) {
			case R.id.avatar_mine_suspension:
				// Both handles are hidden here; the runnables queued on the handler, including the
				// one for the other frame, make them visible again when they run.
				control1.setVisibility(View.INVISIBLE);
				control2.setVisibility(View.INVISIBLE);
				// A width of 0 means the handle has not been laid out yet, as on the first call
				// from onCreate. In that case the code waits 100 ms before the manual layout, and
				// only this path attaches the handle to the frame with setContolView. Later calls
				// just lay the handle out on the next loop pass.
				if(control1.getWidth()==0){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							control1.setVisibility(View.VISIBLE);
							control1.layout(cx, cy , cx + controlViewWidth, cy + controlViewHight);
							view.setContolView(control1);
						}
					}, 100);
				}else {
					handler.post(new Runnable() {
					
					@Override
					public void run() {
						control1.setVisibility(View.VISIBLE);
						control1.layout(cx, cy , cx + controlViewWidth, cy + controlViewHight);
					}});
				}
				break;
				
			case R.id.avatar_other_suspension:
				if(control2.getWidth()==0){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							control2.setVisibility(View.VISIBLE);
							control2.layout(cx, cy , cx + controlViewWidth, cy + controlViewHight);
							view.setContolView(control2);
						}
					}, 100);
				}else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							control2.setVisibility(View.VISIBLE);
							control2.layout(cx, cy , cx + controlViewWidth, cy + controlViewHight);
						}});
				}
				
				break;
			}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		resumeControlViewPeak();
	}
	
	private void resumeControlViewPeak() {
		// Posted so each handle is re-centered after pending layout work. The center is taken from
		// index 1 of the frame's getPoint() array, and the step is skipped while either coordinate
		// is still 0.
		if(avatar_mine.getGintama()==null){
			
		}else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					float fls[][] = avatar_mine_suspension.getPoint();
					int x = (int) fls[1][0];
					int y = (int) fls[1][1];
					if(x==0||y==0)return;
					// The handle's own width and height give a box centered on (x, y).
					control1.layout(x - control1.getWidth()/2, y  - control1.getHeight()/2, x  + control1.getWidth()/2, y  + control1.getHeight()/2);
				}});
		}
		
		// Same as above, for the other frame and control2.
		if(avatar_other.getGintama()==null){
			
		}else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					float fls[][] = avatar_other_suspension.getPoint();
					int x = (int) fls[1][0];
					int y = (int) fls[1][1];
					if(x==0||y==0)return;
					control2.layout(x - control2.getWidth()/2, y  - control2.getHeight()/2, x  + control2.getWidth()/2, y  + control2.getHeight()/2);
				}});
		}
		
	}
	
	/**
	 * Rebuilds bg_layer's children, where later children draw on top. The selected avatar sits
	 * above the other avatar, and both sit below the template image, so they show only where that
	 * image lets them through. The frames and handles sit above the template, with the selected
	 * ones last. topViewTag then limits touch handling to that frame, and resumeControlViewPeak
	 * puts the handles back, since re-adding children triggers a fresh layout.
	 */
	private void changeOrder(int id){
		switch (id) {
		case R.id.avatar_mine_suspension:
				bg_layer.removeAllViews();
				bg_layer.addView(avatar_other);
				bg_layer.addView(avatar_mine);
				bg_layer.addView(qiangnvsh_bg_layer);
				bg_layer.addView(avatar_other_suspension);
				bg_layer.addView(avatar_mine_suspension);
				bg_layer.addView(control2);
				bg_layer.addView(control1);
				topViewTag = R.id.avatar_mine_suspension;
				resumeControlViewPeak();
			break;
		case R.id.avatar_other_suspension:
				bg_layer.removeAllViews();
				bg_layer.addView(avatar_mine);
				bg_layer.addView(avatar_other);
				bg_layer.addView(qiangnvsh_bg_layer);
				bg_layer.addView(avatar_mine_suspension);
				bg_layer.addView(avatar_other_suspension);
				bg_layer.addView(control1);
				bg_layer.addView(control2);
				topViewTag  = R.id.avatar_other_suspension;
				resumeControlViewPeak();
			break;
		default:
			break;
		}
	}
	
	TouchImageView.TouchImageViewListener avatarFsuspensionListener = new TouchImageView.TouchImageViewListener() {
		// Gesture state shared by both frames, because both are given this same listener instance.
		int  downX = 0,downY = 0;
		boolean isActionDown = true;
		@Override
		public void onTouch(MotionEvent event,View view) {
			int  action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (view.getId()) {
			case R.id.avatar_other_suspension:
			case R.id.avatar_mine_suspension:
				// Events reaching the frame that is not on top are ignored entirely.
				if(topViewTag==view.getId()){				
					switch (action) {
					// A second finger marks the gesture as not a tap.
					case MotionEvent.ACTION_POINTER_DOWN:
						isActionDown = false;
						Log.i("avatar_other_suspension", "  ACTION_POINTER_DOWN   "+isActionDown);
						break;
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getX();
						downY = (int) event.getY();
						isActionDown = true;
						Log.i("avatar_other_suspension", "  ACTION_DOWN  "+isActionDown);
						break;
					case MotionEvent.ACTION_UP:
						int upX = (int) event.getX();
						int upY = (int) event.getY();
						Log.i("avatar_other_suspension", "  ACTION_UP   "+isActionDown);
						// A tap is an up event within 3 px of the down point on both axes, with no
						// second finger in between. If isMargin holds for both frames, clickMargin
						// toggles them. Otherwise the first frame for which isMargin is false is
						// raised, checking the own frame first, so where both frames contain the
						// point the own avatar wins.
						if(Math.abs(upX - downX)<3 && Math.abs(upY - downY)<3 )
							if(isActionDown){
					if(avatar_other_suspension.isMargin(event)&&avatar_mine_suspension.isMargin(event)){
						clickMargin();
												}else if(!avatar_mine_suspension.isMargin(event)){
													Log.i(TAG, "isActionDown    --");
													changeOrder(avatar_mine_suspension.getId());
								
											}else if (!avatar_other_suspension.isMargin(event)) {
								Log.i(TAG, "isActionDown    ++");

								changeOrder(avatar_other_suspension.getId());
							}
							}
						
						break;
					}
					
					// The avatar under the touched frame always gets the event. Down and
					// pointer-down events for which the touched frame's isMargin is false stop
					// here; every other event is also passed to the other frame and its avatar.
					if (view.getId() == R.id.avatar_other_suspension) {
						avatar_other.onTouchEvent(event);
						if (!avatar_other_suspension.isMargin(event) && (action == MotionEvent.ACTION_DOWN|| action == MotionEvent.ACTION_POINTER_DOWN))
							return;
						avatar_mine_suspension.onTouchEvent(event);
						avatar_mine.onTouchEvent(event);
					} else if (view.getId() == R.id.avatar_mine_suspension) {
						avatar_mine.onTouchEvent(event);
						if (!avatar_mine_suspension.isMargin(event)&& (action == MotionEvent.ACTION_DOWN|| action == MotionEvent.ACTION_POINTER_DOWN))
							return;
						avatar_other_suspension.onTouchEvent(event);
						avatar_other.onTouchEvent(event);
					}
				}
				break;
			}
		}
		
		@Override
		public void sigle(Matrix matrix, View view) {
			switch (view.getId()) {
			case R.id.avatar_mine_suspension:
				avatar_mine.setMatrix(matrix);
				break;
			case R.id.avatar_other_suspension:
				avatar_other.setMatrix(matrix);
				break;
			}
		}
	};
	
	
	private void clickMargin(){
		// Toggles only while the thumbnail strip is visible, that is, until an upload succeeds and
		// UPLOAD_OK hides it. The own frame's visibility decides the new state for both frames and
		// both handles.
		if(horizontal_view.getVisibility()==View.VISIBLE)
			if(avatar_mine_suspension.getVisibility()==View.VISIBLE){
				avatar_mine_suspension.setVisibility(View.INVISIBLE);
				avatar_other_suspension.setVisibility(View.INVISIBLE);
				control1.setVisibility(View.INVISIBLE);
				control2.setVisibility(View.INVISIBLE);
			}else{
				avatar_mine_suspension.setVisibility(View.VISIBLE);
				avatar_other_suspension.setVisibility(View.VISIBLE);
				control1.setVisibility(View.VISIBLE);
				control2.setVisibility(View.VISIBLE);
			}
	}
	
	//当前顶层的view
	private int topViewTag = R.id.avatar_other_suspension;
	private void initView(){
		control1 = (ImageView) findViewById(R.id.control1);
		control2 = (ImageView) findViewById(R.id.control2);
		// Touches on the handles go to this activity's onTouch, which passes them to
		// singleControl.
		control1.setOnTouchListener(this);
		control2.setOnTouchListener(this);
		bg_layer = (RelativeLayout) findViewById(R.id.bg_layer);
		qiangnvsh_bg_layer  =(ImageView) findViewById(R.id.qiangnvsh_bg_layer);
		qiangnvsh_bg_layer.setOnClickListener(this);
		// The template and all four touch views get the same height, taken from
		// UIUtil.getDisplay()[0], so their coordinate spaces match.
		qiangnvsh_bg_layer.getLayoutParams().height = UIUtil.getDisplay(this)[0];
		UIUtil.getHeadButtons(this, getString(R.string.qiangnvshen), false, true, false, false)[0].setOnClickListener(this);
		avatar_other = (TouchImageView) findViewById(R.id.avatar_other);
		avatar_other_suspension = (TouchImageView) findViewById(R.id.avatar_other_suspension);
		avatar_mine = (TouchImageView) findViewById(R.id.avatar_mine);
		avatar_mine_suspension = (TouchImageView) findViewById(R.id.avatar_mine_suspension);
		// Placeholder bitmaps are set before the downloads start, so getGintama() is non-null when
		// setToLocation reads its width during onCreate.
		avatar_mine.setGintama(BitmapFactory.decodeResource(getResources(), R.drawable.placehold_avatar));
		avatar_other.setGintama(BitmapFactory.decodeResource(getResources(), R.drawable.placehold_avatar));
		// imageListener is stored on both avatars under R.id.image_finish; its onImageReady swaps
		// in a scaled copy of the cached avatar.
		avatar_mine.setTag(R.id.image_finish,imageListener);
		avatar_other.setTag(R.id.image_finish,imageListener);
		ImageManager.getInstance().download(MApplication.getInstance().getMyUser().getAvatar(), avatar_mine);
		ImageManager.getInstance().download(otherAvatarUrl, avatar_other);
		
		// Each frame shows the kuang drawable, is linked to its avatar through setTargetView and
		// reports to the shared listener.
		avatar_other_suspension.setGintama(BitmapFactory.decodeResource(getResources(), R.drawable.kuang));
		avatar_mine_suspension.setGintama(BitmapFactory.decodeResource(getResources(), R.drawable.kuang));
		avatar_other_suspension.setTargetView(avatar_other);
		avatar_mine_suspension.setTargetView(avatar_mine);
		avatar_other_suspension.setImageViewListener(avatarFsuspensionListener);
		avatar_mine_suspension.setImageViewListener(avatarFsuspensionListener);
		
		avatar_other.getLayoutParams().height = UIUtil.getDisplay(this)[0];
		avatar_other_suspension.getLayoutParams().height = UIUtil.getDisplay(this)[0];
		avatar_mine.getLayoutParams().height = UIUtil.getDisplay(this)[0];
		avatar_mine_suspension.getLayoutParams().height = UIUtil.getDisplay(this)[0];
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		share_area = findViewById(R.id.share_area);
		wait = findViewById(R.id.wait);
		horizontal_view  = findViewById(R.id.horizontal_view);
		finish  = findViewById(R.id.finish);
		finish.setOnClickListener(this);
		
	}
	
	private void initHorizontalScroll(LinearLayout linearLayout, Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Adds one inflated item per thumbnail and stores its index under tag_1 for
		// breviaryClickListener. getResourceId falls back to 1 when an entry has no resource.
		for (int i = 0; i < qiangnvshen_breviary_list.length(); i++) {
			View view = mInflater.inflate(R.layout.breviary_item, linearLayout, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.breviary_image);
			imageView.setTag(R.id.tag_1, i);
			imageView.setOnClickListener(breviaryClickListener);
			imageView.setImageResource(qiangnvshen_breviary_list.getResourceId(i, 1));
			Log.i(TAG, "R.drawable.qiangnvshen_small_4 : " + R.drawable.qiangnvshen_small_4);
			Log.i(TAG, i + " : " + qiangnvshen_breviary_list.getResourceId(i, 1));
			TextView textView = (TextView) view.findViewById(R.id.shade);
			imageMap.put(i, imageView);
			shadeMap.put(i, textView);
			linearLayout.addView(view);
		}
		// Selects template 0 once all thumbnails exist, because clickBreviary loops over every
		// shade.
		clickBreviary(0,context);
	}

	private View.OnClickListener breviaryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag(R.id.tag_1);
			QiangNvShen.this.clickBreviary(tag, v.getContext());
		}
	};
	
	/**
	 * First covers every thumbnail, then uncovers the chosen one, swaps the template image and
	 * moves all four views. For example, position 2 puts the other avatar at dip2px(220),
	 * dip2px(160) and the own avatar at dip2px(85), dip2px(70).
	 */
	private void clickBreviary(int position, Context context){
		for (int i = 0; i < qiangnvshen_breviary_list.length(); i++) {
			shadeMap.get(i).setVisibility(View.VISIBLE);
		}
		Log.i(TAG, "position " + position);
		shadeMap.get(position).setVisibility(View.GONE);
		qiangnvsh_bg_layer.setImageResource(qiangnvshen_list.getResourceId(position, 1));
		setToLocation(avatar_other_suspension, CommonUtils.dip2px(context, HOLE_LOCATION[position][0][0]), CommonUtils.dip2px(context, HOLE_LOCATION[position][0][1]));
		setToLocation(avatar_other, CommonUtils.dip2px(context, HOLE_LOCATION[position][0][0]), CommonUtils.dip2px(context, HOLE_LOCATION[position][0][1]));
		setToLocation(avatar_mine_suspension, CommonUtils.dip2px(context, HOLE_LOCATION[position][1][0]), CommonUtils.dip2px(context, HOLE_LOCATION[position][1][1]));
		setToLocation(avatar_mine, CommonUtils.dip2px(context, HOLE_LOCATION[position][1][0]), CommonUtils.dip2px(context, HOLE_LOCATION[position][1][1]));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.share_weixin:
			Log.i(TAG, "HEYING  WEIXIN");
			
			// Both share buttons act only when heying exists and is not recycled, that is, after
			// finish has produced it.
			if (heying != null&&!heying.isRecycled()) {
				share2WX(heying);
			}
			
			break;
		case R.id.qiangnvsh_bg_layer:
			clickMargin();
			break;
		case R.id.finish:
			// Frames and handles are hidden before the snapshot so they are not drawn into the
			// composite. The previous composite is recycled first, and the new one is written to
			// the share folder as "heying".
			avatar_other_suspension.setVisibility(View.GONE);
			avatar_mine_suspension.setVisibility(View.GONE);
			control1.setVisibility(View.GONE);
			control2.setVisibility(View.GONE);
			recycledHeying();
			heying = ImageUtil.convertViewToBitmap(bg_layer);
			try {
				upLoaGroup(FileUtil.bitmapToFile(QiangNvShen.this, heying, file.getPath()+"/heying"));
			} catch (IOException e) {
				e.printStackTrace();
				// If the file cannot be written, the frames and handles come back so editing can
				// go on.
				MApplication.getInstance().showMsg(getString(R.string.no_permission_access));
				avatar_other_suspension.setVisibility(View.VISIBLE);
				avatar_mine_suspension.setVisibility(View.VISIBLE);
				control1.setVisibility(View.VISIBLE);
				control2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.share_qq:
			if (heying != null&&!heying.isRecycled()) {
				bitmap2Path(heying, v.getId());
			}
			break;
		}
	}
	
	
	private void recycledHeying() {
		// Locks the same monitor that UploadGroup holds while encoding heying, so the bitmap
		// cannot be recycled in the middle of that write.
		synchronized (this) {
			if(heying !=null&&!heying.isRecycled()){
				heying.recycle();
				heying = null;
			}
		}
	}
	String path = null;
	/**
	 * Share folder on external storage that holds "heying" and the fenxiang_ files; onDestroy
	 * deletes it recursively.
	 */
	File file = new File(Environment.getExternalStorageDirectory().toString()+"/PaoPaoShow/fenxiang/");
	/**
	 * 把Bitmap保存为文件，再分享到QQ
	 * @param bitmap
	 * @param view_id
	 */
	private void bitmap2Path(Bitmap bitmap,int view_id){
		String filePath = null;
		// The current time in milliseconds makes each QQ share file name distinct; the name is
		// also kept in the path field.
		path =file.getPath()+"/fenxiang_"+System.currentTimeMillis()+".jpg";
		
		Log.i(TAG, "QQ : "+path);
		try {
			File f = FileUtil.bitmapToFile(this, bitmap, path);
			// Shares only when the file exists; an IOException is only printed.
			if(f==null||!f.exists()){	
				Log.i(TAG, "失败");
				return ;
			}else{
			Log.i(TAG, filePath);
			share2QQ(path,heyingWebUrl);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver, deletes the share folder, recycles heying and releases both
		// typed arrays before calling super.
		Log.i(TAG, "onDestroy");
		unRegister();
			try {
				FileUtil.deleteFolderFile(file, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		recycledHeying();
		qiangnvshen_breviary_list.recycle();
		qiangnvshen_list.recycle();
		super.onDestroy();
	}
	
	private void unRegister() {
		// This can run twice (from onBackPressed and then onDestroy); a second unregisterReceiver
		// throws IllegalArgumentException, which the catch absorbs.
		try {
			if(wxRespBroadCastReceiver!=null)
				unregisterReceiver(wxRespBroadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享到QQ
	 * @param imagePath
	 * @param url
	 */
	private void share2QQ(String imagePath,String url) {
		// Builds the Bundle passed to Tencent.shareToQzone. The summary is the share text with the
		// web URL appended, which stays null until an upload has succeeded, and the image is the
		// local file path.
		Log.i(TAG, "QQ : "+imagePath);
	       Bundle params = new Bundle();
	       params.putInt("req_type",  1);
	       params.putString("title",  getString(R.string.share_heying_title));
	       params.putString("summary",getString(R.string.share_heying_content)+url);
	       params.putString("targetUrl", url);
	       ArrayList<String> imageUrls = new ArrayList<String>();
	       imageUrls.add(imagePath);
	       params.putStringArrayList("imageUrl",imageUrls);
	       doShareToQzone(params);
	}
	
	/**
	 * 分享到微信
	 */
	private void share2WX(Bitmap bitmap) {
		// 初始化一个WXImageObject对象
		WXImageObject imageObject = new WXImageObject(bitmap);
		
		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(imageObject);
		// Shares the full composite to the timeline scene with a 100x100 thumbnail. The result
		// comes back as a "share_wx_resp" broadcast that WXRespBroadCastReceiver handles.
		msg.title = getString(R.string.share_heying_title);
		msg.description = getString(R.string.share_heying_content);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100,100, true);
		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// The current time serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	private void doShareToQzone(final Bundle params) {
		final QiangNvShen shen = this;
		// The Qzone share is started on a new thread. On completion it reports the share through
		// Api.heyingShare and shows a confirmation.
		new Thread(new Runnable() {
            public void run() {
           tencent.shareToQzone(shen, params, new IUiListener() {
               @Override
               public void onCancel() {
            	   Log.i(TAG, "onCancel: ");
               }
               @Override
               public void onError(UiError e) {
            	   Log.i(TAG, e.errorMessage);
               }
               @Override
               public void onComplete(Object response) {
            	   Log.i(TAG, "onComplete: " + response.toString());
            	   Api.heyingShare("heying_qq");
            	   MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
               }
           });
            } 
       }).start();
	}
	
	/**
	 * Upload in two steps. First the image file is sent with cmd photo_uploadbin; objs[0] holds
	 * the JSON reply and objs[1] a BitmapFactory.Options carrying the image size. Then
	 * Api.heyingUpLoad registers the uploaded file name, user id, width and height. isCancel is
	 * checked after each step, so a replaced upload posts nothing.
	 */
	private class UploadGroup extends Thread {
		private File f;
		/**
		 * Set from the UI thread by upLoaGroup.
		 */
		private boolean isCancel = false;

		public UploadGroup(File f) {
			this.f = f;
		}
		@Override
		public void run() {
			BaseRequest baseRequest = new BaseRequest();
			baseRequest.setCmd("photo_uploadbin");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("json", JsonUtls.BeanToJson(baseRequest));
			try {
				Object[] objs = HttpUtils.communication(null, map, f, "photo");
				Log.i(TAG, (String) objs[0]);
				if(objs!=null&&objs[0]!=null){
					String resp = (String)objs[0];
					PhotoUploadbinResponse photoUploadbinResponse = JsonUtls.JsonToObject(resp, PhotoUploadbinResponse.class);
					if(!isCancel){
						Message msg = new Message();
							// Any rsp other than "1" from the binary upload sends UPLOAD_FAIL with
							// no message.
							if("1".equals(photoUploadbinResponse.getRsp())){
								BitmapFactory.Options option = (BitmapFactory.Options) objs[1];
								HeyingUploadmetaResponse heyingUploadmetaResponse = Api.heyingUpLoad(userId, photoUploadbinResponse.getData().getFilename(),option.outWidth, option.outHeight);
								if(!isCancel){
									if("1".equals(heyingUploadmetaResponse.getRsp())){
										String bg_url = heyingUploadmetaResponse.getData().getBg_heying();
										 // A missing URL, or one of 4 characters or fewer, counts
										 // as failure, and the server's message is forwarded when
										 // data exists.
										 if(bg_url==null || bg_url.length() <= 4) {
											 msg.what = UPLOAD_FAIL;
											 if(heyingUploadmetaResponse.getData()!=null)
												 msg.obj =heyingUploadmetaResponse.getData().getMessage();
										 }else{
											 Log.i(TAG, "bg_url : "+bg_url);
											// On success the composite is cached as webp under
											// bg_url, while holding the lock that recycledHeying
											// also uses.
											synchronized (QiangNvShen.this) {
												if(heying!=null&&!heying.isRecycled())
													ImageManager.getInstance().write2File(bg_url,FileUtil.rgbToWebp(heying));
											}
											//修改用户信息中的背景字段
											LoginResponse loginResponse = ISS.getUserFromFile();
											// The saved user record gets the new background so
											// other screens can read it; heyingWebUrl is stored
											// for QQ sharing.
											loginResponse.getData().getUser().setBg(heyingUploadmetaResponse.getData().getBg_heying());
											ISS.saveUserDate(QiangNvShen.this, loginResponse);
											heyingWebUrl = heyingUploadmetaResponse.getData().getWeb_bg_heying();
											msg.what  = UPLOAD_OK;
											msg.obj = heyingUploadmetaResponse.getData().getMessage();
										 }
										 Log.i(TAG, JsonUtls.BeanToJson(heyingUploadmetaResponse));
										
									}else{
										msg.what = UPLOAD_FAIL;
										 if(heyingUploadmetaResponse.getData()!=null)
											 msg.obj =heyingUploadmetaResponse.getData().getMessage();
									}
									// Exactly one message is sent for the result of the second
									// step.
									handler.sendMessage(msg);
								}
							}else{
								if (!isCancel) {
									msg.what = UPLOAD_FAIL;
									handler.sendMessage(msg);
								}
							}
					}
					
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (!isCancel) {
					// Network errors are reported with the net_err text.
					handler.sendMessage(handler.obtainMessage(UPLOAD_FAIL, getString(R.string.net_err)));
				}
			}
		}
	}

	private void upLoaGroup(File f) {
		// Shows the spinner and cancels any earlier upload by flag and interrupt, so only the
		// newest thread reports.
		wait.setVisibility(View.VISIBLE);
		if (uploadGroup != null) {
			uploadGroup.isCancel = true;
			uploadGroup.interrupt();
			uploadGroup = null;
		}
		uploadGroup = new UploadGroup(f);
		uploadGroup.start();
	}
	
	private ImageManager.ImageListener imageListener =  new ImageManager.ImageListener() {
		
		@Override
		public void onImageReady(String url, int status, int height, int width) {
			// Scales the cached avatar by density / 2. For example, density 3 gives 1.5x, and
			// density 2 leaves it unchanged. The other user's URL is checked before the own URL.
			DisplayMetrics metric = new DisplayMetrics();
			QiangNvShen.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			Matrix mat = new Matrix();
			Log.i(TAG, "metric.density "+metric.density);
			mat.setScale(metric.density/2f, metric.density/2f);
			String myUrl = MApplication.getInstance().getMyUser().getAvatar();
			if(otherAvatarUrl.equals(url)){
				Bitmap bm = ImageManager.getInstance().getBitmapFromCache(url);
				Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), mat, true);
				avatar_other.setGintama(newbm);
			}else if(myUrl.equals(url)){
				Bitmap bm = ImageManager.getInstance().getBitmapFromCache(url);
				Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), mat, true);
				avatar_mine.setGintama(newbm);
			}
		}
		
		@Override
		public void onImageReady(String url, int status) {
			
		}
	};
	
	@Override
	public void onBackPressed() {
		// If an upload has finished (the share area is showing), opens NewMainPage on the
		// WoFragment tab before closing.
		unRegister();
		if(share_area!=null&&share_area.getVisibility()==View.VISIBLE){
			Intent intent = new Intent(this, NewMainPage.class);
			intent.putExtra("tab_tag", WoFragment.class.getName());
			UIUtil.startActivityForAnim(this,intent);
		}
		super.onBackPressed();
	}


	public class WXRespBroadCastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 0 is the only code treated as success; a missing extra reads as -1 and is ignored.
			int wxRespErrCode = intent.getIntExtra("wx_resp", -1);
			switch (wxRespErrCode) {
			case 0:
				Api.heyingShare("heying_weixin_group");
				MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Each handle drives its own frame's singleControl.
		switch (view.getId()) {
		case R.id.control1:
			avatar_mine_suspension.singleControl(event);
			break;
		case R.id.control2:
			avatar_other_suspension.singleControl(event);
			break;

		}
		
		// Returning true consumes the down event, so the following move and up events keep
		// arriving at this listener.
		return true;
	}
}
