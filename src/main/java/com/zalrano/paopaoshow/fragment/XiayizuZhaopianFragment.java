package com.zalrano.paopaoshow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.SuijiPhotoShowAdapter;

/**
 * Last page of the random-photo pager. It only shows the "next group" hint: reaching it makes the
 * pager's host load the next group of photos, which the adapter then appends in front of this
 * page.
 */
public class XiayizuZhaopianFragment extends Fragment {

	/** The pager adapter whose last page this is. */
	private SuijiPhotoShowAdapter ssa;

	public void setSsa(SuijiPhotoShowAdapter ssa) {
		this.ssa = ssa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiayizuzhaopian_fragment, container, false);
	}
}
