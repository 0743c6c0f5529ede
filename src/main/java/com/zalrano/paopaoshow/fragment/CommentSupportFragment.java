/*
 * Shows one of two child lists, comments or likes, inside the fragment_area container, with two
 * tab TextViews to switch between them. onCreateView picks the starting tab from
 * ApplicationSettings, removes any child fragments kept from an earlier view, inflates the layout
 * and hands off to switchListButton. switchListButton restyles both tabs, hides the other child,
 * creates the target child on first use and shows it. defult_flag is the state shared by these
 * methods: it records the current tab, and the menu button uses it to choose which child's clear
 * method to call.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/**
 * 
 * 评论点赞
 * 
 */
public class CommentSupportFragment extends Fragment implements View.OnClickListener{

	private Activity activity;
	private TextView comment_list;
	private TextView support_list;
	private Drawable comment_list_normal;
	private Drawable support_list_normal;
	private CommentListFragment commentFragment;
	private PhotoLikeListFragment supportFragment;
	private final int COMMENT_FLAG = 1;
	private final int SUPPORT_FLAG = 2;
	/**
	 * Holds COMMENT_FLAG or SUPPORT_FLAG. Every path that sets it then calls switchListButton,
	 * which creates the matching child fragment.
	 */
	private int defult_flag = COMMENT_FLAG;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The likes tab opens first only when there are new likes and no new comments. Any other
		// combination, including both being new, starts on comments.
		if(!ApplicationSettings.hasNewComent()&&ApplicationSettings.hasNewLikePhoto()){
			defult_flag = SUPPORT_FLAG;
		}else{
			defult_flag = COMMENT_FLAG;
		}
		
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// Children kept from a previous view are removed and the fields are nulled, so
		// switchListButton adds fresh instances into the newly inflated fragment_area.
		if (commentFragment!= null){
			fragmentTransaction.remove(commentFragment);
			commentFragment = null;
		}
		if (supportFragment!= null){
			fragmentTransaction.remove(supportFragment);
			supportFragment = null;
		}
		fragmentTransaction.commitAllowingStateLoss();
		
		View view = inflater.inflate(R.layout.comment_support_fragment, null);
		comment_list = (TextView) view.findViewById(R.id.comment_list);
		support_list = (TextView) view.findViewById(R.id.support_list);
		// The original backgrounds are saved because setBackgroundResource replaces them.
		// Switching away from a tab restores the saved drawable.
		comment_list_normal = comment_list.getBackground();
		support_list_normal = support_list.getBackground();
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.menu).setOnClickListener(this);
		comment_list.setOnClickListener(this);
		support_list.setOnClickListener(this);
		switchListButton(defult_flag);

		return view;
	}
	
	private void switchListButton(int to){
		switch (to) {
		case COMMENT_FLAG:{
			comment_list.setTextColor(0xffffffff);
			support_list.setTextColor(0xff585858);
			comment_list.setBackgroundResource(R.drawable.left_onfocus);
			support_list.setBackgroundDrawable(support_list_normal);
			
			// The hide runs in its own transaction, committed before the show transaction below,
			// so the two commits are queued in that order.
			if (supportFragment!= null){
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.hide(supportFragment);
				ft.commitAllowingStateLoss();
			}
			
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// The child is created and added only on the first switch to this tab. Later switches
			// just show the existing instance.
			if(commentFragment == null){
				commentFragment = new CommentListFragment();
				ft.add(R.id.fragment_area, commentFragment);
			}
			
			ft.show(commentFragment);
			ft.commitAllowingStateLoss();
			
			break;
		}
			case SUPPORT_FLAG:{
			comment_list.setTextColor(0xff585858);
			support_list.setTextColor(0xffffffff);
			support_list.setBackgroundResource(R.drawable.right_onfocus);
			comment_list.setBackgroundDrawable(comment_list_normal);
			
			if (commentFragment!= null){
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.hide(commentFragment);
				ft.commitAllowingStateLoss();
			}
			
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if(supportFragment == null){
				supportFragment = new PhotoLikeListFragment();
				ft.add(R.id.fragment_area, supportFragment);
			}
			
			ft.show(supportFragment);
			ft.commitAllowingStateLoss();
			break;
		}
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_list:{
			//1代表评论
			defult_flag = COMMENT_FLAG;
			switchListButton(defult_flag);
			break;
		}
			case R.id.support_list:{
			//2代表点赞
			defult_flag = SUPPORT_FLAG;
			switchListButton(defult_flag);
			break;
		}
			case R.id.menu:{
				// This sends "clear" only to the list that is currently visible.
				switch (defult_flag) {
				case COMMENT_FLAG:
					commentFragment.cleanComment();
					break;
				case SUPPORT_FLAG:
					supportFragment.cleanGood();
					break;
				default:
					break;
				}
				break;
			}
		default:
			break;
		}
		
	}
	
	
	
	
}
