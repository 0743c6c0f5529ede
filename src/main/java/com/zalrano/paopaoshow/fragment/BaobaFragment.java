/*
 * Shows a pull-to-refresh list of timeline posts that a background Runnable fetches and merges on
 * the main thread. A refresh asks for cursor "0" and replaces the held response. Load-more passes
 * the since_id saved from the last successful reply and appends that reply's posts to the held
 * list. Each new request cancels the one before it through a volatile flag, so a late reply from a
 * superseded request never touches the adapter or the pull view. The root view is inflated once
 * and reused on later onCreateView calls.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.adapter.BaobaAdapter;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

public class BaobaFragment extends Fragment implements View.OnClickListener {
	private ListView baobaListView;
	private PullDownView pullDownView;
	private ImageView back_top;
	private String since_id;
	private Handler handler;
	private PostTimeLineResponse postTimeLineResponse;
	private Activity activity;
	ObtainBaobaData obtainBaobaData;
	private BaobaAdapter baobaAdapter;

	private boolean hasLoad = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!hasLoad) {
			activity = getActivity();
			postTimeLineResponse = new PostTimeLineResponse();
			handler = new Handler();
		}
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built and wired only on the first call, so the initial fetch below runs once
		// per fragment instance; later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.baoba_fragment, null);
			back_top = (ImageView) view.findViewById(R.id.back_top);
			baobaListView = (ListView) view.findViewById(R.id.listview);
			pullDownView = (PullDownView) view
					.findViewById(R.id.list_pulldown_view);
			pullDownView.setHasMore(true);
			pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

				@Override
				public void onRefresh() {
					obtainData("0", true);
				}

				@Override
				public void onLoadMore() {
					obtainData(since_id, false);
				}
			});
			back_top.setOnClickListener(this);
			View[] headViews = UIUtil.getHeadButtons(view,
					activity.getString(R.string.baoba), false, true, true,
					false);
			// onClick tells the two header views apart by their left_button and right_button ids.
			headViews[0].setOnClickListener(this);
			TextView right = (TextView) headViews[1];
			right.setText(activity.getString(R.string.post_thread));
			headViews[1].setOnClickListener(this);
			baobaAdapter = new BaobaAdapter(postTimeLineResponse, activity);
			baobaListView.setAdapter(baobaAdapter);
			obtainData("0", true);
		}
		// The cached view may still be attached to a previous container
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Cancelling only flips the old task's flag: its network call still runs to the end, but its
	 * result is dropped.
	 */
	private void obtainData(String since_id,boolean isRefresh) {
		if(obtainBaobaData!=null){
			obtainBaobaData.cancle();
			obtainBaobaData = null;
		}
		obtainBaobaData = new ObtainBaobaData(since_id, isRefresh);
		new Thread(obtainBaobaData).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top:
			baobaListView.setSelection(0);
			break;
		case R.id.left_button:
			activity.onBackPressed();
			break;
		case R.id.right_button:
			Intent intent = new Intent(activity, IssueBaoba.class);
			intent.putExtra("issue_flag", IssueBaoba.ISSUE_BAOBA_FLAG);
			// The compose screen receives the currently held timeline response.
			intent.putExtra("postTimeLineResponse", postTimeLineResponse);
			UIUtil.startActivityForAnim(activity, intent);
			break;
		}
	}

	class ObtainBaobaData implements Runnable {
		private String since_id;
		private boolean isRefresh;
		private volatile boolean isValid;

		public ObtainBaobaData(String since_id,boolean isRefresh) {
			this.since_id = since_id;
			this.isValid = true;
			this.isRefresh = isRefresh;
		}
		public void cancle(){
			isValid = false;
		}

		@Override
		public void run() {
			PostTimeLineResponse temp = Api.postTimeLine(since_id);
			// The flag is checked again on the main thread because cancel can happen after the
			// post but before the posted Runnable runs.
			if (isValid) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!isValid) {
							return;
						}
						// Data changes only when rsp is "1"; on any other value the list stays as
						// it was, but the pull view is still told the refresh or load-more
						// finished so its indicator stops.
						if ("1".equals(temp.getRsp())) {
							
							BaobaFragment.this.since_id = temp.getData().getPosts().getSince_id();
							
							if (isRefresh) {
								// A refresh swaps in a new response object, which is why the
								// adapter is handed it again through changeDataObjcet before being
								// notified.
								postTimeLineResponse = temp;
							} else {
								postTimeLineResponse.getData().getPosts()
										.getList()
										.addAll(temp.getData().getPosts().getList());
							}
							baobaAdapter.changeDataObjcet(postTimeLineResponse);
							baobaAdapter.notifyDataSetChanged();
							
							if(temp.getData().getPosts().isHavenextpage()){
								pullDownView.setHasMore(true);
							}else{
								pullDownView.setHasMore(false);
							}
							
						}
						if (isRefresh) {
							pullDownView.onRefreshComplete();
						} else {
							pullDownView.onLoadMoreComplete();
						}
					}
				});
			}
		}
		
	}
}
