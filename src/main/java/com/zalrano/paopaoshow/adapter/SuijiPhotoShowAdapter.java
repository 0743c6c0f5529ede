/*
 * Pages a list of photos as fragments, with one extra page after the last photo. getCount reports
 * the photo count plus one. For each photo position, getItem builds a ReceivedPhotoShowFragment
 * carrying the photo, its index and the shared action listener. For the trailing position it
 * builds a XiayizuZhaopianFragment holding this adapter.
 */
package com.zalrano.paopaoshow.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoShowFragment;
import com.zalrano.paopaoshow.fragment.XiayizuZhaopianFragment;
import com.zalrano.paopaoshow.uiinterface.TimePhotoActionListener;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;

public class SuijiPhotoShowAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "SuijiPhotoShowAdapter";
	private List<PhotoGoodCommentItem.Photo> list;
	private TimePhotoActionListener timePhotoActionListener;

	public SuijiPhotoShowAdapter(FragmentManager fm,
			List<PhotoGoodCommentItem.Photo> list,
			TimePhotoActionListener timePhotoActionListener) {
		super(fm);
		this.list = list;
		this.timePhotoActionListener = timePhotoActionListener;
	}

	@Override
	public Fragment getItem(int position) {
		Log.i(TAG, "getItem");
		// Only the index equal to the list size is the extra page: with three photos the count is
		// 4, positions 0 to 2 show photos and position 3 takes the else branch.
		if (position != list.size()) {
			ReceivedPhotoShowFragment fragment = new ReceivedPhotoShowFragment();
			Bundle bundle = new Bundle();
			// The photo goes in under "data" and its index under "position", for the fragment to
			// read back from its arguments.
			bundle.putSerializable("data", list.get(position));
			bundle.putInt("position", position);
			fragment.setTimePagerPositionListener(timePhotoActionListener);
			fragment.setArguments(bundle);
			Log.i(TAG, "getItem() position:" + position);
			return fragment;
		} else {
			// 最后一页用于加载下一组照片
			XiayizuZhaopianFragment xyz = new XiayizuZhaopianFragment();
			xyz.setSsa(this);
			return xyz;
		}
	}

	@Override
	public int getCount() {
		// A null list still reports one page, the trailing one.
		return list != null ? (list.size() + 1) : 1;
	}

}
