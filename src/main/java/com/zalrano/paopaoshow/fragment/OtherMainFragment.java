/*
 * Shows another user's profile on the shared MainFragment screen and adds follow, block, report,
 * like, chat and shake actions; each action changes the in-memory user, saves it with
 * DBApi.userSaveToSQL and calls Api. onCreate must resolve the user from the USER_KEY argument
 * through DBApi before onCreateView reads it. It also wires a ShakeListener that is resumed and
 * paused with the fragment and that opens OnlyShake. Follow, followed, blocking and can_like are
 * strings that the code either compares with "1" or parses with Integer.valueOf, and setAddBg maps
 * the follow/followed pair to the add button's icon. Many base-class hooks are overridden to do
 * nothing here.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.LookUpArtwork;
import com.zalrano.paopaoshow.activity.OnlyShake;
import com.zalrano.paopaoshow.beans.Artwork;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.MutualPowderApi;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.Serializable;

public class OtherMainFragment extends MainFragment{
	protected static final String TAG = "OtherMainFragment";
	LinearLayout cover_photo_bg;
	
	ShakeListener shakeListener;
	ImageView shake_guide;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The USER_KEY argument must be present; the object returned by DBApi.getUser replaces it
		// and is the one every later method reads, changes and saves.
		user = (User) getArguments().getSerializable(Constants.USER_KEY);
		user = DBApi.getUser(activity, user);
		// Created once per fragment; it is paired with resume() in onResume and pause() in
		// onPause.
		shakeListener = new ShakeListener(activity);
		shakeListener.setOnShakeListener(myShakeListener);
	}
	
	/**
	 * Shake events go through shake(), which hides the guide before opening OnlyShake.
	 */
	ShakeListener.OnShakeListener myShakeListener = new ShakeListener.OnShakeListener() {
		
		@Override
		public void onShake() {
			shake();
		}
	};

	/**
	 * Only the add button's id is handled; any other view falls through to the default branch and
	 * nothing happens.
	 */
	View.OnClickListener buttonOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.add:
					add(v);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Clears any animation on the view the base class built before it is restyled for another
		// user's profile.
		view.clearAnimation();
		((LinearLayout)view.findViewById(R.id.fans_bg)).setBackgroundResource(R.drawable.other_fans_bg);
		cover_photo_bg = (LinearLayout) view.findViewById(R.id.cover_bg);
		MApplication.getInstance().setUserVisitRequest(user.getId());
		LinearLayout follow_area = (LinearLayout) view.findViewById(R.id.follow_area);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(buttonOnclick);
		// setAddBg parses follow and followed with Integer.valueOf, so both must hold numeric
		// strings by this point.
		setAddBg(add);
		follow_area.setVisibility(View.GONE);
		ImageView im_button = (ImageView)view.findViewById(R.id.im_button);
		im_button.setVisibility(View.VISIBLE);
		im_button.setOnClickListener(this);
		
		User.Covers[] covers = user.getCovers();
		// A user whose covers are null or an empty array gets the loading drawable as the cover
		// background.
		if(covers==null || covers.length<1){
			cover_photo_bg.setBackgroundResource(R.drawable.loding);
		}
		
		// For the user with id 1 the menu button is hidden and the add button is made invisible
		// with zero width. INVISIBLE alone would still take up the button's width in the layout.
		if(user.getId() == 1){
			rightButton.setVisibility(View.GONE);
			add.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = add.getLayoutParams();
			layoutParams.width = 0;
			add.setLayoutParams(layoutParams);
			
		}
		ImageButton leftButton = (ImageButton) view.findViewById(R.id.left_button);
		leftButton.setBackgroundResource(R.drawable.back);
		leftButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		// A can_like of "1" shows the unlike drawable. red_heart switches to the like drawable
		// when it sends a like, which keeps the icon and the flag in step.
		if("1".equals(user.getCan_like())){
			red_heart.setBackgroundResource(R.drawable.unlike);
		}else{
			red_heart.setBackgroundResource(R.drawable.like);
		}
		
		
		return view;
	}
	void shake(){
		hideGuideShake();
		toOnlyShake();
	}
	/**
	 * The guide appears only until ApplicationSettings records it as seen. When it is not shown,
	 * shake_guide stays null and hideGuideShake does nothing.
	 */
	protected void showGuideShake(View view){
		if(!ApplicationSettings.isShakeMain()){
			shake_guide = (ImageView) view.findViewById(R.id.shake_guide);
			shake_guide.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The shake guide is marked as seen only when the guide view was actually found, so a shake
	 * without the guide on screen records nothing.
	 */
	protected void hideGuideShake(){
		if(shake_guide!=null){
			shake_guide.setVisibility(View.GONE);
			ApplicationSettings.setShakeMain(true);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		shakeListener.resume();
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		shakeListener.pause();
	}
	@Override
	protected void setAddCoverPhoto(ImageView cover) {

	}

	@Override
	protected void onRightButtonclick(View v) {
		// A blocking value of "1" picks the unblock menus and any other value picks the block
		// menus; followed parsed as 1 picks the fans variant. Integer.valueOf throws
		// NumberFormatException if followed is null or not numeric. The handler below treats item
		// 0 as shake, 1 as block toggle, 2 as report and 3 as removing the fan, whichever array
		// was chosen.
		String[] strs;
		if("1".equals(user.getBlocking())){
			if(Integer.valueOf(user.getFollowed())==1){
				strs = activity.getResources().getStringArray(R.array.unblock_menu_fans);
			}else{
				strs = activity.getResources().getStringArray(R.array.unblock_menu);
			}
		}else{
			if(Integer.valueOf(user.getFollowed())==1){
				strs = activity.getResources().getStringArray(R.array.block_menu_fans);
			}else{
				strs = activity.getResources().getStringArray(R.array.block_menu);
			}
		}
		
		
		UIUtil.getDialog(activity, null, strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						toOnlyShake();
						break;
						
					case 1:
						// The current blocking state is passed as a number. With 0, block asks for
						// confirmation and then blocks; with 1, it unblocks at once; any other
						// value does nothing.
						block(Integer.valueOf(user.getBlocking()));
						dialog.dismiss();
						break;
					case 2:
						report();
						break;
					case 3:
						moveFans(user.getId());
					break;
				}
			}
			
		}).show();;
	}

	/**
	 * Tells the server the user is no longer a fan, clears followed locally and saves. The add
	 * icon is then refreshed, because setAddBg's choice depends on followed.
	 */
	private void moveFans(int user_id) {
		Api.moveFans(user_id);
		user.setFollowed("0");					
		DBApi.userSaveToSQL(activity, user);
		setAddBg(add);	
	}

	/**
	 * The userInfo argument is ignored; the base class always receives this fragment's user.
	 */
	@Override
	protected void initDta(View view, User userInfo) {
		super.initDta(view, user);
	}

	@Override
	public void initCreate() {
		
	}
	
	/**
	 * Passes the current user to OnlyShake. FLAG_ACTIVITY_SINGLE_TOP reuses an OnlyShake already
	 * at the top of the stack instead of stacking another, and slide_in_bottom replaces the
	 * default enter transition.
	 */
	protected void toOnlyShake(){
		Intent intent = new Intent(activity, OnlyShake.class);
		intent.putExtra(Constants.USER_KEY,(Serializable)user);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
	}
	/**
	 * Base handling runs first. The chat button then stores the user with MutualPowderApi.putUser
	 * and opens ImActivity with the user as an extra.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.im_button:
				MutualPowderApi.putUser(user);
				Intent intent = new Intent(activity, ImActivity.class);
				intent.putExtra(Constants.USER_KEY,(Serializable)user);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * i is the current blocking state. With 0 nothing changes until OK is pressed; OK sends the
	 * block, then sets blocking to "1" and saves, while Cancel only closes the dialog. With 1, the
	 * unblock is sent and saved at once with blocking set to "0".
	 */
	private void block(final int i) {
		switch (i) {
			case 0:
				new AlertDialog.Builder(activity).setMessage(R.string.block_text)
						.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Api.blockUser(activity,user.getId(), i);
								user.setBlocking("1");
								DBApi.userSaveToSQL(activity, user);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
				
			case 1:
				Api.blockUser(activity,user.getId(), i);
				user.setBlocking("0");
				DBApi.userSaveToSQL(activity, user);
				break;
		}
	}

	/**
	 * The report is sent only on OK. The success message is shown right after Api.userReport
	 * returns.
	 */
	private void report() {
		new AlertDialog.Builder(activity).setMessage(R.string.is_report)
		.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Api.userReport(user.getId());
				MApplication.getInstance().showMsg(activity.getString(R.string.report_ok));
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void refreshHomeUser(boolean finish) {
		
	}

	@Override
	protected void upCover() {
	}
	/**
	 * Acts only while can_like is "1". It marks the user liked, raises charm by one ("12" becomes
	 * "13") and saves, sends the like, then plays the +1 animation. charm_count is updated only
	 * when that animation ends. A second tap does nothing because can_like is now "0".
	 */
	@Override
	protected void red_heart(View v) {
		if("1".equals(user.getCan_like())){
			user.setCan_like("0");
			((TextView)v).setBackgroundResource(R.drawable.like);
			int user_charm = Integer.valueOf(user.getCharm());
			user_charm++;
			user.setCharm(String.valueOf(user_charm));
			DBApi.userSaveToSQL(activity, user);
			Api.userLike(user.getId());
			
			hread_anim.setText("+1");
			hread_anim.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.hear_anim);
			hread_anim.startAnimation(animation);
			
			animation.setAnimationListener(new Animation.AnimationListener() {			
				@Override
				public void onAnimationStart(Animation animation) {				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					hread_anim.setVisibility(View.GONE);
					charm_count.setText(String.valueOf(user.getCharm()));
					charm_count.setTextColor(Color.RED);
				}
			});
			
			
		}
	}
	@Override
	protected void register() {
	}

	@Override
	protected void unRegister() {

	}

	@Override
	protected void showPro(boolean show) {

	}

	/**
	 * Builds a one-item Artwork from the avatar sizes at position 0 (large as middle, ori as ori,
	 * avatar as thumb). LookUpArtwork then shows the avatar the same way it shows covers.
	 */
	@Override
	protected void setAvatar(final ImageView avatar) {
		avatar.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
					Intent intent = new Intent(activity, LookUpArtwork.class);
					Artwork artwork = new Artwork();
					User.Covers covers = new User.Covers();
					covers.setMiddle(user.getAvatar_large());
					covers.setOri(user.getAvatar_ori());
					covers.setThumb(user.getAvatar());
					artwork.setCovers(new User.Covers[]{covers});
					artwork.setPostion(0);
					intent.putExtra("artwork", artwork);
					UIUtil.startActivityForAnim(activity, intent);

			}
		});
	}
	/**
	 * Toggles the follow. When follow is 0, it sends useFollow(id, 0), adds one fan and sets
	 * follow to "1". Otherwise it sends useFollow(id, 1), sets follow to "0" and lowers the fan
	 * count but never below zero ("0" stays "0"). In both cases it then saves, shows the new count
	 * and refreshes the icon.
	 */
	protected void add(View v) {
		Log.i("sws", user.getFollow());
		if(Integer.valueOf(user.getFollow())==0){
			Api.useFollow(user.getId(),0);
			int fans_count = Integer.valueOf(user.getFans_count());
			fans_count++;
			user.setFans_count(String.valueOf(fans_count));
			user.setFollow("1");
			MApplication.getInstance().showMsg(String.format(activity.getString(R.string.follow_user), user.getNickname()));
		}else{
			Api.useFollow(user.getId(),1);
			user.setFollow("0");
			int fans_count = Integer.valueOf(user.getFans_count());
			if(fans_count>0){
				fans_count--;
			}
			user.setFans_count(String.valueOf(fans_count));
			MApplication.getInstance().showMsg(String.format(activity.getString(R.string.un_follow_user), user.getNickname()));
				
		}
		DBApi.userSaveToSQL(activity, user);
		fans.setText(user.getFans_count());
		setAddBg((ImageView)v);
	}

	/**
	 * Not following shows add whether or not they follow you. Following only one way shows
	 * cancel_follow, and following both ways shows mutual. Values other than 0 or 1 leave the icon
	 * unchanged.
	 */
	private void setAddBg(ImageView v) {
		if(Integer.valueOf(user.getFollow())==0 && Integer.valueOf(user.getFollowed())==0){
			v.setImageResource(R.drawable.add);
		}else if(Integer.valueOf(user.getFollow())==1 && Integer.valueOf(user.getFollowed())==0){
			v.setImageResource(R.drawable.cancel_follow);
			
		}else if(Integer.valueOf(user.getFollow())==0 && Integer.valueOf(user.getFollowed())==1){
			v.setImageResource(R.drawable.add);
			
		}else if(Integer.valueOf(user.getFollow())==1 && Integer.valueOf(user.getFollowed())==1){
			v.setImageResource(R.drawable.mutual);
		}
	}

	@Override
	protected void onFollowAreaOnclick(View v) {

	}

	@Override
	protected void onFansAreaOnclick(View v) {

	}

	@Override
	protected void showGuide(View view) {

	}

	@Override
	protected void setBg() {
		
	}

	@Override
	protected void editSign() {
		
	}

	/**
	 * The tapped cover's tag holds a cover id, and the loop finds its index among the user's
	 * covers to use as the start position. If ids repeat, the last match wins. If none match,
	 * setPostion is never called.
	 */
	@Override
	protected void setCoverPhotoclick(ImageView cover) {
		cover.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, LookUpArtwork.class);

				Artwork artwork = new Artwork();
				cover_id = String.valueOf(cover.getTag());
				for (int i = 0; i < user.getCovers().length; i++) {
					if (cover_id.equals(user.getCovers()[i].getId())) {
						artwork.setPostion(i);
					}
				}
				artwork.setCovers(user.getCovers());
				intent.putExtra("artwork", artwork);
				Log.i(TAG, intent.getExtras().getSerializable("artwork").toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setCoverPhoto(User user) {
		super.setCoverPhoto(user);
	}
	
	
	

}
