/*
 * Pages through randomly picked photos in a ViewPager and offers like, comment, profile, report
 * and next actions for the photo on screen. Photos must be supplied through setList, and
 * optionally a start page through setPosition, before the view is built, because onCreateView
 * reads list and position to set up the time list, the adapter and the first page. Moving to the
 * page after the last photo broadcasts SuijiFragment.LOAD_MORE_PHOTO. The reply arrives as a
 * "more_photo" broadcast carrying the new photos, which are added to both the application time
 * list and list. Likes are remembered per photo ID in map for the life of the view.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.PhotoComment;
import com.zalrano.paopaoshow.adapter.SuijiPhotoShowAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.PhotoRandompickResponse;
import com.zalrano.paopaoshow.beans.TimeAndState;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.uiinterface.TimePhotoActionListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Also acts as TimePhotoActionListener for the page fragments, which ask it for the current pager
 * position, report double-tap likes and switch the bars between transparent and black.
 */
public class SuijiZhaoViewPagerFragment extends Fragment implements View.OnClickListener,TimePhotoActionListener{

	private static final long serialVersionUID = 1L;
	private static final String TAG = "SuijiZhaoViewPagerFragment";

	private ViewPager  viewPager;
	private List<Photo> list;
	private TextView title;
	private TextView dianzan;
	private ImageView like_animl;
	
	private TextView pinglun;
	private TextView zhuye;
	/**
	 * Photo IDs already liked through this fragment; only whether a key is present matters, not
	 * its value.
	 */
	private Map<Integer, Integer> map;
	
	private	RelativeLayout top_layout;
	private RelativeLayout bottom_bar;
	
	/**
	 * Index of the page on screen; it equals list.size() while the trailing load-more page is
	 * showing.
	 */
	private int position;
	
	private Activity activity; 
	private SuijiPhotoShowAdapter mSuijiPhotoShowAdapter;
	
