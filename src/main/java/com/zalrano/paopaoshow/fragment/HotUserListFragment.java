/*
 * Shows one page of hot users filtered by gender, with a switch between two rankings and a button
 * to reload. The chosen ranking, starsTye, is read from and saved to ApplicationSettings.
 * updateRankingText turns it into the type code "M" or "F", which CharmRankAsyncTask sends as
 * JSON. The view is built once and reused: the first build starts a load, and later clicks ask the
 * pull view to refresh. Each finished task fills the list only when users came back, and it always
 * turns off further paging.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.HotUserAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserStarsRequest;
import com.zalrano.paopaoshow.beans.UserStarsResponse;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.PullDownView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门用户
 */
public class HotUserListFragment extends Fragment implements OnClickListener {

    public static final String TAG = "HotUserListFragment";

    private View view;

    private Activity activity;

    /**
     * Gender code sent with each request: "M" for starsTye 0 and "F" for 1. It stays "" if the
     * stored value is neither.
     */
    private String type = "";

    /**
     * Set to 1 and copied into the adapter before each list update.
     */
    private int flag_badge = 1;
    List<User> list;
    private int starsTye;
    PullDownView pullDownView;
    HotUserAdapter charmRankAdapter;
    CharmRankAsyncTask charmRankAsyncTask;
    ListView charm_lisview;

    /**
     * Cleared after the first build, so only the first creation of the view starts a load.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        list = new ArrayList<User>();
        charmRankAdapter = new HotUserAdapter(activity, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. Later calls reuse it, so listener
        // setup and the first load run only once.
        if (view == null) {
            view = inflater.inflate(R.layout.charm_rank, null);
            starsTye = ApplicationSettings.getUserStarts();
            view.findViewById(R.id.layoutgirl).setOnClickListener(this);
            view.findViewById(R.id.layoutboy).setOnClickListener(this);
            girlselect = (TextView) view.findViewById(R.id.girlselect);
            boyselect = (TextView) view.findViewById(R.id.boyselect);
            updateRankingText();
            View[] headview = UIUtil.getHeadButtons(view, getString(R.string.hot_users), true, true, true, false);
            headview[0].setOnClickListener(this);
            TextView rightimg = (TextView) view.findViewById(R.id.right_button);
            rightimg.setText(R.string.change);
            rightimg.setOnClickListener(this);

            // The gender bar is visible only when the stored ranking is 0 at creation; with 1 it
            // is hidden.
            if (starsTye == 0) {
                view.findViewById(R.id.gender).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.gender).setVisibility(View.GONE);
            }
            charm_lisview = (ListView) view.findViewById(R.id.charm_lisview);
            pullDownView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
            pullDownView.setRefreshListioner(new OnRefreshListioner() {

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
            if (firstLoad) {
                pullDownView.setHasMore(true);
                executeTask(true);
            } else {
                pullDownView.onRefreshComplete();
            }
            firstLoad = false;
        }
        // A reused view may still be attached to the container of an earlier call. It is detached
        // first because a View can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private TextView girlselect;
    private TextView boyselect;

    /**
     * Maps starsTye to the request type and to which of the two labels is shown. A value of 0
     * gives "M" with boyselect visible, and 1 gives "F" with girlselect visible. Any other value
     * changes nothing. It must run after girlselect and boyselect are found.
     */
    public void updateRankingText() {

        switch (starsTye) {
        case 0:
            type = "M";
            girlselect.setVisibility(View.GONE);
            boyselect.setVisibility(View.VISIBLE);
            break;
        case 1:
            type = "F";
            girlselect.setVisibility(View.VISIBLE);
            boyselect.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Only the latest task is left to finish. A running task is cancelled and dropped, so its
     * onPostExecute does not run.
     */
    private void executeTask(boolean isRefresh) {
        if (charmRankAsyncTask != null) {
            charmRankAsyncTask.cancel(true);
            charmRankAsyncTask = null;
        }
        charmRankAsyncTask = new CharmRankAsyncTask(isRefresh);
        charmRankAsyncTask.execute();
    }

    class CharmRankAsyncTask extends AsyncTask<Void, Void, UserStarsResponse> {
        boolean cancel = false;
        boolean isRefresh = false;

        public CharmRankAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        /**
         * Runs off the main thread and reads the fragment's current type, so the gender set before
         * the task starts decides which ranking is fetched. No paging value is sent, so every
         * request asks for the same list.
         */
        @Override
        protected UserStarsResponse doInBackground(Void... params) {

            UserStarsRequest userStarsRequest = new UserStarsRequest();
            userStarsRequest.getData().setType(type);

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(userStarsRequest)));
            String req = HttpUtils.ExecuteHttpPost(null, list);
            return JsonUtls.JsonToObject(req, UserStarsResponse.class);
        }

        @Override
        protected void onPostExecute(UserStarsResponse result) {
            super.onPostExecute(result);
            // An empty or missing list leaves the current rows in place, even on refresh. A
            // non-empty list replaces the rows on refresh and is appended otherwise.
            if (result != null && result.getList() != null && result.getList().size() > 0) {
                Log.i("userstars", result.getList().size());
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
            if (isRefresh) {
                pullDownView.onRefreshComplete();
            } else {
                pullDownView.onLoadMoreComplete();
            }
            // setHasMore(false) and removeFoot follow every finished task, so the ranking is
            // treated as a single page.
            pullDownView.setHasMore(false);
            pullDownView.removeFoot();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            activity.onBackPressed();
            break;
        case R.id.layoutgirl:
            // Choosing the girls' ranking stores 1, switches type to "F", jumps back to the first
            // row and asks the pull view to refresh.
            starsTye = 1;
            updateRankingText();
            ApplicationSettings.setUserStarts(starsTye);
            if (charm_lisview.getAdapter().getCount() > 0) {
                charm_lisview.setSelection(0);
            }
            pullDownView.moveToTop();
            pullDownView.onRefresh();
            break;
        case R.id.layoutboy:
            // Same steps for the boys' ranking, which stores 0 and switches type to "M".
            starsTye = 0;
            updateRankingText();
            ApplicationSettings.setUserStarts(starsTye);
            if (charm_lisview.getAdapter().getCount() > 0) {
                charm_lisview.setSelection(0);
            }
            pullDownView.moveToTop();
            pullDownView.onRefresh();
            break;

        case R.id.right_button:
            // Scrolls to the top and asks for a refresh of the current ranking. It then records a
            // click event with the viewer's gender and the gender code of the ranking.
            if (charm_lisview.getAdapter().getCount() > 0) {
                charm_lisview.setSelection(0);
            }
            pullDownView.moveToTop();
            pullDownView.onRefresh();

            PB_CYAgent.onEvent(activity, "faxian-remenyonghu-Btn_huanyipi", "sex", "manfemale",
                    PB_CY_TOOLS.getGenderCYMyUser(), PB_CY_TOOLS.getGenderCY(type));
            break;
        default:
            break;
        }
    }
}
