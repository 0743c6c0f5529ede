package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Header-only PullDownView for the profile page: pulling down refreshes, and no "more" footer is
 * ever added. Its listener is a type of its own, which PullDownView's setRefreshListioner accepts.
 */
public class PullDownViewForMain extends PullDownView {

	public interface OnRefreshListioner extends PullDownView.OnRefreshListioner {
	}

	public PullDownViewForMain(Context context) {
		super(context);
		canLoadMore = false;
	}

	public PullDownViewForMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		canLoadMore = false;
	}
}
