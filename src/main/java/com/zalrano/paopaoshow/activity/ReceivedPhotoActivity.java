/*
 * Shows a swipeable pager of received photos in one flat list built from the application's photo
 * groups, and lets the user like, comment on, report or share the photo on screen, or open its
 * owner's page. onCreate flattens the groups into receivedPhotoItem and builds a parallel
 * TimeAndState list in MApplication, so the same index finds a photo and its expiry. The
 * page-change listener keeps position, photo, photo_id, the title and the like and share buttons
 * in step with the visible page. The click handlers, the double-tap callback and the share-result
 * receiver all read that shared state. Likes are recorded per page index in map, so each page can
 * be liked once while the screen is open.
 */
package com.zalrano.paopaoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.ReceivedPhotoShowAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.TimeAndState;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.uiinterface.TimePhotoActionListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.utils.UpPhotoShowTime;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

//点赞的人界面
public class ReceivedPhotoActivity extends PPSBaseFragmentActivity implements
		View.OnClickListener, TimePhotoActionListener {

	private static final String TAG = "ReceivedPhotoActivity";
	private static final long serialVersionUID = 1L;

	/**
	 * Holds every photo of every group in one list, in group order; pager indexes, map keys and
	 * time-list indexes all refer to this list.
	 */
	private ReceivedPhotoItem receivedPhotoItem;
	private ViewPager pager;

	/**
	 * Number of photos in the pager, set in onCreate; next_photo only moves forward while position
	 * is below length - 1.
	 */
	int length = 1;
	
	private ImageView next_photo;
	/**
	 * Photo id
	 */
	int photo_id = 0;
	/**
	 * Index of the page on screen, updated by onPageSelected and read by the like, next and
	 * profile handlers.
	 */
	int position;
	private TextView fenxiang,nickName;
	private ImageView jubao;
	private TextView dianzan;
	/**
	 * Maps a page index to its like state; this class only ever stores 1, which means the page was
	 * liked and the like button stays disabled.
	 */
	private Map<Integer, Integer> map;
	private View top_layout, bottom_bar;
	private ImageView like_animl;
	View fenxiang_weixin_tishi;
	IWXAPI wxApi;
	
	private TextView pinglun;
	
	
	/**
	 *  记录衣服泡泡被点中的泡泡位置
	 */
	int start_show_index = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.received_photo_activity);
		map = new HashMap<Integer, Integer>();
		pager = (ViewPager) findViewById(R.id.photo_viewpager);
		nickName = (TextView) findViewById(R.id.title);
		int list_index = this.getIntent().getIntExtra("list_index", 0);
		
		
		receivedPhotoItem = new ReceivedPhotoItem();
		
		wxApi=  WXAPIFactory.createWXAPI(this, Constants.WX_APPID,true);
		wxApi.registerApp(Constants.WX_APPID);
		like_animl = (ImageView) findViewById(R.id.like_animl);
		Log.i(TAG, list_index);

		// Starts a fresh expiry list, which the loop below fills one entry per photo in the same
		// order as receivedPhotoItem's list.
		MApplication.getInstance().setTimeList(
				new Vector<TimeAndState>());
		
		fenxiang_weixin_tishi=findViewById(R.id.fenxiang_weixin_tishi);
		findViewById(R.id.quxiao).setOnClickListener(this);
		
		findViewById(R.id.fenxiang_wx_haoyou).setOnClickListener(this);
		
		findViewById(R.id.fenxiang_wx_pyq).setOnClickListener(this);
		
		if (MApplication.getInstance().getPhotoList() != null){
			//通过点击的序号position检索出此泡泡是第几个被点击
			for (int i = 0; i < MApplication.getInstance().getPhotoList().size(); i++) {
					// When the loop reaches the clicked group, the flat list holds only the
					// earlier groups' photos, so size + 1 is one past them. For example, with
					// groups of 3 and 2 photos and list_index 1, start_show_index becomes 4 and
					// the pager opens on index 3, the first photo of the second group.
					if (i==list_index){
					//再通过往以下列表添加泡泡的方式来记录泡泡是第几个被点  start_show_index减1为点击泡泡的长度值
						if (receivedPhotoItem.getList()!=null&&receivedPhotoItem.getList().size()!=0){
							start_show_index = receivedPhotoItem.getList().size()+1;
							Log.i(TAG,start_show_index+"---");
						} else {
							start_show_index = 1;
						}
					}
				ReceivedPhotoItem dp = MApplication.getInstance().getPhotoList().get(i);
				// Each photo takes its group's autoPick as its type, and its group index as its
				// index, before it is added, so the pager can tell groups apart in the flat list.
				for (PhotoGoodCommentItem.Photo p : dp.getList()) {
					if (dp.getAutoPick() == 1) {
						p.setType(1);
					} else if (dp.getAutoPick() == 0) {
						p.setType(0);
					}
					p.setIndex(i);
					receivedPhotoItem.getList().add(p);
					TimeAndState timeState = new TimeAndState(p.getExpire());
					MApplication.getInstance().getTimeList().add(timeState);
				}
			}
		}
		// With no photos the screen closes at once, and none of the views below get listeners.
		if (receivedPhotoItem == null || receivedPhotoItem.getList() == null
				|| receivedPhotoItem.getList().size() <= 0) {
			onBackPressed();
		} else {
			Log.i(TAG, "-=-");
			pager.setAdapter(new ReceivedPhotoShowAdapter(this
					.getSupportFragmentManager(), receivedPhotoItem,this));
			pager.setOnPageChangeListener(changeListener);
			length = receivedPhotoItem.getList().size();
			findViewById(R.id.back).setOnClickListener(this);
			photo_id = receivedPhotoItem.getList().get(0).getId();
			dianzan = (TextView) findViewById(R.id.dianzan);
			
			dianzan.setTag("10");
			dianzan.setOnClickListener(this);
			top_layout = findViewById(R.id.top_layout);
			bottom_bar = findViewById(R.id.bottom_bar);
			
			pinglun= (TextView) findViewById(R.id.pinglun);
			pinglun.setOnClickListener(this);
			findViewById(R.id.zhuye).setOnClickListener(this);
			
			fenxiang = (TextView) findViewById(R.id.fenxiang);
			fenxiang.setOnClickListener(this);
			setShareButton(false);
			
			next_photo = (ImageView) findViewById(R.id.next_photo);
			next_photo.setOnClickListener(this);
			jubao= (ImageView) findViewById(R.id.jubao);
			jubao.setOnClickListener(this);

			// position is still 0 at this point, so the initial photo, title and share state come
			// from the first photo in the flat list.
			photo = receivedPhotoItem.getList().get(position);
			nickName.setText(photo
					.getUser().getNickname());
			// Subtracting 1 turns the 1-based start_show_index into the zero-based pager index.
			pager.setCurrentItem(start_show_index-1);	//设置当前显示的泡泡页
			if (photo.getShare_weixin_text()!=null&&!"".equals(photo.getShare_weixin_text())){
				setShareButton(true);
			}else {
				setShareButton(false);
			}
		}
	
	}

	PhotoGoodCommentItem.Photo photo ;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
		// Both share targets pass a scene code to share2WX (1 for timeline, 0 for a chat), hide
		// the share panel and report the share to the server.
		case R.id.fenxiang_wx_pyq:
			share2WX(photo, 1);
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			Api.userCharm("share_weixin", photo.getId()+"");
			break;
		case R.id.fenxiang_wx_haoyou:
			share2WX(photo, 0);
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			Api.userCharm("share_weixin", photo.getId() + "");
			break;
		case R.id.quxiao:
			fenxiang_weixin_tishi.setVisibility(View.GONE);
			break;
		case R.id.jubao:
			showMenu();
			
			break;
		case R.id.dianzan:
			// The map check stops a second vote for the same page. The button path also bumps the
			// stored praise count, which the double-tap path does not.
			if (!map.containsKey(position)) {
				setPraise();
				ApplicationSettings.setPraiseNum();
				Api.photoVotefans(true, photo_id, null);
				praiseAnimation();
				map.put(position, 1);
			}
			break;
		case R.id.pinglun:
			Intent intent = new Intent(this, PhotoComment.class);
			
			intent.putExtra("photo_id", photo_id);
			intent.putExtra("source", "fans");
			intent.putExtra("isFans", true);
			
			UIUtil.startActivityForAnim(this,intent);
			break;
		case R.id.fenxiang:
			
			fenxiang_weixin_tishi.setVisibility(View.VISIBLE);
			break;
		// Moves forward one page and does nothing on the last page.
		case R.id.next_photo:
			if (position < length - 1) {
				pager.setCurrentItem(position + 1);
			}
			break;
		case R.id.zhuye:
			UIUtil.startToOtherMainPage( this,receivedPhotoItem.getList().get(position).getUser(),null,null);
			// Turns off share tracking while the profile page is open; onResume turns it back on
			// on return.
			setShareTag(false);
			break;
		}
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Log.i("position3", position);
		
			photo = receivedPhotoItem.getList().get(
					position);
			if (photo != null) {
				photo_id = photo.getId();
				
				if (photo.getShare_weixin_text()!=null&&!"".equals(photo.getShare_weixin_text())){
					setShareButton(true);
				}else {
					setShareButton(false);
				}
				ReceivedPhotoActivity.this.position = position;
			
				// A page with no map entry shows the normal like button and a page with 1 shows it
				// as already liked. Any other value except 2 shows it normally, and 2 leaves the
				// button as it was.
				if (map.get(position) == null) {
					setOriginal();
				} else if (map.get(position) == 1) {
					setPraise();
				} else if (map.get(position) != 2) {
					setOriginal();
				}
				nickName.setText(receivedPhotoItem.getList().get(position).getUser()
						.getNickname());
				// Reads the expiry stored for this index in the parallel time list. A value above
				// 0 gives the bars the transparent background, and anything else gives them the
				// solid color.
				int time = MApplication.getInstance().getTimeList().get(position).getExpire();
				if (time>0){
					photoImageViewShow();
				}else{
					photoImageViewGone();
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
	/**
	 * Set by setShareTag. The share-result receiver only counts a successful share while this is
	 * true.
	 */
	private boolean canShare = false;
	
	/**
	 * Enables or greys out the share button by changing its clickability, text color and left
	 * icon. Callers pass true only when the photo has non-empty share text.
	 */
	private void setShareButton(boolean canShare) {
		if(canShare) {
			fenxiang.setClickable(true);
			fenxiang.setTextColor(0xccffffff);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.fenxiang, UIUtil.TextDrawbaleOrientation.LEFT);
		} else {
			fenxiang.setClickable(false);
			fenxiang.setTextColor(0xFF717272);
			UIUtil.setTextDrawbale(fenxiang, R.drawable.un_fenxiang, UIUtil.TextDrawbaleOrientation.LEFT);
		}
		
		
		
	}

	/**
	 * Sends a web-page message to WeChat with the photo's share text as title, its share URL as
	 * target and the launcher icon scaled to 100x100 as thumbnail. If WeChat is missing, a message
	 * is shown but the request is still built and sent.
	 */
	private void share2WX(PhotoGoodCommentItem.Photo photo,int type) {
		//微信分享为无碍继续分享
		if (photo!=null&&photo.getShare_weixin_text()!=null&&!"".equals(photo.getShare_weixin_text())){
			if (!wxApi.isWXAppInstalled()){
				MApplication.getInstance().showMsg(getString(R.string.meiyou_weixin));
			}
			
			WXWebpageObject object=new WXWebpageObject(photo.getShare_weixin_show_url());
			WXMediaMessage msg=new WXMediaMessage(object);
			msg.title=photo.getShare_weixin_text();
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			if (thumb==null){
				Log.i(TAG, "thumb NULL");
			}else{
				Log.i(TAG, thumb.getWidth());
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
			msg.thumbData=ImageUtil.bmpToByteArray(thumbBmp, true);
			if (msg.thumbData==null) {
				Log.i(TAG, "thumbBmp NULL");
			}else {
				Log.i(TAG, msg.thumbData.length/1024);
				Log.i(TAG, thumbBmp.getWidth());
			}
			thumb.recycle();
			SendMessageToWX.Req req=new SendMessageToWX.Req();
			// Type 0 sends to a chat and 1 to the timeline; any other value leaves the request's
			// default scene.
			switch (type) {
			case 0:
				req.scene=SendMessageToWX.Req.WXSceneSession;
				break;
			case 1:
				req.scene=SendMessageToWX.Req.WXSceneTimeline;
				break;

			default:
				break;
			}
			
			// The current time in milliseconds gives each request its own transaction id.
			req.transaction=String.valueOf(System.currentTimeMillis());
			req.message=msg;
			Log.i(TAG, "share2WX");
			wxApi.sendReq(req);
		} else {
			Log.i(TAG, "photoResponse is null");
		}
	}

	@Override
	public void onDoubleTapVote(){
				if (!map.containsKey(position)) {
					setPraise();

					praiseAnimation();
					Api.photoVotefans(true, photo_id, null);

					map.put(position, 1);
				}
	 }
	/**
	 * Shows a one-item dialog. Choosing item 0 reports the current photo_id and shows a
	 * confirmation toast right away, without waiting for the server.
	 */
	private void showMenu() {
		UIUtil.getItemDialog(
				this,
				null,
				new String[] {
					getString(R.string.is_report_photo)
						}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Api.photoReport(photo_id+"");
							MApplication.getInstance().showMsg(getString(R.string.report_photo_ok_remind));
							break;
						}
					}
				}
			).show();;
		
	}

	@Override
	public synchronized  int getPagerPosition(){
		// Pages use this to learn which index is on screen. It returns -1 once the activity is
		// finishing.
		return isFinishing()?-1:position;
	}
	private void setPraise() {
		// Resets clickability, text and icon first, then overrides the text and icon and disables
		// the button so a liked page cannot be liked again.
		setOriginal();
		UIUtil.setTextDrawbale(dianzan, R.drawable.yizan, UIUtil.TextDrawbaleOrientation.LEFT);
		dianzan.setText(R.string.yizan);
		dianzan.setClickable(false);
	}

	private void setOriginal() {
		dianzan.setClickable(true);
		dianzan.setText(R.string.dianzan);
		UIUtil.setTextDrawbale(dianzan, R.drawable.dianzan, UIUtil.TextDrawbaleOrientation.LEFT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// On leaving, the recorded photo show times are posted and the image files the screen used
		// are deleted.
		UpPhotoShowTime.getInstance().post();
		ImageUtil.delBitmapFileForDie();
	}

	private void praiseAnimation() {
		// The heart view is shown for the length of the praise animation and hidden again when the
		// animation ends.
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

	/**
	 * 结束显示框
	 */
	@Override
	public void photoImageViewGone() {
		top_layout.setBackgroundColor(-13815502);
		bottom_bar.setBackgroundColor(-13815502);
	}
	@Override
	public void photoImageViewShow() {
		top_layout
				.setBackgroundResource(R.drawable.bar_back_transparent);
		bottom_bar
				.setBackgroundResource(R.drawable.bar_back_transparent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables share tracking each time the screen returns to the foreground, undoing the
		// false set when the profile page was opened.
		setShareTag(true);
		 IntentFilter filter = new IntentFilter("share_wx_resp");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void setShareTag(boolean canShare) {
		this.canShare = canShare;
		Log.i(TAG, "canShare : " + canShare);
	}
	
	/**
	 * Handles the WeChat share result broadcast. An error code of 0 counts as success and, while
	 * canShare is true, reports the share and shows a toast. A missing extra reads as -1, and -1,
	 * -2 and other codes do nothing.
	 */
	public class WXRespBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int wxRespErrCode = intent.getIntExtra("wx_resp", -1);
			switch (wxRespErrCode) {
			case 0:
				if (canShare) {
					//微信分享事件跟踪
					Api.userCharm("share_weixin", photo_id + "");
					MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
				}
				break;
			case -2:
				break;
			default:
				break;
			}
		}
	}
	
}
