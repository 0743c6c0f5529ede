/*
 * Lists the posts of the user passed as the "user" extra in a paged pull-to-refresh list. onCreate
 * picks the screen title by whether that user is the current user, attaches the adapter and starts
 * the first fetch. obtainData cancels any running ObtainPostThrown and starts a new one, which
 * calls Api.postUserList off the UI thread and posts the result through handler. On the UI thread
 * the result advances since_id, clears the list on a refresh, appends items and updates whether
 * more pages exist. A delete click asks for confirmation, then removes the row by its stored
 * position.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.PostThrownAdapter;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.PostUserListResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class PostThrown extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    private static final String TAG = "PostThrown";
    private List<PostThreadItem> list;
    private PostThrownAdapter postThrownAdapter;
    private Handler handler;
    private String user_id;
    /**
     * Paging cursor: "0" asks for the first page; it is replaced on the UI thread from each
     * uncancelled response that carries a since_id.
     */
    private String since_id="0";
    ObtainPostThrown obtainPostThrown;
    PullDownView pullDownView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_thrown);
        list = new ArrayList<PostThreadItem>();
        ListView listView = (ListView) findViewById(R.id.listview);
        pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
        postThrownAdapter = new PostThrownAdapter(this,list);
        handler = new Handler();
        listView.setAdapter(postThrownAdapter);
        listView.setOnItemClickListener(this);
        User user = (User)getIntent().getSerializableExtra("user");
        // The activity needs this extra; it is used without a null check.
        user_id = "" +user.getId();
        String title;
        // A match with MApplication's own user id gives the "my posts" title; any other user gets
        // the other title string.
        if(user.getId()==MApplication.getInstance().getMyUserID()){
            title = getString(R.string.my_post_thrown);
        }else{
            title = getString(R.string.ta_post_thrown);
        }
        View[] views = UIUtil.getHeadButtons(this, title, false, true, false, false);
        views[0].setOnClickListener(this);
        pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
            public void onRefresh() {
                obtainData(true);
            }

            public void onLoadMore() {
                obtainData(false);
            }

        });
        obtainData(true);
        
        
    }

    /**
     * Dropping the old task only flags it; its network call still completes, but the checks in run
     * keep it from touching the list.
     */
    private void obtainData(boolean isRefresh) {
        if (obtainPostThrown != null) {
            obtainPostThrown.cancel();
            obtainPostThrown = null;
        }
        obtainPostThrown = new ObtainPostThrown(isRefresh);
        new Thread(obtainPostThrown).start();
    }
    private class ObtainPostThrown implements Runnable{
        /**
         * Written by cancel on the UI thread and read on the worker thread, so volatile makes the
         * change visible to the worker.
         */
        volatile boolean isCancel;
        boolean isRefresh;
        String requestSinceId;
        
        public ObtainPostThrown(boolean isRefresh) {
            this.isRefresh = isRefresh;
            // The cursor is captured when the task is built, so a later change to since_id does
            // not affect this request; a refresh always sends "0", while load-more sends the
            // current since_id.
            this.requestSinceId = isRefresh ? "0" : since_id;
        }
        
        public void cancel(){
            isCancel = true;
        }
        @Override
        public void run() {
            // since_id is advanced on the UI thread, before the UI update. This happens only
            // for uncancelled responses that carry one.
            final PostUserListResponse postUserListResponse = Api.postUserList(user_id, requestSinceId);
            // The flag is checked here and again on the UI thread, so cancelling after this point
            // still stops the update already posted.
            if(!isCancel){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isCancel){
                            return;
                        }
                        if(postUserListResponse!=null && postUserListResponse.getData()!=null && postUserListResponse.getData().getSince_id()!=null){
                            since_id  = postUserListResponse.getData().getSince_id();
                        }
                      
                        if(isRefresh){
                            // A refresh clears the old rows only when the response carries a list,
                            // so a failed refresh keeps the rows already shown.
                            if(postUserListResponse!=null && postUserListResponse.getData()!=null&&postUserListResponse.getData().getList()!=null){
                                list.clear();
                            }
                            pullDownView.onRefreshComplete();
                        }else {
                            pullDownView.onLoadMoreComplete();
                        }
                        
                        // With a null response or null data the adapter is not notified and
                        // hasMore keeps its previous value.
                        if(postUserListResponse!=null && postUserListResponse.getData()!=null){
                            if(postUserListResponse.getData().getList()!=null){
                                list.addAll(postUserListResponse.getData().getList());
                            }
                            postThrownAdapter.notifyDataSetChanged();
                            if(postUserListResponse.getData().isHavenextpage()){
                                pullDownView.setHasMore(true);
                            }else {
                                pullDownView.setHasMore(false);
                            }
                        }
                    }
                });
            }
            
        }
        
    }

    /**
     * Cancelling here makes any update already posted return early once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(obtainPostThrown!=null){
            obtainPostThrown.cancel();
            obtainPostThrown = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            onBackPressed();
            break;
        case R.id.delete:
            delete(v);
            break;
        default:
            break;
        }
    }

    /**
     * Relies on the clicked view carrying its PostThreadItem under tag_2 and its list position
     * under tag_1.
     */
    private void delete(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(getString(R.string.del_post_remind));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PostThreadItem postThreadItem = (PostThreadItem) v.getTag(R.id.tag_2);
                Api.deletePost("" + postThreadItem.getId());
                // The Integer is unboxed to an int, so list.remove below removes by index, not by
                // object.
                int po = (Integer) v.getTag(R.id.tag_1);
                list.remove(po);
                postThrownAdapter.notifyDataSetChanged();
            }
        });
        Dialog dialog;
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
        
    }
}
