/*
 * Shows one post's thread in a pull-to-refresh list. Pages load on a worker thread, and the
 * results are applied on the UI thread through a Handler. onCreate reads the post id from the
 * launching intent, wires the header buttons and the list, and starts the first refresh. A refresh
 * resets the paging cursor to "0", while load-more reuses the since_id returned by the last page.
 * Sort order and the author-only filter are "0"/"1" strings that each new fetch captures, so
 * changing them triggers a refresh. A Weibo or QQ authorization fills a shared map, which a bind
 * task posts; on success the share input screen opens.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.PostDetailAdapter;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostsItem;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse.PostTimeItem;
import com.zalrano.paopaoshow.beans.UserBindAccountRequest;
import com.zalrano.paopaoshow.beans.UserBindAccountResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.PullDownView.OnRefreshListioner;
import com.zalrano.paopaoshow.view.SuspensionView;
import com.zalrano.paopaoshow.view.SuspensionView.OnFinish;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetails extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "PostDetails";

    private Context                                          context;
    
    private PullDownView pullDownView;

    private PostDetailAdapter                                detailAdapter;

    private RelativeLayout                                   comment_rel;
    
    private Handler handler;
    
    private TextView headTitle;
    
    /**
     * Paging cursor from the last page that returned items; obtainData sends it for load-more, and
     * the fetch callback replaces it.
     */
    private String sinceId = "0";
    
    /**
     * Id of the displayed post, taken from the intent extra in onCreate and sent with every fetch.
     */
    private String postId = "0";
    
    /**
     * Either "0" or "1"; orderBy() flips it, and when it is "1" the menu's first entry shows the
     * ascending label.
     */
    private String orderBy = "0";
    
    /**
     * "0" shows all entries and "1" only the author's; onlyAuthor sets it from the dropdown
     * position.
     */
    private String authoronly = "0";
    
    private ImageView titleImage;
    
    private ImageView author_only;
    
    /**
     * Backing list shared with detailAdapter; every change to it here runs on the UI thread,
     * either in the handler-posted fetch callback or in dialog click handlers.
     */
    List<PostThreadItem> list;
    
    ListView detailsListView;
    
    /**
     * Most recent fetch job; obtainData cancels it before starting another, so a superseded
     * response never touches the list.
     */
    ObtainPostDetails obtainPostDetails;
    
    LoginResponse loginResponseBeans;
    
    /**
     * Filled by the Weibo or QQ auth callback with access_token, expires_in, uid and type, then
     * read by BindAccountTask on its background thread.
     */
    HashMap<String,String> thirdInfo;
    
    Tencent mTencent;
    
    /** 微博 */
    SsoHandler mSsoHandler;
    
    /**
     * Current bind request; bindAccount cancels a running one before starting a new one.
     */
    BindAccountTask bindTask;
    
    boolean isRefresh;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_details);
        
        // The launching intent must carry a PostTimeItem under "postTimeItem"; without it
        // postTimeItem is null and getId throws.
        PostTimeItem postTimeItem = (PostTimeItem) getIntent().getSerializableExtra("postTimeItem");
        postId = postTimeItem.getId();
        
        handler = new Handler();
        
        context = this;
        
        list = new ArrayList<PostThreadItem>();

        // The returned views are used by index: 2 is the title text, 3 the dropdown arrow and 4
        // the author-only icon, and indexes 0 to 3 all route to this activity's onClick.
        View[] views = UIUtil.getHeadButtons(this, getString(R.string.post_content), true, true, true, false);
        titleImage = (ImageView) views[3];
        titleImage.setImageResource(R.drawable.down_);
        titleImage.setOnClickListener(this);
        views[0].setOnClickListener(this);
        views[1].setOnClickListener(this);
        views[2].setOnClickListener(this);
        views[3].setOnClickListener(this);
        headTitle = (TextView) views[2];
        
        author_only = (ImageView) views[4];
        author_only.setImageResource(R.drawable.un_author_only);
        author_only.setOnClickListener(this);
        
        detailsListView = (ListView) findViewById(R.id.listview);
        pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
        comment_rel = (RelativeLayout) findViewById(R.id.comment_rel);
        comment_rel.setOnClickListener(this);
        // The reply bar stays inert until a fetch returns at least one item, when the callback
        // makes it clickable; the reply handler also checks that the list is not empty.
        comment_rel.setClickable(false);
        
        detailAdapter = new PostDetailAdapter(this, list);
        detailsListView.setAdapter(detailAdapter);
        // Load-more stays allowed until a response's isHavenextpage reports otherwise.
        pullDownView.setHasMore(true);

        // The first load uses since "0"; later loads come from the pull-down listener registered
        // below.
        obtainData(true);

        pullDownView.setRefreshListioner(new OnRefreshListioner() {
            @Override
            public void onRefresh() {

                // 刷新
                obtainData(true);
            }

            @Override
            public void onLoadMore() {

                // 加载更多
                obtainData(false);
            }
        });
        
        Api.regToWx(this);
        
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        
        thirdInfo = new HashMap<String, String>();
    }
    
    /**
     * which is the dropdown position: 0 shows everything and 1 only the author. Comparing which+""
     * with authoronly makes picking the current mode a no-op; for example, which=1 while
     * authoronly is "1" skips the reload. Any other position changes neither the mode nor the
     * title, but still scrolls and refreshes.
     */
    private void onlyAuthor(int which){
        Log.i(TAG, "onlyAuthor() " + ("0".equals(authoronly) + "     authoronly:" + authoronly));
        if(!(which+"").equals(authoronly)){
            switch (which) {
            case 0:
                //不显示
                this.authoronly = "0";
                headTitle.setText(getString(R.string.post_content));
                break;
            case 1:
                //显示
                this.authoronly = "1";
                headTitle.setText(getString(R.string.only_author));
                break;
            default:
                break;
            }
            
            // Jumps to the first row only when rows exist, then moves the pull-down view to the
            // top and triggers its refresh, so the next fetch carries the new filter.
            if(detailsListView.getAdapter().getCount() > 0){
                detailsListView.setSelection(0);
            }
            pullDownView.moveToTop();
            pullDownView.onRefresh();
        }
    }
    
    /**
     * 拉取数据
     */
    private void obtainData(boolean isRefresh) {
        // Cancelling only sets a flag on the old job. Its network call still finishes, but it
        // skips the UI update, so only the newest request changes the list.
        if (obtainPostDetails != null) {
            obtainPostDetails.cancle();
        }
        // A refresh always asks from "0", the first page; load-more continues from the since_id
        // saved by the previous page.
        String since = sinceId;
        if (isRefresh) {
            since = "0";
        }
       obtainPostDetails = new ObtainPostDetails(since, postId, orderBy, authoronly,isRefresh);
       // Runs on a plain thread; the job posts its result back through handler, which onCreate
       // created on the UI thread.
       new Thread(obtainPostDetails).start();
    }
    
    /**
     * 排序
     */
    private void orderBy(){
        // Toggles the order; for example, "0" becomes "1", and any value other than "0" becomes
        // "0".
        if(orderBy.equals("0")){
            orderBy = "1";
        }else{
            orderBy = "0";
        }
        // Same reset as in onlyAuthor, so the reloaded list starts at the top in the new order.
        if(detailsListView.getAdapter().getCount() > 0){
            detailsListView.setSelection(0);
        }
        pullDownView.moveToTop();
        pullDownView.onRefresh();
    }
    
    /**
     * 菜单
     */
    private void rightMenu() {
        // Menu positions must match clickListener: entry 0 toggles order and entry 1 reports. Only
        // entry 0 is relabeled, and only when the order is "1".
        String arr[] = getResources().getStringArray(R.array.post_details_menu);
        // 正序
        if ("1".equals(orderBy)) {
            arr[0] = getString(R.string.ascending);
        }
        Dialog dialog = UIUtil.getItemDialog(this, null, arr, clickListener);

        dialog.show();
    }
    
    /**
     * Asks for confirmation first; on OK it reports the first loaded entry and shows the success
     * message, and does nothing if nothing has loaded yet.
     */
    private void reportPost(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(null);
        builder.setTitle(getString(R.string.repost_post_remind));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (list.size() > 0){
                    Api.postReport(list.get(0).getId() + "");
                    MApplication.getInstance().showMsg(getString(R.string.report_ok));
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * Positions follow the menu array shown by rightMenu; any other position is ignored.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                // 正序,倒序
                orderBy();
                break;
            case 1:
                reportPost();
                break;
            }
        }
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.left_button:
            onBackPressed();
            break;
        case R.id.titleandpaopaohao:
        case R.id.title:
        case R.id.gender:
            // The arrow points up while the dropdown is open; the OnFinish callback turns it back
            // down when the dropdown hides.
            titleImage.setImageResource(R.drawable.up_);
            OnFinish finish = new OnFinish() {
                public void onHide() {
                    titleImage.setImageResource(R.drawable.down_);
                }
            };
            SuspensionView suspensionView = new SuspensionView(context, getResources().getStringArray(R.array.post_details), findViewById(R.id.titleandpaopaohao), finish);
            suspensionView.setBackgroundDrawable(new BitmapDrawable());
            // The dropdown position goes straight to onlyAuthor, so the post_details array must
            // list "all" first and "author only" second.
            suspensionView.show(suspensionView.new SuspensionOnitemClick(){

                @Override
                public void onSuspensionItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onlyAuthor(position);
                }
                
            });
            break;
        case R.id.comment_rel:
            // Opens the reply composer for the first entry with issue_flag 3; the tap is ignored
            // until data has loaded.
            if (list.size() > 0) {
                Intent intent = new Intent(this,IssueBaoba.class);
                intent.putExtra("postThreadItem", list.get(0));
                intent.putExtra("issue_flag", 3);
                UIUtil.startActivityForAnim(this, intent);
            }
            break;
        case R.id.image_show:
            showImage(v);
            break;
        case R.id.right_button:
            rightMenu();
            break;
        case R.id.delete:
            // A top-level delete view is tagged with its PostThreadItem. On confirm, the first
            // list entry with the same id is removed locally, then the delete is sent.
            UIUtil.getCommonDialog(context, context.getString(R.string.del_post_reply_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PostThreadItem postThreadItem = (PostThreadItem) v.getTag();
                        for (int i = 0; i < list.size(); i++) {
                            PostThreadItem threadItem = list.get(i);
                            if (postThreadItem.getId() == threadItem.getId()) {
                                //一级自己删除自己
                                list.remove(i);
                                detailAdapter.notifyDataSetChanged();
                                Api.deletePost(postThreadItem.getId() + "");
                                break;
                            }
                        }
                    }
            }).show();
            break;
        case R.id.delete_1:
        case R.id.delete_2:
        case R.id.delete_3:
        case R.id.delete_4:
        case R.id.delete_5:
            UIUtil.getCommonDialog(context, context.getString(R.string.del_post_reply_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nested delete views carry the reply id as an Integer tag. On confirm,
                        // each top-level entry's reply list is searched, skipping entries without
                        // one, and the matching reply is removed.
                        int id = (Integer) v.getTag();
                        for (int i = 0; i < list.size(); i++) {
                            PostThreadItem threadItem = list.get(i);
                            if (threadItem != null && 
                                    threadItem.getPosts() != null &&
                                    threadItem.getPosts().getList() != null) {
                                for (int j = 0; j < threadItem.getPosts().getList().size(); j++) {
                                    PostsItem postsItem = threadItem.getPosts().getList().get(j);
                                    if (postsItem.getId() == id) {
                                        //二级删除
                                        threadItem.getPosts().getList().remove(j);
                                        Api.deletePost(id + "");
                                        detailAdapter.notifyDataSetChanged();
                                        // This break leaves only the inner loop, so the outer loop
                                        // keeps scanning the remaining entries.
                                        break;
                                    }
                                }
                            }
                        }
                    }
            }).show();
            break;
        case R.id.delete_secondary:
            int pos = (Integer) v.getTag();
            
            break;
        default:
            break;
        }
    }

    /**
     * 方形图片展示
     * 
     * @param view
     */
    private void showImage(View view) {
        // The view's default tag holds the entry and tag_1 holds the small image url. big_url is
        // thumb_url_s when HttpUtils.isSmallImage is true, otherwise thumb_url_b.
        PostThreadItem item = (PostThreadItem) view.getTag();
        String temp;
        if (HttpUtils.isSmallImage(this)) {
            // thumb_url_s
            temp = item.getThumb_url_s();
        } else {
            // thumb_url_b
            temp = item.getThumb_url_b();
        }
        Intent intent = new Intent(this, BaoBaImageShow.class);
        String small_url = (String) view.getTag(R.id.tag_1);
        intent.putExtra("small_url", small_url);
        intent.putExtra("big_url", temp);
        // The image size goes to the viewer alongside both urls.
        intent.putExtra("width", item.getWidth());
        intent.putExtra("height", item.getHeight());
        startActivity(intent);
    }
    
    /**
     * flag is 1 after a Weibo bind and 2 after a QQ bind; photo_id is the first entry's id, and
     * nothing opens while the list is empty.
     */
    private void jumpShareInput(int flag) {
        if (list.size() > 0) {
            PostThreadItem item = list.get(0);
            Intent intent = new Intent(this, BaoShareInput.class);
            intent.putExtra("flag", flag);
            intent.putExtra("photo_id", item.getId() + "");
            UIUtil.startActivityForAnim(this, intent);
        }
    }
    
    /**
     * 分享到微信
     * 
     * @param post_id
     */
    private void sendToWx(boolean friend, String post_id, String desc) {
        
        // Keeps at most the first 100 characters; for example, a 250-character text keeps
        // characters 0 to 99.
        if(desc.length() > 100){
            desc = desc.substring(0, 100);
        }
        String url = "http://share.example/p/" + post_id;
        // 构造一个Req
        String title;
        // friend true targets the timeline and uses the description as the title; false targets a
        // chat session with a fixed tips title, and the description stays below it.
        if(!friend){
            //发送给好友有描述
            title = getString(R.string.share_we_chat_tips);
        } else {
            title = desc;
        }
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon_2x));
        msg.title = title;
        msg.mediaObject = webPage;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = friend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送消息到微信
        Api.weixin.sendReq(req);
        
        // Records the forward as "wxfriend" for the timeline and "wx" for a chat.
        Api.PostForward(friend ? "wxfriend" : "wx", post_id);
    }
    
    /**
     * Copies the query parameters when created, so later changes to the activity's fields do not
     * alter a request already in flight.
     */
    class ObtainPostDetails implements Runnable {

        private String postId;

        private String startId;

        private boolean isRefresh;

        private boolean isCancle;

        private String orderBy;
        
        private String authorOnly;

        public ObtainPostDetails(String sinceId, String postId, String orderBy, String authoronly, boolean isRefresh) {
            this.postId = postId;
            this.startId = sinceId;
            this.orderBy = orderBy;
            this.authorOnly = authoronly;
            this.isRefresh = isRefresh;
            this.isCancle = false;
        }

        /**
         * Only suppresses the UI update in run(); the network call is not interrupted.
         */
        public void cancle() {
            isCancle = true;
        }

        @Override
        public void run() {
            // run() uses the sinceId passed to the constructor. obtainData passes "0" when
            // starting a refresh, so a refresh asks for the first page.
            final PostThreadResponse temp = Api.postThread(postId, startId, authorOnly, orderBy);
            // The network call ran on the worker thread; every list and view change happens in
            // this posted block on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancle) {
                        // A non-empty page is applied: a refresh clears first, then the items are
                        // appended, since_id saved, the reply bar enabled and has-more updated. A
                        // null or empty page leaves the list as it was.
                        if (temp != null && temp.getData() != null && temp.getData().getList() != null &&
                                temp.getData().getList().size() > 0) {
                            if(isRefresh){
                                list.clear();
                                detailAdapter.notifyDataSetChanged();
                            }
                            list.addAll(temp.getData().getList());
                            detailAdapter.notifyDataSetChanged();
                            sinceId = temp.getData().getSince_id();
                            
                            comment_rel.setClickable(true);
                            pullDownView.setHasMore(temp.getData().isHavenextpage());
                        }
                        
                        // A message in the response wins even after items were appended above: it
                        // clears the list, stops load-more and shows the text in the empty header.
                        if (temp != null && temp.getData() != null && temp.getData().getMessage() != null) {
                            list.clear();
                            detailAdapter.notifyDataSetInvalidated();
                            pullDownView.setHasMore(false);
                            pullDownView.setEmptyHeaderViewText(temp.getData().getMessage());
                        }
                        
                        // Finishes whichever gesture started this job, even for null or empty
                        // responses, so the indicator stops; a cancelled job skips this.
                        if (isRefresh) {
                            pullDownView.onRefreshComplete();
                        } else {
                            pullDownView.onLoadMoreComplete();
                        }
                    }
                }
            });

        }

    }
    
    /**
     * On success, stores the token fields with type "weibo" and starts the bind. Errors are only
     * logged, and cancel does nothing.
     */
    WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {  
        @Override  
        public void onWeiboException(WeiboException e) {
            Log.e(TAG, "onWeiboException");
        }  
        
        @Override  
        public void onError(WeiboDialogError e) {
            Log.e(TAG, "onError");
        }  
        
        @Override  
        public void onComplete(Bundle values) {
            Log.e(TAG, values.toString());
            thirdInfo.put("access_token", values.getString("access_token"));
            thirdInfo.put("expires_in", values.getString("expires_in"));
            thirdInfo.put("uid", values.getString("uid"));
            thirdInfo.put("type", "weibo");
            bindAccount();
        }  
        
        @Override  
        public void onCancel() {
            
        } 
    };
    
    /**
     * Starts Weibo SSO authorization with the app key and redirect from Constants; the result
     * arrives in weiboAuthListener.
     */
    private void linkSina() {
        Weibo mWeibo = Weibo.getInstance(Constants.X_APP_KEY, Constants.REDIRECTURL);
        mSsoHandler = new SsoHandler(this, mWeibo);
        mSsoHandler.authorize(weiboAuthListener);
    }
    
    /**
     * Keeps at most one bind request active by cancelling the previous task first.
     */
    private void bindAccount() {
        if (bindTask != null) {
            bindTask.cancel(true);
        }
        bindTask = new BindAccountTask();
        bindTask.execute();
    }
    
    /**
     * Sends the stored auth fields as one JSON form parameter named "json". On rsp "1" it marks
     * the account bound in the saved login data and opens the share input with 1 for weibo and 2
     * otherwise.
     */
    class BindAccountTask extends AsyncTask<String, Void, String> {

        public BindAccountTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            UserBindAccountRequest userBindAccountBeans = new UserBindAccountRequest();
            userBindAccountBeans.getData().setAccess_token(thirdInfo.get("access_token"));
            userBindAccountBeans.getData().setExpires_in(thirdInfo.get("expires_in"));
            userBindAccountBeans.getData().setThird_id(thirdInfo.get("uid"));
            userBindAccountBeans.getData().setType(thirdInfo.get("type"));
            // This local list shadows the activity's list field and holds only the request
            // parameters.
            List<NameValuePair> list = HttpUtils.getNVlist();
            list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(userBindAccountBeans)));
            return HttpUtils.ExecuteHttpPost(null, list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result is ignored with no message to the user.
            if (result != null) {
                UserBindAccountResponse userBindAccountResponse = JsonUtls.JsonToObject(result, UserBindAccountResponse.class);
                if("1".equals(userBindAccountResponse.getRsp())){
                    //绑定成功
                    if(thirdInfo.get("type").equals("weibo")){
                        loginResponseBeans.getData().getAccounts().setWeibo(true);
                        ISS.saveUserDate(context, loginResponseBeans);
                        jumpShareInput(1);
                    }else{
                        loginResponseBeans.getData().getAccounts().setQq(true);
                        ISS.saveUserDate(context, loginResponseBeans);
                        jumpShareInput(2);
                    }
                }else{
                    // On a non-success response the server message is shown only when it is
                    // non-empty.
                    if (userBindAccountResponse.getMessage() != null && userBindAccountResponse.getMessage().length() > 0) {
                        MApplication.getInstance().showMsg(userBindAccountResponse.getMessage());
                    }
                }
            }
        }
    }
    
    /**
     * 基础监听
     */
    class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }
        
        /**
         * Reads access_token, expires_in and openid from the QQ response; openid is stored as uid
         * with type "qq", then the bind starts. A missing key throws JSONException, which is
         * printed, and no bind happens.
         */
        protected void doComplete(JSONObject values) {
            try {
                Log.e(TAG, values.toString());
                thirdInfo.put("access_token", values.getString("access_token"));
                thirdInfo.put("expires_in", values.getString("expires_in"));
                thirdInfo.put("uid", values.getString("openid"));
                thirdInfo.put("type", "qq");
                bindAccount();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            // Shows the error code, message and detail together in one toast.
            MApplication.getInstance().showMsg("code:" + e.errorCode + ", msg:" + e.errorMessage
                    + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            
        }
    }
}
