/*
 * Shows a paged ranking list of users, with a title menu that switches among three ranking types.
 * Pull-to-refresh and load-more both call executeTask. executeTask cancels any running task,
 * builds a BillBoardRequest for the current harmRank and starts a CharmRankAsyncTask. That task
 * posts the request as JSON in the background. Back on the UI thread it saves the returned
 * since_id as the paging cursor, replaces or extends the shared list, and updates whether more
 * pages exist.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.adapter.CharmRankAdapter2;
import com.zalrano.paopaoshow.beans.BillBoardRequest;
import com.zalrano.paopaoshow.beans.BillBoardResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.SuspensionView;

import java.util.ArrayList;
import java.util.List;

public class CharmRankFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "CharmRankFragment";
	ListView charm_lisview;
	PullDownView pullDownView;
	CharmRankAdapter2 charmRankAdapter;
	List<User> list;
	CharmRankAsyncTask charmRankAsyncTask;
	ImageView titleImage;
	TextView title;

	Activity activity;

	String title_name;
	private int num = 12;
	private String since_id = "0";

	private int flag_badge = 1;

	private boolean firstLoad = true;
	/**
	 * Each value maps to a request type and a menu entry: M to "venus" and entry 0, F to "apolo"
	 * and entry 1, P to "power" and entry 2.
	 */
	public enum CharmRank {
		M, F, P;
	}
	CharmRank harmRank = CharmRank.F;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overrides the field's initial F, so the first title and the first request both use menu
		// entry 0.
		harmRank=CharmRank.M;
		activity = getActivity();
		list = new ArrayList<User>();
		// The adapter and list are created once per fragment, so they survive view re-creation;
		// onCreateView only re-attaches them.
		charmRankAdapter = new CharmRankAdapter2(activity, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.charm_rank, null);
		view.findViewById(R.id.gender).setOnClickListener(this);
		view.findViewById(R.id.title).setOnClickListener(this);
		if (harmRank == CharmRank.M)
			title_name = activity.getResources().getStringArray(
					R.array.crunchies_menu)[0];
		else if (harmRank == CharmRank.F)
			title_name = activity.getResources().getStringArray(
					R.array.crunchies_menu)[1];
		else
			title_name = activity.getResources().getStringArray(
					R.array.crunchies_menu)[2];
		// The code below uses entry 0 as the left button, entry 2 as the title TextView and entry
		// 3 as the arrow ImageView.
		View[] headview = UIUtil.getHeadButtons(view, title_name, true, true,
				false, false);
		headview[0].setOnClickListener(this);
		title = (TextView) headview[2];
		title.setOnClickListener(this);
		titleImage = (ImageView) headview[3];
		titleImage.setImageResource(R.drawable.down_);
		charm_lisview = (ListView) view.findViewById(R.id.charm_lisview);
		pullDownView = (PullDownView) view
				.findViewById(R.id.list_pulldown_view);
		pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				executeTask(true);
			}

			@Override
			public void onLoadMore() {
				executeTask(false);

			}
		});
		charm_lisview.setAdapter(charmRankAdapter);
		// Only the first view creation fetches data. After the view is re-created, the existing
		// list is shown and the refresh indicator is just stopped.
		if (firstLoad) {
			pullDownView.setHasMore(true);
			executeTask(true);
		} else {
			pullDownView.onRefreshComplete();
		}
		firstLoad = false;
		return view;
	}

	/**
	 * isRecrush true restarts from since_id "0" and replaces the list; false continues from the
	 * stored since_id and appends. A task cancelled here does not run its onPostExecute, so only
	 * the newest request changes the list.
	 */
	private void executeTask(boolean isRecrush) {
		if (charmRankAsyncTask != null) {
			charmRankAsyncTask.cancel(true);
			charmRankAsyncTask = null;
		}
		BillBoardRequest billBoardRequest = new BillBoardRequest();
		if (HttpUtils.isWiFiActive(activity))
			billBoardRequest.getData().setNum("15");
		else
			billBoardRequest.getData().setNum("15");
		billBoardRequest.getData().setSince_id(since_id);
		switch (harmRank) {
		case M:
			billBoardRequest.getData().setType("venus");
			title.setText(activity.getResources().getStringArray(
					R.array.crunchies_menu)[0]);
			flag_badge = 1;
			break;
		case F:
			billBoardRequest.getData().setType("apolo");
			title.setText(activity.getResources().getStringArray(
					R.array.crunchies_menu)[1]);
			flag_badge = 1;
			break;
		case P:
			billBoardRequest.getData().setType("power");
			title.setText(activity.getResources().getStringArray(
					R.array.crunchies_menu)[2]);
			// Badge style 2 is used for P and 1 for the other types; the task copies it into the
			// adapter when results arrive.
			flag_badge = 2;
			break;
		default:

			break;
		}

		charmRankAsyncTask = new CharmRankAsyncTask(isRecrush);
		charmRankAsyncTask.execute(billBoardRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The hosting activity must be a MainPage for this cast to succeed.
		case R.id.left_button:
			((MainPage) activity).toggle();
			break;
		case R.id.gender:
		case R.id.title:
			// The arrow points up while the menu is open, and the onHide callback turns it back
			// down.
			titleImage.setImageResource(R.drawable.up_);
			SuspensionView.OnFinish finish = new SuspensionView.OnFinish() {

				@Override
				public void onHide() {
					titleImage.setImageResource(R.drawable.down_);
				}
			};
			SuspensionView suspensionView = new SuspensionView(activity,
					activity.getResources().getStringArray(
							R.array.crunchies_menu), title, finish);
			suspensionView.setBackgroundDrawable(new BitmapDrawable());
			suspensionView.show(suspensionView.new SuspensionOnitemClick() {

				@Override
				public void onSuspensionItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					// Choosing the type already shown does nothing; choosing another switches
					// harmRank and reloads from the first page.
					switch (arg2) {
					case 0:
						if (harmRank != CharmRank.M) {
							harmRank = CharmRank.M;
							executeTask(true);
						}
						break;
					case 1:
						if (harmRank != CharmRank.F) {
							harmRank = CharmRank.F;
							executeTask(true);
						}
						break;
					case 2:
						if (harmRank != CharmRank.P) {
							harmRank = CharmRank.P;
							executeTask(true);
						}
						break;
					default:
						break;
					}

				}
			});

			break;
		}
	}

	class CharmRankAsyncTask extends
			AsyncTask<BillBoardRequest, Void, BillBoardResponse> {

		boolean isRefresh = false, cancel = false;

		public CharmRankAsyncTask(boolean recrush) {
			isRefresh = recrush;
			// Runs on the UI thread when the task is created and re-enables load-more until a
			// response reports no next page.
			pullDownView.setHasMore(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isRefresh)
				pullDownView.moveToTop();
		}

		@Override
		protected BillBoardResponse doInBackground(BillBoardRequest... params) {
			BillBoardRequest billBoardRequest = params[0];
			// A refresh resets the shared since_id here, so the request built in executeTask is
			// overwritten with "0".
			if (isRefresh) {
				since_id = "0";
			}
			billBoardRequest.getData().setSince_id(since_id);
			BillBoardResponse billBoardResponse;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(billBoardRequest)));
			String urlString = null;
			urlString = HttpUtils.ExecuteHttpPost(urlString, nameValuePairs);
			billBoardResponse = JsonUtls.JsonToObject(urlString,
					BillBoardResponse.class);
			return billBoardResponse;
		}

		@Override
		protected void onPostExecute(BillBoardResponse result) {
			super.onPostExecute(result);
			// The next cursor is saved before the list check, so the following load-more continues
			// after this page even when the page is empty.
			since_id = result.getData().getSince_id();
			if (isRefresh)
				pullDownView.onRefreshComplete();
			else
				pullDownView.onLoadMoreComplete();
			// An empty or missing page leaves the list and hasMore unchanged; for example, a
			// refresh that returns no users keeps the old rows visible.
			if (result.getData().getList() != null
					&& result.getData().getList().size() > 0) {
				if (isRefresh) {
					// The list is cleared only inside this block, so a refresh replaces the rows
					// only when new ones arrived.
					list.clear();
					charmRankAdapter.notifyDataSetInvalidated();

				}
				list.addAll(result.getData().getList());
				if (isRefresh) {
					charmRankAdapter.flag_badge = flag_badge;
					charmRankAdapter.notifyDataSetInvalidated();
				} else {
					charmRankAdapter.flag_badge = flag_badge;
					charmRankAdapter.notifyDataSetChanged();
				}
				// The server's havenextpage flag alone decides whether load-more stays available
				// after a non-empty page.
				if (result.getData().isHavenextpage()) {
					pullDownView.setHasMore(true);
				} else {
					pullDownView.setHasMore(false);
				}

			}

		}

	}
}
