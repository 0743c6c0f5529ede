/*
 * Pages through the photos of one ReceivedPhotoItem, making a ReceivedPhotoShowFragment for each
 * entry of its list. Each fragment gets its entry under "data", its index under "position" and the
 * shared TimePhotoActionListener by a setter. The page count is the list's size.
 */
package com.zalrano.paopaoshow.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoShowFragment;
import com.zalrano.paopaoshow.uiinterface.TimePhotoActionListener;
import com.zalrano.paopaoshow.utils.Log;

import java.io.Serializable;

public class ReceivedPhotoShowAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "ReceivedPhotoShowAdapter";
	ReceivedPhotoItem receivedPhotoItem;
	private TimePhotoActionListener timePhotoActionListener;

	public ReceivedPhotoShowAdapter(FragmentManager fm,
			ReceivedPhotoItem receivedPhotoItem,
			TimePhotoActionListener timePhotoActionListener) {
		super(fm);
		this.receivedPhotoItem = receivedPhotoItem;
		this.timePhotoActionListener = timePhotoActionListener;
	}

	@Override
	public Fragment getItem(int position) {
		ReceivedPhotoShowFragment receivedPhotoShowFragment = new ReceivedPhotoShowFragment();
		receivedPhotoShowFragment
				.setTimePagerPositionListener(timePhotoActionListener);
		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable) receivedPhotoItem.getList().get(position));
		args.putInt("position", position);
		receivedPhotoShowFragment.setArguments(args);
		return receivedPhotoShowFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i(TAG, "destroyItem2");
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Reads the list on every call, so the page count follows the current list; the pager
		// still needs notifyDataSetChanged after a change.
		return receivedPhotoItem.getList().size();
	}

}