	/**
	 * ID of the photo on screen; every like, comment and report action targets this ID.
	 */
	private int photo_id;
	public static final String MORE_PHOTO = "more_photo";
	private ImageView rightImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity  = getActivity();	
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MORE_PHOTO);
		// Registered in onCreate and removed in onDestroy, so new photos keep arriving for as long
		// as the fragment exists, even while its view is gone.
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.suijizhaopian_list_fragment, null);


		map = new HashMap<Integer, Integer>();

		top_layout =(RelativeLayout)view.findViewById(R.id.top_layout);
		bottom_bar =(RelativeLayout)view.findViewById(R.id.bottom_bar);
		top_layout.setBackgroundResource(R.drawable.bar_back_transparent);
		
		title = (TextView)view.findViewById(R.id.title);
		title.setTextColor(Color.WHITE);
		
		dianzan = (TextView)view.findViewById(R.id.dianzan);
		dianzan.setOnClickListener(this);
		
		like_animl = (ImageView)view.findViewById(R.id.like_animl);
		
		pinglun = (TextView)view.findViewById(R.id.pinglun);
		pinglun.setOnClickListener(this);
		
		zhuye  = (TextView)view.findViewById(R.id.zhuye);
		zhuye.setOnClickListener(this);
		
		ImageView leftImageView = (ImageView)view.findViewById(R.id.left_button);
		leftImageView.setImageResource(R.drawable.back_transparent);
		leftImageView.setOnClickListener(this);
		
		rightImageView = (ImageView)view.findViewById(R.id.right_button);
		rightImageView.setImageResource(R.drawable.report_transparent);
		rightImageView.setOnClickListener(this);
		
		View nextImageView = view.findViewById(R.id.next_photo);
		nextImageView.setOnClickListener(this);
		
		viewPager =(ViewPager)view.findViewById(R.id.zhaopian_viewpager);
		
		// initTime iterates list, so setList must already have been called at this point.
		initTime();

		if(list!=null&&list.size()>0){
			title.setText(list.get(0).getUser().getNickname());
		}else{
			title.setText(null);
		}
		
		mSuijiPhotoShowAdapter = new SuijiPhotoShowAdapter(getFragmentManager(), list, this);
	    viewPager.setAdapter(mSuijiPhotoShowAdapter);
		viewPager.setOnPageChangeListener(changeListener);
		viewPager.setCurrentItem(position);
		// setCurrentItem(0) on a fresh pager does not change the page, so onPageSelected does not
		// fire; this block sets photo_id and the like label for page 0 directly.
		if(position==0&&list!=null&&list.size()>0){
			photo_id = list.get(0).getId();
			setPraiseState();
		}
		return view;
	}
	
	

	public List<Photo> getList() {
		return list;
	}

	/**
	 * Copies the given photos into this fragment's own list, so later appends here leave the
	 * caller's list unchanged.
	 */
	public void setList(List<Photo> list) {
		if(this.list == null){
			this.list = new ArrayList<PhotoGoodCommentItem.Photo>();
		}else{
			this.list.clear();
		}
		this.list.addAll(list);
		if(mSuijiPhotoShowAdapter != null){
			mSuijiPhotoShowAdapter.notifyDataSetChanged();
		}
	}

	private void initTime() {
		// Replaces the application-wide time list, so it starts again with one entry per photo in
		// list.
		MApplication.getInstance().setTimeList(new Vector<TimeAndState>());
		
		addTimeState(list);
	}
	/**
	 * Marks each photo with type 2 and its index within the given list, and appends one
	 * TimeAndState built from its expire value, in the same order the photos are added to list.
	 */
	private void addTimeState(List<Photo> list){
		for (int i = 0; i < list.size(); i++) {
			Photo p = list.get(i);
			p.setType(2);
			p.setIndex(i);
			TimeAndState timeAndState = new TimeAndState(p.getExpire()); 
			MApplication.getInstance().getTimeList().add(timeAndState);
		}
	}
	
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int pageIndex) {
			Log.i("position3", pageIndex+"   "+list.size());
			position = pageIndex;
			// Any index at or past list.size() is the trailing page: the actions are hidden and a
			// load-more request is sent to SuijiFragment, whose reply comes back as a "more_photo"
			// broadcast.
			if(pageIndex<list.size()){
				title.setText(list.get(pageIndex).getUser().getNickname());
				photo_id = list.get(pageIndex).getId();
				setPraiseState();
				dianzan.setVisibility(View.VISIBLE);
				pinglun.setVisibility(View.VISIBLE);
				zhuye.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
			}else{
				title.setText(null);
				dianzan.setVisibility(View.GONE);
				pinglun.setVisibility(View.GONE);
				zhuye.setVisibility(View.GONE);
				rightImageView.setVisibility(View.GONE);
				
				Intent intent  = new Intent();
				intent.setAction(SuijiFragment.LOAD_MORE_PHOTO);
				activity.sendBroadcast(intent);
			}
			// The bar style follows the page fragment: transparent when isTimePhotoShow is true
			// for this index, black otherwise.
			if(mSuijiPhotoShowAdapter.getItem(pageIndex) != null && mSuijiPhotoShowAdapter.getItem(pageIndex) instanceof ReceivedPhotoShowFragment){
				ReceivedPhotoShowFragment timePhotoFragment = (ReceivedPhotoShowFragment) mSuijiPhotoShowAdapter.getItem(pageIndex);
				if(timePhotoFragment.isTimePhotoShow(pageIndex)){
					photoImageViewShow();
				}else{
					photoImageViewGone();
				}
			}
		}
		
	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(MORE_PHOTO.equals(intent.getAction())){
				// This is the Message that SuijiFragment's handler sent for a load-more result,
				// with the response stored under "data".
				Message message = (Message)intent.getParcelableExtra("message");
				if(message != null && message.getData() != null){
					PhotoRandompickResponse photoRandompickResponse =  (PhotoRandompickResponse) message.getData().getSerializable("data");
					// Time entries are added before the photos, so the time list and list grow
					// together in the same order.
					addTimeState(photoRandompickResponse.getData().getList());
					list.addAll(photoRandompickResponse.getData().getList());
					mSuijiPhotoShowAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.i("SuijiZhaoPianListFragment", "onDestroy");
		// The catch lets onDestroy continue if the receiver is no longer registered.
		try {
			activity.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("SuijiZhaoPianListFragment", "onPause");
		super.onPause();

	}

	@Override
	public void onStop() {
		Log.i("SuijiZhaoPianListFragment", "onStop");
		super.onStop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_button:
			activity.onBackPressed();
			break;
		case R.id.right_button:
			rightMenu();

			break;
		case R.id.dianzan:
			praise();
			break;
		case R.id.pinglun:
			Intent intent = new Intent(activity, PhotoComment.class);
			intent.putExtra("photo_id", photo_id);
			intent.putExtra("source", "fans");
			intent.putExtra("isFans", true);
			UIUtil.startActivityForAnim(activity,intent);
			break;

		case R.id.next_photo:
			nextPhoto();
			break;
		case R.id.zhuye:
			// position is below list.size() here, because the profile button is hidden on the
			// trailing page.
			Photo p = list.get(position);
			UIUtil.startToOtherMainPage(activity, p.getUser(), null,null);
			break;
		default:
			break;
		}
	}

	private void rightMenu() {
		UIUtil.getItemDialog(activity, null,
				new String[] {getString(R.string.is_report_photo) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Index 0 is the dialog's only item, the report entry; the confirmation
						// message is shown right after the report call.
						case 0:
							Api.photoReport(photo_id + "");
							MApplication.getInstance().showMsg(getString(R.string.report_photo_ok_remind));
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void praise() {
		Log.i(TAG, "点赞了。。。");
		// Each photo can be liked once per view: the first like raises the stored like count,
		// calls the vote API and records the ID, and later calls do nothing.
		if (!map.containsKey(photo_id)) {
			ApplicationSettings.setPraiseNum();
			Api.photoVotefans(true, photo_id,null);
			map.put(photo_id, 1);
			setPraiseState();
		}

	}

	private void praiseAnimation() {
		like_animl.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils
				.loadAnimation(activity, R.anim.praise);
		like_animl.startAnimation(animation);
		// The heart image is hidden again when the animation ends, so it shows only while the
		// animation plays.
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

	private void setPraiseState() {
		// An unliked photo shows the like label and stays clickable; a liked one shows the liked
		// label and ignores taps.
		if (!map.containsKey(photo_id)) {
			dianzan.setText(activity.getString(R.string.dianzan));
			dianzan.setClickable(true);
		} else {
			dianzan.setText(activity.getString(R.string.yizan));
			dianzan.setClickable(false);
		}
	}

	private void nextPhoto() {
		// Moves one page on. With 5 photos, position 4 goes to page 5, the trailing page that
		// triggers load more, and position 5 stays where it is.
		if(position<list.size()){
			viewPager.setCurrentItem(position+1);
		}
	}

	@Override
	public int getPagerPosition() {
			return position;
	}

	@Override
	public void onDoubleTapVote() {
		// The animation plays only on a photo's first like; praise then applies its own once-only
		// check.
		if (!map.containsKey(photo_id)) {
			praiseAnimation();
		}
		praise();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}



	@Override
	public void photoImageViewGone() {
		top_layout.setBackgroundColor(Color.BLACK);
		bottom_bar.setBackgroundColor(Color.BLACK);
		Log.i(TAG, "photoImageViewGone");
	}
	@Override
	public void photoImageViewShow() {
		top_layout.setBackgroundResource(R.drawable.bar_back_transparent);
		bottom_bar.setBackgroundResource(R.drawable.bar_back_transparent);
		Log.i(TAG, "photoImageViewShow");
	}

}
