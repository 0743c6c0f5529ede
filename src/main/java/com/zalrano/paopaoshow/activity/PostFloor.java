/*
 * Shows one post thread as a header view above its replies in a pull-to-refresh list. onCreate
 * reads the PostThreadItem extra, builds the header from it and starts a fetch. ObtainPostDetails
 * calls Api.postThread on a background thread and posts the result through handler to the UI
 * thread, where it replaces or extends list, advances sinceId and refills the header from the
 * first item. Refresh and load-more both go through obtainData, which flags the previous request
 * as cancelled before starting a new one. Clicks on header and row views are routed by view id in
 * onClick to a profile, reply, image viewer or delete.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.PostFloorAdapter;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class PostFloor extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "PostFloor";
    private TextView time_textview;
    private TextView wait_down_text;
    private ProgressBar wait_down_progressbar;
    /**
     * Backs postFloorAdapter; it is only changed inside runnables posted to handler and in the
     * delete dialog callback, so all changes happen on the UI thread.
     */
    private List<PostThreadItem> list;
    private ListView listView;
    View headView;
    private ImageView avatar;
    private TextView user_name;
    private Button author_tag;
    private TextView time;
    private TextView title;
    private ImageView charm;
    private ImageView lv;
    private ImageView image_show;
    private TextView reply;
    RelativeLayout show_img_relativelayout;

    Handler handler;
    PostFloorAdapter postFloorAdapter;
    ObtainPostDetails obtainPostDetails;
    PullDownView pullDownView;
    /**
     * Paging cursor sent by load-more: it starts as "0" and is replaced by the server's since_id
     * after each uncancelled, non-empty response, while a refresh always sends "0".
     */
    String sinceId = "0";
    /**
     * Text form of the thread item's id, set in onCreate before the first obtainData call and
     * reused by every later request.
     */
    String postId;
    boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_floor);
        pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
        list = new ArrayList<PostThreadResponse.PostThreadItem>();
        postFloorAdapter = new PostFloorAdapter(this, list);
        listView = (ListView) findViewById(R.id.listview);
        time_textview = (TextView) findViewById(R.id.time_textview);
        wait_down_text = (TextView) findViewById(R.id.wait_down_text);
        wait_down_progressbar = (ProgressBar) findViewById(R.id.wait_down_progressbar);
        listView.setOnItemClickListener(this);
        show_img_relativelayout = (RelativeLayout) findViewById(R.id.show_img_relativelayout);
        // The activity needs this extra: it is used below without a null check for the header and
        // for postId.
        PostThreadItem postThreadItem = (PostThreadItem) getIntent().getSerializableExtra("postThreadItem");

        // The header is added here, before any adapter is attached; the adapter is only set once
        // the first non-empty response arrives.
        initListView(listView, postFloorAdapter, postThreadItem);

        postId = "" + postThreadItem.getId();
        Log.i(TAG, postId);

        // Created on the UI thread, so runnables the worker posts here run on the main looper; it
        // must exist before obtainData starts the worker.
        handler = new Handler();

        obtainData(true);

        View[] views = UIUtil.getHeadButtons(this, getString(R.string.floor), false, true, false, false);

        // The first head button sends its clicks to onClick, where the left_button case goes back.
        views[0].setOnClickListener(this);

        pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
            public void onRefresh() {
                obtainData(true);
            }

            public void onLoadMore() {
                obtainData(false);
            }

        });
    }

    /**
     * Builds the header from the intent's item before any network data exists: a null or blank
     * title collapses the title view to zero height, and a positive width means the item has an
     * image that is sized by ImageUtil and loaded. The image URL comes from ImageUtil.getImageUrl
     * when it returns one; otherwise the _s thumbnail is used on Wi-Fi and the _t thumbnail
     * elsewhere.
     */
    private void initListView(ListView listView, ListAdapter adapter, PostThreadItem postThreadItem) {
        headView = LayoutInflater.from(this).inflate(R.layout.post_floor_head, null);
        avatar = (ImageView) headView.findViewById(R.id.avatar);
        user_name = (TextView) headView.findViewById(R.id.user_name);
        author_tag = (Button) headView.findViewById(R.id.author_tag);
        avatar.setOnClickListener(this);
        avatar.setTag(postThreadItem);
        user_name.setOnClickListener(this);
        user_name.setTag(postThreadItem);
        time = (TextView) headView.findViewById(R.id.time);
        title = (TextView) headView.findViewById(R.id.title);
        LayoutParams layoutParams = (LayoutParams) title.getLayoutParams();
        // Example: a title of "   " trims to "" and gets height 0, so it takes no space; any other
        // text wraps to its content.
        if (postThreadItem.getTitle() == null || postThreadItem.getTitle().trim().equals("")) {
            layoutParams.height = 0;
        } else {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        title.setLayoutParams(layoutParams);
        charm = (ImageView) headView.findViewById(R.id.charm);
        lv = (ImageView) headView.findViewById(R.id.lv);
        reply = (TextView) headView.findViewById(R.id.reply);
        image_show = (ImageView) headView.findViewById(R.id.image_show);
        image_show.setTag(postThreadItem);
        layoutParams = (LayoutParams) image_show.getLayoutParams();
        ImageUtil.initLayoutParams(layoutParams, postThreadItem.getWidth(), postThreadItem.getHeight(), this,
                image_show, 1001);
        image_show.setOnClickListener(this);

        // A width of 0 or less is treated as no image, so the top margin is removed instead of set
        // to 15dp.
        if (postThreadItem.getWidth() > 0) {
            layoutParams.topMargin = CommonUtils.dip2px(getApplication(), 15.0F);
            String url = ImageUtil.getImageUrl(this, postThreadItem.getThumb_url(), postThreadItem.getWidth(),
                    postThreadItem.getHeight());
            if (url != null) {
                ImageManager.getInstance().download(url, image_show, null, R.drawable.baoba_defult);
            } else {
                if (HttpUtils.isWiFiActive(this)) {
                    ImageManager.getInstance().download(postThreadItem.getThumb_url_s(), image_show, null,
                            R.drawable.baoba_defult);
                    // The fallback URL is kept under tag_1 for showImage to pass as small_url;
                    // when getImageUrl returns a URL, tag_1 is left unset and getTag returns null
                    // there.
                    image_show.setTag(R.id.tag_1, postThreadItem.getThumb_url_s());
                } else {
                    ImageManager.getInstance().download(postThreadItem.getThumb_url_t(), image_show, null,
                            R.drawable.baoba_defult);
                    image_show.setTag(R.id.tag_1, postThreadItem.getThumb_url_t());
                }
            }
        } else {
            layoutParams.topMargin = 0;
        }

        image_show.setLayoutParams(layoutParams);
        listView.addHeaderView(headView);
    }

    /**
     * Refreshes the header from a loaded item, re-tagging the avatar, name and reply views so
     * onClick can read the item back. The level and charm overlays are both drawn from credit_lv,
     * differing only in background and last argument.
     */
    private void fillHeadView(PostThreadItem postThreadItem, User author) {

        ImageManager.getInstance().download(postThreadItem.getUser().getAvatar_tiny(), avatar, null,
                R.drawable.baoba_defult);
        user_name.setText(postThreadItem.getUser().getNickname());
        title.setText(postThreadItem.getTitle());

        time.setText(TimeUtils.getUserInformationStringDate(postThreadItem.getCreate_time()));
        avatar.setTag(postThreadItem);
        reply.setTag(postThreadItem);
        user_name.setTag(postThreadItem);
        user_name.setOnClickListener(this);
        avatar.setOnClickListener(this);
        reply.setOnClickListener(this);
        reply.setTag(postThreadItem);
        UIUtil.setImageOverlay(lv, postThreadItem.getUser().getCredit_lv(), R.drawable.main_lv_bg, 0);
        UIUtil.setImageOverlay(charm, postThreadItem.getUser().getCredit_lv(), R.drawable.main_charm_bg, 1);
        // The author tag appears only when the item's user id equals the thread author's id from
        // the response.
        if (postThreadItem.getUser().getId() == author.getId()) {
            author_tag.setVisibility(View.VISIBLE);
        } else {
            author_tag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Example: after a page returns since_id "x", load-more sends "x" while a pull-down refresh
     * sends "0".
     */
    private void obtainData(boolean isRefresh) {
        if (obtainPostDetails != null) {
            // Only sets a flag: the earlier thread still finishes its network call, and its posted
            // runnable still ends the refresh or load-more indicator, but it skips the list
            // update.
            obtainPostDetails.cancle();
        }
        String requestSinceId = sinceId;
        if (isRefresh) {
            requestSinceId = "0";
        }
        obtainPostDetails = new ObtainPostDetails(requestSinceId, postId, isRefresh);
        new Thread(obtainPostDetails).start();
    }

    /**
     * The sinceId constructor argument is stored and sent when the thread executes.
     */
    class ObtainPostDetails implements Runnable {
        private String postId;
        private String requestSinceId;
        /**
         * Always "0" here, and sent as the author-only argument of every request.
         */
        private String authorOnly = "0";
        private String orderBy;
        private boolean isRefresh;
        private boolean isCancle;

        public ObtainPostDetails(String sinceId, String postId, boolean isRefresh) {
            this.postId = postId;
            this.requestSinceId = sinceId;
            this.isRefresh = isRefresh;
            isCancle = false;
        }

        public void cancle() {
            isCancle = true;
        }

        @Override
        public void run() {
            // Blocks on the network on this worker thread; temp may be null.
            final PostThreadResponse temp = Api.postThread(postId, requestSinceId, authorOnly, orderBy);
            // Views and list are only touched in the posted runnable, on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "111");
                    // A non-null server message is treated as an empty state: the header is
                    // removed, further loading is disabled and the message is shown in the pull
                    // view.
                    if (temp != null && temp.getData().getMessage() != null) {
                        Log.i(TAG, temp.getData().getMessage());
                        listView.removeHeaderView(headView);
                        pullDownView.setHasMore(false);
                        pullDownView.setEmptyHeaderViewText(temp.getData().getMessage());
                        
                    }
                    // Runs for every response, whether cancelled, null or empty, so the pull
                    // indicator always stops.
                    if (isRefresh) {
                        pullDownView.onRefreshComplete();
                    } else {
                        pullDownView.onLoadMoreComplete();
                    }
                    // Only an uncancelled response with at least one item changes the list; an
                    // empty page leaves list, sinceId and hasMore as they were.
                    if (!isCancle && temp != null && temp.getData().getList() != null
                            && temp.getData().getList().size() >= 1) {

                        // A refresh clears before appending so the first page replaces old rows
                        // instead of duplicating them.
                        if (isRefresh) {
                            list.clear();
                            postFloorAdapter.notifyDataSetChanged();
                        }
                        if (temp.getData().getList() != null && temp.getData().getList().size() > 0) {
                            sinceId = temp.getData().getSince_id();
                            Log.i(TAG, "-" + temp.getData().getList().size());
                            list.addAll(temp.getData().getList());
                            postFloorAdapter.notifyDataSetChanged();
                            postFloorAdapter.setAuthor(temp.getData().getAuthor());
                            pullDownView.setHasMore(temp.getData().isHavenextpage());
                        }
                        if (temp.getData().getList() != null && list != null && list.size() > 0) {
                            // Runs after every successful page; on load-more, list.get(0) is still
                            // the first item of the earliest page, so the header stays on the same
                            // item.
                            fillHeadView(list.get(0), temp.getData().getAuthor());
                        }

                        // The adapter is attached on the first non-empty response, after the
                        // header added in initListView.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(postFloorAdapter);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // The avatar, name, reply and image views carry a PostThreadItem tag set in initListView
        // or fillHeadView; the delete_1 case relies on the clicked view carrying one as well.
        switch (v.getId()) {
        case R.id.left_button:
            onBackPressed();
            break;
        case R.id.avatar:
        case R.id.user_name:
            PostThreadItem postThreadItem = (PostThreadItem) v.getTag();
            UIUtil.startToOtherMainPage(this, postThreadItem.getUser(), null, null);
            break;
        case R.id.reply:
            postThreadItem = (PostThreadItem) v.getTag();
            toReply(postThreadItem, 2);
            break;
        case R.id.image_show:
            showImage(v);
            break;
        case R.id.delete_1:
            postThreadItem = (PostThreadItem) v.getTag();
            deleteItem(postThreadItem.getId());
            break;
        default:
            break;
        }

    }

    /**
     * flag is passed on as issue_flag; the reply click always sends 2.
     */
    private void toReply(PostThreadItem postThreadItem, int flag) {
        Intent intent = new Intent(this, IssueBaoba.class);
        intent.putExtra("issue_flag", flag);
        intent.putExtra("postThreadItem", postThreadItem);
        UIUtil.startActivityForAnim(this, intent);
    }

    /**
     * Asks for confirmation first; on confirm it removes only the first row whose id matches,
     * updates the adapter and calls Api.deletePost. If no row matches, nothing is removed and no
     * delete is sent.
     */
    private void deleteItem(final int id) {
        Dialog dialog = UIUtil.getCommonDialog(PostFloor.this, getString(R.string.del_post_reply_remind),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        for (int i = 0; i < list.size(); i++) {
                            if (id == list.get(i).getId()) {
                                list.remove(i);
                                postFloorAdapter.notifyDataSetChanged();
                                Api.deletePost("" + id);
                                break;
                            }

                        }
                    }
                });
        dialog.show();
    }

    private void showImage(View view) {
        String url;
        String smailUrl = "";
        PostThreadItem postThreadItem = (PostThreadItem) view.getTag();
        // The full-size URL depends on HttpUtils.isSmallImage (the _s or _b thumbnail), while
        // small_url is whatever URL initListView stored under tag_1.
        if (HttpUtils.isSmallImage(this)) {
            url = postThreadItem.getThumb_url_s();
        } else {
            url = postThreadItem.getThumb_url_b();
        }
        Intent intent = new Intent(this, BaoBaImageShow.class);
        smailUrl = (String) view.getTag(R.id.tag_1);
        intent.putExtra("small_url", smailUrl);
        intent.putExtra("big_url", url);
        intent.putExtra("width", postThreadItem.getWidth());
        intent.putExtra("height", postThreadItem.getHeight());
        startActivity(intent);
    }
}
