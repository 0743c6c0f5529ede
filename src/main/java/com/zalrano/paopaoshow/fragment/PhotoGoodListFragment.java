/*
 * Lists the likes received on the user's photos, loaded from Api.getPhotoLike 20 at a time into an
 * adapter-backed list inside a PullDownView. Pull-to-refresh and load-more each start an
 * ObtainGoodData task through executeAsyn, which first cancels any task still running. since_id
 * carries the paging cursor from one task to the next. Tapping a row opens a menu to view the
 * photo or delete that message, and the header's right button offers to clear all like messages.
 * Each successful page can also trigger two banner animations, one for the new-like count and one
 * for charm gained.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.activity.PhotoDetail;
import com.zalrano.paopaoshow.adapter.PhotoGoodAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGoodListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "PhotoGoodListFragment";
	FragmentActivity activity;
	List<PhotoGoodCommentItem> list;
	PhotoGoodAdapter photoGoodAdapter;
	ObtainGoodData obtainGoodData;
	Handler handler;
	TextView receive_remind;
	TextView point_remind ;

	private PullDownView pullDownView;
	/**
	 * Paging cursor: "0" requests the first page, and each successful page stores the server's
	 * since_id so the next load-more continues from there.
	 */
	private String since_id = "0";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		list = new ArrayList<PhotoGoodCommentItem>();
		handler = new Handler();
		
	}

	/**
	 * One listener instance is reused for every row; onItemClick stores the tapped position in it
	 * before showing the dialog.
	 */
	MenuOnclick menuOnclick = new MenuOnclick();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView+");
		View v = inflater.inflate(R.layout.support, null);

		View[] buttons = UIUtil.getHeadButtons(v, activity.getString(R.string.like),
				false, true, true, false);
		// getHeadButtons returns the left header button first and the right one second; both route
		// to onClick.
		ImageButton left = (ImageButton) buttons[0];
		ImageButton right = (ImageButton) buttons[1];
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		right.setBackgroundResource(R.drawable.delete);

		point_remind = (TextView) v.findViewById(R.id.point_remind);
		receive_remind = (TextView) v.findViewById(R.id.receive_remind);
		
		ListView listView = (ListView) v.findViewById(R.id.listview);
		photoGoodAdapter = new PhotoGoodAdapter(activity, list);
		listView.setAdapter(photoGoodAdapter);
		listView.setOnItemClickListener(this);

		pullDownView = (PullDownView) v.findViewById(R.id.list_pulldown_view);
		pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				executeAsyn(true);
			}

			@Override
			public void onLoadMore() {
				executeAsyn(false);
			}
		});
		
		
		// The first page starts loading as soon as the view is created.
		executeAsyn(true);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			((MainPage) activity).toggle();
			break;
		case R.id.right_button:
			creatMenuDialog();
			break;
		}
	}
	/**
	 * A cancelled AsyncTask never gets onPostExecute. So when the running task is of the other
	 * mode, its pull indicator is closed here; for example, a load-more cut off by a refresh ends
	 * the load-more spinner. When the modes match, the new task closes the same indicator itself.
	 */
	private void executeAsyn(boolean isRefresh) {
		if (obtainGoodData != null
				&& obtainGoodData.getStatus() == AsyncTask.Status.RUNNING) {
			obtainGoodData.cancel(true);
			if (obtainGoodData.isRefresh != isRefresh) {
				if (obtainGoodData.isRefresh) {
					pullDownView.onRefreshComplete();
				} else {
					pullDownView.onLoadMoreComplete();
				}
			}
			obtainGoodData = null;
		}
		if (isRefresh)
			pullDownView.moveToTop();
		obtainGoodData = new ObtainGoodData();
		// isRefresh is set before execute so executeAsyn can read it while the task runs;
		// doInBackground then assigns the same value from its parameter.
		obtainGoodData.isRefresh = isRefresh;
		obtainGoodData.execute(isRefresh);
	}

	/**
	 * On OK the rows are cleared locally at once and Api.messageClean("good") is called; no reload
	 * follows.
	 */
	private void creatMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.delete_all_good));
		builder.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.clear();
						photoGoodAdapter.notifyDataSetInvalidated();
						Api.messageClean("good");
					}
				});
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		menuOnclick.setDel(position);
		UIUtil.getItemDialog(activity, null,
				activity.getResources().getStringArray(R.array.good_menu),
				menuOnclick).show();
	}

	/**
	 * Item 0 opens PhotoDetail for the row's photo. Item 1 deletes the message on the server and
	 * removes the row locally. Both rely on the position stored by setDel still indexing the same
	 * row in list.
	 */
	class MenuOnclick implements DialogInterface.OnClickListener {
		private int position;

		public void setDel(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			PhotoGoodCommentItem photoGoodCommentItem = list.get(position);
			switch (which) {
			case 0:
				PhotoGoodCommentItem.Photo photo = photoGoodCommentItem.getPhoto();
				Intent intent = new Intent(activity, PhotoDetail.class);
				intent.putExtra(PhotoDetail.HPOTO_KEY, photo);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 1:
				Api.messageDelete(photoGoodCommentItem.getId());
				list.remove(position);
				photoGoodAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	/**
	 * doInBackground fetches a page of 20 from since_id, resetting it to "0" on refresh.
	 * onPostExecute runs on the UI thread; it closes the indicator matching the task's mode and
	 * then parses the JSON.
	 */
	class ObtainGoodData extends AsyncTask<Boolean, Void, String> {
		private boolean isRefresh;

		@Override
		protected String doInBackground(Boolean... params) {
			isRefresh = params[0];
			if (isRefresh)
				since_id = "0";
			return (Api.getPhotoLike(since_id, "20"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isRefresh) {
				pullDownView.onRefreshComplete();
			} else {
				pullDownView.onLoadMoreComplete();
			}
			// A null result, an rsp other than "1" or a null list leaves the rows and since_id
			// unchanged; only the indicator is closed.
			if (result != null) {
				PhotoGoodResponse photoGoodResponse = JsonUtls.JsonToObject(
						result, PhotoGoodResponse.class);

				if ("1".equals(photoGoodResponse.getRsp())) {
					if (photoGoodResponse.getData().getList() != null) {

						since_id = photoGoodResponse.getData().getSince_id();
						// A refresh drops the old rows before appending the new page, while a
						// load-more appends to the rows already there.
						if (isRefresh) {
							list.clear();
							photoGoodAdapter.notifyDataSetInvalidated();
						}
						list.addAll(photoGoodResponse.getData().getList());

						if (isRefresh) {
							photoGoodAdapter.notifyDataSetInvalidated();
						} else {
							photoGoodAdapter.notifyDataSetChanged();
						}

						// The pull view offers further load-more only while the server reports
						// havenextpage.
						if (photoGoodResponse.getData().isHavenextpage()) {
							pullDownView.setHasMore(true);
						} else {
							pullDownView.setHasMore(false);
						}

						// The two banners appear only when the count or charm is above zero; with
						// zero, their text is left as it was.
						if (photoGoodResponse.getData().getNew_count() > 0) {
							String string = String.format(activity
									.getString(R.string.receive_good),
									photoGoodResponse.getData().getNew_count());
							receive_remind.setText(string);
							UIUtil.showInfodAnim(activity, receive_remind);
						}
						
						if (photoGoodResponse.getData().getCharm() > 0) {
							point_remind.setText(activity.getString(R.string.charm_value) + 
									"+" + photoGoodResponse.getData().getCharm());
							UIUtil.remindAnim(point_remind,handler);
						}
						
					}
				}
			}
		}
	}

}
