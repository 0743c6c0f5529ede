/*
 * Shows a ranking of users for one gender in a ListView that sits in a PullDownView and is backed
 * by HotUserAdapter. The starting gender comes from ApplicationSettings.getUserStarts (1 female
 * "F", 0 male "M"). The girl and boy layouts switch the gender, save it back and ask the pull view
 * to refresh. Every fetch goes through executeTask, which cancels any earlier CharmRankAsyncTask,
 * so only one request feeds the shared list. After every result the view is marked as having no
 * more data.
 */
package com.zalrano.paopaoshow.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.HotUserAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserStarsRequest;
import com.zalrano.paopaoshow.beans.UserStarsResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class CharmRanking extends BaseActivity implements View.OnClickListener {
	CharmRankAsyncTask charmRankAsyncTask;
	HotUserAdapter charmRankAdapter;
	List<User> list;
	PullDownView pullDownView;
	ListView charm_lisview;
	public static final String TAG = "CharmRankFragment";
	/**
	 * Gender code sent with the request; it stays empty until updateRankingText sees starsTye 0 or
	 * 1.
	 */
	private String type = "";
	/**
	 * 1 selects females and 0 selects males; any other value keeps the previous type.
	 */
	private int starsTye;
	/**
	 * Copied into the adapter on every non-empty result.
	 */
	private int flag_badge = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charm_rank);
		starsTye = ApplicationSettings.getUserStarts();
		list = new ArrayList<User>();
		charmRankAdapter = new HotUserAdapter(this, list);
		findViewById(R.id.layoutgirl).setOnClickListener(this);
		findViewById(R.id.layoutboy).setOnClickListener(this);
		updateRankingText();

		View[] headview = UIUtil.getHeadButtons(this,
				getString(R.string.hot_users), true, true, true,false);
		ImageView leftButton = (ImageView) headview[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);

		// 选择男女 隐藏
		if (starsTye == 0) {
			findViewById(R.id.gender).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gender).setVisibility(View.GONE);
		}
		findViewById(R.id.titleandpaopaohao).setOnClickListener(this);

		charm_lisview = (ListView) findViewById(R.id.charm_lisview);
		pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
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
		// firstLoad starts true on a new instance, so creation marks more data as available and
		// starts a refresh fetch.
		if (firstLoad) {
			pullDownView.setHasMore(true);
			executeTask(true);
		} else {
			pullDownView.onRefreshComplete();

		}
		firstLoad = false;
	}

	private boolean firstLoad = true;

	/**
	 * Maps starsTye to the request type and shows the matching check mark; for example, starsTye 1
	 * gives type "F", with girlselect shown and boyselect gone.
	 */
	public void updateRankingText() {
		switch (starsTye) {
		case 1:
			this.type = "F";
			findViewById(R.id.girlselect).setVisibility(View.VISIBLE);
			findViewById(R.id.boyselect).setVisibility(View.GONE);
			break;
		case 0:
			this.type = "M";
			findViewById(R.id.girlselect).setVisibility(View.GONE);
			findViewById(R.id.boyselect).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Cancelling the old task stops its onPostExecute from running, so after a quick gender switch
	 * only the newer response fills list.
	 */
	private void executeTask(boolean isRefresh) {
		if (charmRankAsyncTask != null) {
			charmRankAsyncTask.cancel(true);
			charmRankAsyncTask = null;
		}
		charmRankAsyncTask = new CharmRankAsyncTask(isRefresh);
		charmRankAsyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.layoutgirl:
			this.starsTye = 1;
			updateRankingText();
			ApplicationSettings.setUserStarts(starsTye);
			// setSelection is skipped when the adapter is empty; the list is then scrolled to the
			// top and a refresh is requested for the newly chosen gender.
			if (charm_lisview.getAdapter().getCount() > 0) {
				charm_lisview.setSelection(0);
			}
			pullDownView.moveToTop();
			pullDownView.onRefresh();
			break;
		case R.id.layoutboy:
			this.starsTye = 0;
			updateRankingText();
			ApplicationSettings.setUserStarts(starsTye);
			if (charm_lisview.getAdapter().getCount() > 0) {
				charm_lisview.setSelection(0);
			}
			pullDownView.moveToTop();
			pullDownView.onRefresh();
			break;
		case R.id.right_button:
			if (charm_lisview.getAdapter().getCount() > 0) {
				charm_lisview.setSelection(0);
			}
			// Scrolls to the top and refreshes the current gender.
			pullDownView.moveToTop();
			pullDownView.onRefresh();
			break;
		}
	}

	class CharmRankAsyncTask extends
			AsyncTask<Void, Void, UserStarsResponse> {
		boolean cancel = false;
		boolean isRefresh;

		public CharmRankAsyncTask(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected UserStarsResponse doInBackground(Void... arg0) {
			// Builds a request that holds only the "json" parameter, in a new list rather than one
			// from HttpUtils.getNVlist().
			UserStarsRequest userStarsRequest = new UserStarsRequest();
			userStarsRequest.getData().setType(type);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(userStarsRequest)));
			String response = HttpUtils.ExecuteHttpPost(null, list);
			return JsonUtls.JsonToObject(response, UserStarsResponse.class);
		}

		@Override
		protected void onPostExecute(UserStarsResponse result) {
			super.onPostExecute(result);
			// The matching completion call stops whichever indicator started this task.
			if (isRefresh) {
				pullDownView.onRefreshComplete();
			} else {
				pullDownView.onLoadMoreComplete();
			}
			// A null result, a missing list or an empty list leaves the current rows untouched.
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				Log.i("userstars", result.getList().size());
				// A refresh clears the old rows before appending; load-more adds after them.
				if (isRefresh) {
					list.clear();
					charmRankAdapter.notifyDataSetInvalidated();
				}
				list.addAll(result.getList());
				if (isRefresh) {
					charmRankAdapter.flag_badge = flag_badge;
					charmRankAdapter.notifyDataSetInvalidated();
				} else {
					charmRankAdapter.flag_badge = flag_badge;
					charmRankAdapter.notifyDataSetChanged();
				}
			}
			// Paging ends after every response, empty or not, so the footer is removed each time.
			pullDownView.setHasMore(false);
			pullDownView.removeFoot();
		}
	}
}
