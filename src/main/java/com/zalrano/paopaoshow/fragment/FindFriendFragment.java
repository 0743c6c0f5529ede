/*
 * Searches the server for users by keyword and lists them, with pull-down to search again and
 * pull-up to fetch the next page. Every search goes through searchUser, which cancels the running
 * SearchUserTask and starts a new one with the trimmed text of the search box. The task clears the
 * list for a new search and posts the keyword and since_id as JSON off the main thread. On success
 * it replaces or appends users, keeps the returned since_id as the cursor for the next page, and
 * ends the pull view's refresh or load-more state. The list, adapter, since_id and current task
 * are shared by the fragment and its task.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.SearchUserRequest;
import com.zalrano.paopaoshow.beans.SearchUserResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.PullDownView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

/**
 * 加好友
 */
public class FindFriendFragment extends Fragment implements OnClickListener, OnItemClickListener {

    private View view;
    private Activity activity;
    private List<User> list;
    private NearbyAdapter adapter;
    private PullDownView pullDownView;
    private EditText searchEdittext;//搜索的EditText
    private Handler handler;
    /**
     * Paging cursor sent with each search. It is reset to "0" for a new search and replaced by the
     * server's since_id after each successful response, so a load-more continues where the last
     * page ended.
     */
    private String since_id = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.search, null);

        // The list and adapter are created here, so both stay null until the view exists; init
        // checks for that before using them.
        list = new ArrayList<User>();
        adapter = new NearbyAdapter(activity, list);
        View[] headerView = UIUtil.getHeadButtons(view, getString(R.string.add_friend), false, true, true, false);
        headerView[0].setOnClickListener(this);
        ImageView right_button = (ImageView) headerView[1];
        right_button.setImageResource(R.drawable.ok_);
        right_button.setOnClickListener(this);
        searchEdittext = (EditText) view.findViewById(R.id.searchEdittext);
        pullDownView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
        pullDownView.setShowFootDividers(false);
        // No search runs when the view opens, so the pull view is told up front that no refresh is
        // in progress.
        pullDownView.onRefreshComplete();
        pullDownView.setRefreshListioner(new OnRefreshListioner() {

            @Override
            public void onRefresh() {
                searchUser(true);
            }

            @Override
            public void onLoadMore() {
                searchUser(false);
            }
        });
        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);

        searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // For blank text, returning true consumes the action and no search runs. For any
                // other text a new search starts, and returning false leaves the action to the
                // default handling.
                String string = v.getText().toString();
                if (string == null || string.trim().equals("")) {
                    return true;
                }
                searchUser(true);
                return false;
            }
        });

        handler = new Handler();
        list.clear();
        adapter.notifyDataSetInvalidated();
        if (handler != null) {
            // After 300 ms the box is emptied and focused, so the screen opens ready for typing.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchEdittext.setText("");
                    searchEdittext.requestFocus();
                }
            }, 300);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // AsyncTask skips onPostExecute for a cancelled task, so cancelling here stops a running
        // search from touching the list and pull view after the view is gone.
        if (searchUserTask != null) {
            searchUserTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Clears the search box and the results from outside the fragment. Each step is guarded
     * because these fields are set only once onCreateView has run.
     */
    public void init() {
        if (searchEdittext != null) {
            searchEdittext.setText("");
        }
        if (list != null) {
            list.clear();
            adapter.notifyDataSetInvalidated();
        }
    }

    // 搜索用户
    private void searchUser(boolean isRefresh) {
        if (isRefresh) {
            // A new search shows the list from the top. The keyboard is hidden for both kinds of
            // search.
            pullDownView.moveToTop();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
        // For example, if a load-more is running when the user pulls down to refresh, the
        // load-more task is cancelled and onLoadMoreComplete is called here, because the new
        // refresh task will only end the refresh state.
        if (searchUserTask != null) {
            searchUserTask.cancel(true);
            // A cancelled task skips onPostExecute; the new one ends the state of its own kind.
            if (searchUserTask.isRefresh != isRefresh) {
                if (searchUserTask.isRefresh) {
                    pullDownView.onRefreshComplete();
                } else {
                    pullDownView.onLoadMoreComplete();
                }
            }
        }
        searchUserTask = new SearchUserTask(isRefresh);
        // The trimmed keyword is the task's only parameter; an empty one is handled in
        // doInBackground.
        searchUserTask.execute(new String[] { searchEdittext.getText().toString().trim() });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            activity.onBackPressed();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
            break;
        case R.id.right_button:
            searchUser(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped user's page, passing the tag "search".
        User user = (User) parent.getAdapter().getItem(position);
        UIUtil.startToOtherMainPage(activity, user, "search", null);
    }

    SearchUserTask searchUserTask;

    class SearchUserTask extends AsyncTask<String, Void, String> {

        /**
         * True for a new search from the top, false for loading the next page. It decides whether
         * the list is replaced or extended, and which pull state the task ends.
         */
        boolean isRefresh;

        public SearchUserTask(Boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a new search empties the list at once, so old results vanish while the request
            // runs; a load-more keeps the current rows.
            if (isRefresh) {
                FindFriendFragment.this.list.clear();
                FindFriendFragment.this.adapter.notifyDataSetInvalidated();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // A blank keyword sends no request: the task waits 100 ms and returns null, so
            // onPostExecute only ends the pull state.
            if (params[0].toString().trim().length() > 0) {

                SearchUserRequest request = new SearchUserRequest();
                request.getData().setKeyword(params[0]);
                // A new search asks for the first page by sending since_id "0"; a load-more sends
                // the cursor kept from the last response.
                if (isRefresh) {
                    since_id = "0";
                }
                request.getData().setSince_id(since_id);
                // The JSON request is added under the key "json" to the parameter list that
                // HttpUtils.getNVlist returns.
                List<NameValuePair> list = HttpUtils.getNVlist();
                list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(request)));

                result = HttpUtils.ExecuteHttpPost(null, list);

            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Several cases leave the list and since_id unchanged: a null result, a response that
            // does not parse, or an rsp other than "1". The pull state is still ended below.
            if (result != null) {

                SearchUserResponse response = JsonUtls.JsonToObject(result, SearchUserResponse.class);

                if (response != null && "1".equals(response.getRsp())) {
                    if (isRefresh) {
                        FindFriendFragment.this.list.clear();
                        // When a new search returns no users, a long toast says nothing was found
                        // and the list stays empty.
                        if ((response.getData().getList() == null || response.getData().getList().size() < 1)) {
                            MApplication.getInstance().showMsg(getString(R.string.serach_no), Toast.LENGTH_LONG);
                        }
                    }
                    List<User> temp = response.getData().getList();
                    if (temp != null) {
                        FindFriendFragment.this.list.addAll(temp);
                    }
                    // A new search replaced every row, so the adapter is invalidated; a load-more
                    // only appended rows, so notifyDataSetChanged is used.
                    if (isRefresh) {
                        FindFriendFragment.this.adapter.notifyDataSetInvalidated();
                    } else {
                        FindFriendFragment.this.adapter.notifyDataSetChanged();
                    }
                    // The returned since_id becomes the cursor for the next load-more, and the
                    // server's havenextpage flag tells the pull view whether more pages exist.
                    FindFriendFragment.this.since_id = response.getData().getSince_id();
                    FindFriendFragment.this.pullDownView.setHasMore(response.getData().isHavenextpage());
                }
            }
            // Every task that was not cancelled reaches this point, successful or not, so the pull
            // view leaves its loading state after each result.
            if (isRefresh) {
                FindFriendFragment.this.pullDownView.onRefreshComplete();
            } else {
                FindFriendFragment.this.pullDownView.onLoadMoreComplete();
            }
        }
    }
}
