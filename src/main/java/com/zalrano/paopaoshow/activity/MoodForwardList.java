/*
 * Lists the forwards of one talk, whose id arrives as the "talk_id" intent extra, in pages driven
 * by a pull-down view. Pull-to-refresh and load-more both call executeTask, which cancels any
 * running GetUserlist and starts a new one. The shared since_id field is the paging cursor: it is
 * reset to "0" for a refresh, sent to Api.TalkForwardList, and then replaced by the value in each
 * successful answer. Tapping a row opens DynamicDetails for that event's id.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.ForwardMoodAdapter;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse;
import com.zalrano.paopaoshow.beans.TalkForwardListResponse;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class MoodForwardList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "MoodForwardList";
    private List<TalkEventlistResponse.TalkEvent> list;
    private ForwardMoodAdapter forwardMoodAdapter;
    private PullDownView downView;
    /**
     * Paging cursor. "0" asks for the first page, and after each successful answer it holds the
     * server-supplied value for the next load-more.
     */
    private String since_id = "0";
    private String talk_id = null;
    GetUserlist getUserlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        Intent intent = getIntent();
        talk_id = intent.getStringExtra("talk_id");
        View[] views = UIUtil.getHeadButtons(MoodForwardList.this, getString(R.string.forward_this_talk), false, true, false, false);
        views[0].setOnClickListener(this);
        list = new ArrayList<TalkEventlistResponse.TalkEvent>();
        forwardMoodAdapter = new ForwardMoodAdapter(this, list);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(forwardMoodAdapter);
        listview.setOnItemClickListener(this);

        downView = (PullDownView) findViewById(R.id.list_pulldown_view);
        downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
                executeTask(true);
            }

            @Override
            public void onLoadMore() {
                executeTask(false);
            }
        });
        // The first page is fetched as a refresh, so it starts from since_id "0".
        executeTask(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so only the newest request's page reaches the
     * list.
     */
    private void executeTask(boolean isRefresh) {
        if (getUserlist != null) {
            getUserlist.cancel(true);
            getUserlist = null;
        }
        getUserlist = new GetUserlist(isRefresh);
        getUserlist.execute();

    }

    class GetUserlist extends AsyncTask<Integer, Void, TalkForwardListResponse> {
        private boolean isRefresh;

        public GetUserlist(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before doInBackground, so the reset is already in place
            // when the request reads since_id.
            if (isRefresh) {
                since_id = "0";
            }
        }

        @Override
        protected TalkForwardListResponse doInBackground(Integer... params) {
            return Api.TalkForwardList(talk_id, since_id);
        }

        @Override
        protected void onPostExecute(TalkForwardListResponse result) {
            super.onPostExecute(result);
            // Every answer, none included, ends the refresh or load-more indicator. Unless rsp is
            // "1", the list stays unchanged.
            if (isRefresh) {
                downView.onRefreshComplete();
            } else {
                downView.onLoadMoreComplete();
            }
            // A refresh replaces the list while load-more appends to it. The answer's havenextpage
            // flag decides whether the pull-down view offers more.
            if (result != null && "1".equals(result.getRsp())) {
                if (isRefresh) {
                    list.clear();
                }
                list.addAll(result.getData().getList());
                forwardMoodAdapter.notifyDataSetChanged();
                since_id = result.getData().getSince_id();
                if (result.getData().isHavenextpage()) {
                    downView.setHasMore(true);
                } else {
                    downView.setHasMore(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "0000000000000000000000000000");
        // The adapter item at the tapped position is a TalkEvent, and its id becomes the talk_id
        // passed to the detail screen.
        TalkEventlistResponse.TalkEvent innerEvent = (TalkEventlistResponse.TalkEvent) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, DynamicDetails.class);
        intent.putExtra("talk_id", innerEvent.getId());
        UIUtil.startActivityForAnim(this, intent);
    }
}
