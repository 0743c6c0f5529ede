/*
 * Shows the signed-in user's own uploaded photos in a pull-to-refresh grid, filtered by a type
 * (all, fans, non-fans) that is saved in ApplicationSettings and chosen from a title drop-down.
 * executeObtainUserAlbum is the single entry for loading: it cancels any running ObtainUserAlbum
 * and starts a new one, which posts the shared userAlbumRequest as JSON and appends the returned
 * page to albumList, the list the adapter draws from. Paging uses since_id from the server, and
 * later pages are requested by a "londing_more" broadcast. A select mode records tapped positions
 * in tempMap, and DeletePhoto sends those ids and removes the photos once the server confirms.
 */
package com.zalrano.paopaoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.MyUpLoadPhotoAdapter;
import com.zalrano.paopaoshow.beans.PhotoDeleteRequest;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.UserAlbumRequest;
import com.zalrano.paopaoshow.beans.UserAlbumResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.SuspensionView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此页面用于显示自己的相册页，可选择多张进行删除
 */
public class MyPhoto extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so anonymous listeners can pass the activity to SuspensionView and ApplicationSettings.
     */
    private Context context;
    private TextView emptyText;
    private ImageView no_content_imageview;
    public final static String TAG = "MyPhoto";
    /**
     * While true, tapping a grid cell toggles its selection instead of opening the photo; only
     * rightButtonClick flips it.
     */
    private boolean isSelectedMode = false;
    /**照片显示类型*/
    int phototype;
    /**
     * The same instance is handed to MyUpLoadPhotoAdapter, so changing it and calling
     * notifyDataSetChanged updates the grid; grid positions index into it.
     */
    private List<PhotoGoodCommentItem.Photo> albumList;
    /**
     * Holds the delete button; it is visible only in select mode.
     */
    private LinearLayout bottom_bar;
    /**
     * Paging cursor: reset to 0 on refresh, replaced by the server's since_id after each accepted
     * response, and sent with the next request.
     */
    private int since_id = 0;
    /**
     * Reused for every load: num and user_id are set once in onCreate, while type and since_id are
     * rewritten before each post.
     */
    private UserAlbumRequest userAlbumRequest;
    private MyUpLoadPhotoAdapter myUpLoadPhotoAdapter;
    private GridView gridView;
    private TextView rightButton;
    /**
     * Positions are only meaningful for the current albumList order, which is why the map is
     * cleared on refresh, on a confirmed delete and on every select-mode toggle.
     */
    private Map<Integer, String> tempMap = new HashMap<Integer, String>();// 已选中的位置与照片id
    private PullToRefreshGridView pullToRefreshGridView;
    /**
     * The most recent load task, kept so the next call can cancel it.
     */
    ObtainUserAlbum obtainUserAlbum;
    /**加载更多广播*/
    private LoadMoreReciver loadMoreReciverl;
    /**标题*/
    private TextView title;
    /**标题小图片*/
    private ImageView titleImage;
    /**标题名*/
    private String title_name;

    /**
     * Reads the saved type before building the header, because the title text depends on it; the
     * receiver and the delayed first load come last, once every view they touch exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_upload_photo);
        context =this;


        // Unknown stored values fall back to "all"; e.g. a stored 5 hits default, giving the all
        // title and phototype 0.
        phototype = 	ApplicationSettings.getMyuploadPhotoTypeState(this);
        switch (phototype) {
            case 0:
                title_name	=getString(R.string.myuploadphoto_all);
                break;
            case 1:
                title_name	=getString(R.string.myuploadphoto_fans);
                break;
            case 2:
                title_name	=getString(R.string.myuploadphoto_noto_fans);
                break;

            default:
                title_name	=getString(R.string.myuploadphoto_all);
                phototype=0;
                break;
        }



        // The header views are used by index: [0] gets the click listener, [1] is the right text
        // button, [2] the title and [3] the arrow image next to it.
        View[] views = UIUtil.getHeadButtons(this, title_name,true, true, true,false);
        titleImage =	((ImageView)views[3]);
        titleImage.setImageResource(R.drawable.down_);
        titleImage.setOnClickListener(this);
        title =((TextView)views[2]);
        title.setOnClickListener(this);
        rightButton = ((TextView)views[1]);
        rightButton.setText(R.string.choice);
        findViewById(R.id.delete).setOnClickListener(this);
        albumList = new ArrayList<PhotoGoodCommentItem.Photo>();

        bottom_bar = ((LinearLayout)findViewById(R.id.bottom_bar));

        views[0].setOnClickListener(this);

        rightButton.setOnClickListener(this);

        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        gridView = pullToRefreshGridView.getRefreshableView();
        // Only pull-down is enabled, so a gesture always reloads from the top; further pages are
        // asked for through the "londing_more" broadcast.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                executeObtainUserAlbum(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                executeObtainUserAlbum(false);
            }
        });
        // The library's reminder row inside the grid is hidden for this screen.
        LinearLayout text_remind = (LinearLayout) pullToRefreshGridView
                .findViewById(R.id.text_remind);
        text_remind.setVisibility(View.GONE);

        findViewById(R.id.title).setOnClickListener(this);


        userAlbumRequest = new UserAlbumRequest();

        gridView.setOnItemClickListener(itemClickListener);
        // First-page request: 20 photos, starting at since_id 0, for the logged-in user's id from
        // MApplication.
        userAlbumRequest.getData().setNum("20");
        userAlbumRequest.getData().setSince_id(since_id);
        userAlbumRequest.getData().setUser_id(String.valueOf(MApplication.getInstance().getMyUserID()));

        findViewById(R.id.gridview).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutphototype3).setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);

        // 设置空的提示布局
        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.no_content_layout, null);
        // The empty view's text and image start hidden and are made visible only by onPostExecute
        // when a load leaves the list empty, so nothing shows while the first load runs.
        emptyText = (TextView) emptyView.findViewById(R.id.no_content_textview);
        no_content_imageview = (ImageView) emptyView
                .findViewById(R.id.no_content_imageview);
        emptyText.setText(R.string.meiyoufaguozhaopian);
        no_content_imageview.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        pullToRefreshGridView.setEmptyView(emptyView);


        // Registered here and unregistered in onDestroy, so broadcasts trigger page loads for the
        // whole life of the activity.
        loadMoreReciverl = new LoadMoreReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("londing_more");
        registerReceiver(loadMoreReciverl, filter);

        // The delay lets the layout settle first. Setting the pull view to refreshing does not
        // call the pull-down listener (PullToRefresh 2.1.1), so the first load is started here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshGridView.setRefreshing(true);
                executeObtainUserAlbum(true);
            }
        }, 300L);
    }

    /**点击事件*/
    @Override
    public void onClick(View v) {
        // Dispatches by view id; all listeners set in onCreate point here.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            // Both ids open the type menu; the arrow turns up while it is open and back down in
            // onHide.
            case R.id.title:
            case R.id.gender:
                //注意改回标题
                titleImage.setImageResource(R.drawable.up_);
                SuspensionView.OnFinish onFinish	=new SuspensionView.OnFinish() {
                    @Override
                    public void onHide() {
                        titleImage.setImageResource(R.drawable.down_);
                    }
                };
                // The menu lists the myuploadphoto_menu strings and is anchored to the
                // titleandpaopaohao view.
                SuspensionView suspensionView	=	new SuspensionView(context, getResources().getStringArray(R.array.myuploadphoto_menu),findViewById(R.id.titleandpaopaohao),onFinish);
                suspensionView.setBackgroundDrawable(new BitmapDrawable());
                suspensionView.show(suspensionView.new SuspensionOnitemClick(){
                    @Override
                    public void onSuspensionItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Menu position becomes phototype; each branch reloads from the first page
                        // and shows the grid; any other position is treated as 0.
                        switch (position) {
                            case 0:
                                phototype=0;
                                pullToRefreshGridView.setRefreshing(true);
                                executeObtainUserAlbum(true);
                                title.setText(getResources().getStringArray(R.array.myuploadphoto_menu)[0]);
                                findViewById(R.id.layoutphototype3).setVisibility(View.GONE);
                                findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                phototype=1;
                                pullToRefreshGridView.setRefreshing(true);
                                executeObtainUserAlbum(true);
                                title.setText(getResources().getStringArray(R.array.myuploadphoto_menu)[1]);
                                findViewById(R.id.layoutphototype3).setVisibility(View.GONE);
                                findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                phototype=2;
                                executeObtainUserAlbum(true);
                                title_name	=getString(R.string.myuploadphoto_noto_fans);
                                title.setText(getResources().getStringArray(R.array.myuploadphoto_menu)[2]);
                                findViewById(R.id.layoutphototype3).setVisibility(View.GONE);
                                findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                phototype=0;
                                pullToRefreshGridView.setRefreshing(true);
                                executeObtainUserAlbum(true);
                                title.setText(getResources().getStringArray(R.array.myuploadphoto_menu)[0]);
                                findViewById(R.id.layoutphototype3).setVisibility(View.GONE);
                                findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                                rightButton.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The chosen type is saved so the next onCreate opens with the same
                        // filter.
                        ApplicationSettings.setMyuploadPhotoTypeState(context, phototype);

                    };
                });
                break;
            case R.id.right_button:
                rightButtonClick(v);
                break;
            case R.id.delete:
                delete(v);
                break;
            default:
                break;
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the try keeps that from
     * breaking destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadMoreReciverl != null) {
            try {
                unregisterReceiver(loadMoreReciverl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In select mode, taps toggle both the adapter's highlight and tempMap; otherwise the tapped
     * photo is passed to PhotoDetails.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
            if (isSelectedMode) {
                myUpLoadPhotoAdapter.togle(position);

                // Tapping position 3 twice puts 3 with its photo id, then removes it, so the map
                // mirrors the highlighted cells.
                if (tempMap.get(position) != null) {// 如果存在
                    tempMap.remove(position);
                } else {
                    // 添加到列表中
                    tempMap.put(position, albumList.get(position).getId() + "");
                }
            } else{
                Intent intent = new Intent(MyPhoto.this, PhotoDetails.class);
                PhotoGoodCommentItem.Photo photo = albumList.get(position);
                intent.putExtra(PhotoDetails.HPOTO_KEY, photo);
                UIUtil.startActivityForAnim(MyPhoto.this,intent);
            }
        }
    };

    /**
     * A copy of tempMap is passed so the background step reads a fixed set of ids; with nothing
     * selected only the un_selected message is shown.
     */
    private void delete(View v) {
        if (!tempMap.isEmpty()) {
            Log.i(TAG, tempMap.size());
            new DeletePhoto(v).execute(new HashMap<Integer, String>(tempMap));
        } else {
            MApplication.getInstance().showMsg(getString(R.string.un_selected));
        }

    }

    /**
     * The selection is cleared whether entering or leaving select mode; the flag is flipped last,
     * so the if tests the mode being left.
     */
    private	void rightButtonClick(View rightView) {
        tempMap.clear();

        if (isSelectedMode) {
            ((TextView) rightView).setText(R.string.choice);
            bottom_bar.setVisibility(View.GONE);
            // 清空之前的选择项目
            if (myUpLoadPhotoAdapter != null) {
                myUpLoadPhotoAdapter.unSelectedAll();
            }
        } else {
            ((TextView) rightView).setText(R.string.cancel);
            bottom_bar.setVisibility(View.VISIBLE);
        }
        isSelectedMode = 	!isSelectedMode;
    }

    /**
     * Only one load runs at a time. AsyncTask calls onCancelled instead of onPostExecute for a
     * cancelled task, so a replaced load cannot append its page or move since_id.
     */
    private void executeObtainUserAlbum(boolean isRefresh) {
        if (obtainUserAlbum != null) {
            obtainUserAlbum.cancel(true);
            obtainUserAlbum = null;
        }
        obtainUserAlbum = new ObtainUserAlbum(isRefresh);
        obtainUserAlbum.execute();
    }

    private class ObtainUserAlbum extends
            AsyncTask<Void, Void, UserAlbumResponse> {

        /**
         * True restarts from since_id 0 and replaces the list; false appends the next page after
         * the current cursor.
         */
        private boolean isRefresh;

        /**
         *
         * @param isRefresh
         *            true 从头刷新, false 加载下一页
         */
        public ObtainUserAlbum(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserAlbumResponse doInBackground(Void... params) {
            // Builds the request from current fields: since_id reset on refresh, phototype mapped
            // to the type string "random", "fans" or "random_only", then the whole request
            // serialized into one "json" form field.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            if (isRefresh) {
                since_id = 0;
            }
            switch (phototype) {
                case 0://所有
                    title_name	=getString(R.string.myuploadphoto_all);
                    userAlbumRequest.getData().setType("random");
                    break;
                case 1://粉丝
                    title_name	=getString(R.string.myuploadphoto_fans);
                    userAlbumRequest.getData().setType("fans");
                    break;
                case 2://非粉丝
                    title_name	=getString(R.string.myuploadphoto_fans);
                    userAlbumRequest.getData().setType("random_only");
                    break;
       // An unknown phototype is reset to 0 here, but the request type keeps whatever value it had
       // from the previous load.
       default:
                     title_name	=getString(R.string.myuploadphoto_all);
                     phototype=0;
                    break;
            }

            userAlbumRequest.getData().setSince_id(since_id);
            list.add(new BasicNameValuePair("json", JsonUtls
                    .BeanToJson(userAlbumRequest)));
            String responseText = HttpUtils.ExecuteHttpPost(null, list);
            // The raw response text is parsed into UserAlbumResponse; onPostExecute checks the
            // result for null.
            return JsonUtls.JsonToObject(responseText, UserAlbumResponse.class);
        }

        /**
         * The refresh indicator is stopped on every outcome; the page is applied only when a
         * response parsed and its rsp is not "0".
         */
        @Override
        protected void onPostExecute(UserAlbumResponse result) {
            super.onPostExecute(result);
            pullToRefreshGridView.onRefreshComplete();
            if (result != null && !("0"	.equals(result.getRsp()))) {
                // The adapter is created on the first accepted response and bound to albumList, so
                // the later calls below always have an adapter.
                if (myUpLoadPhotoAdapter == null) {
                    myUpLoadPhotoAdapter = new MyUpLoadPhotoAdapter(
                            albumList, MyPhoto.this);
                    gridView.setAdapter(myUpLoadPhotoAdapter);
                }

                // On refresh the old page is dropped before the new one is added, so the grid
                // shows only the first page again. The selection is dropped too, as its positions
                // would point at other photos.
                if (isRefresh) {
                    albumList.clear();
                    tempMap.clear();
                    myUpLoadPhotoAdapter.unSelectedAll();
                    myUpLoadPhotoAdapter.notifyDataSetChanged();
                }

                // The cursor moves only on success; e.g. if page one returns since_id 57, the next
                // load-more request sends 57.
                since_id = result.getData().getSince_id();

                albumList.addAll(Arrays.asList(result.getData().getList()));

                // The adapter's hasMore follows the server's havenextpage flag for the page just
                // added.
                if (result.getData().isHavenextpage()) {
                    myUpLoadPhotoAdapter.hasMore = true;
                } else {
                    myUpLoadPhotoAdapter.hasMore = false;
                }
                myUpLoadPhotoAdapter.notifyDataSetChanged();
            }

            // Reached after failures too: if no page has ever loaded, the empty hint becomes
            // visible. albumList is created in onCreate, so the size test is what matters.
            if (albumList == null || albumList.size() == 0) {
                no_content_imageview.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Any broadcast with action "londing_more" asks for the next page, which also cancels a load
     * still running.
     */
    class LoadMoreReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("londing_more".equals(intent.getAction())) {
                executeObtainUserAlbum(false);
                Log.i(TAG, "加载更多");
            }
        }

    }

    /**
     * Takes a snapshot of position-to-id pairs; only the ids go to the server, while positions are
     * used locally to find the Photo objects.
     */
    private class DeletePhoto extends
            AsyncTask<Map<Integer, String>, Void, String> {

        View view;
        private List<PhotoGoodCommentItem.Photo> selectedPhotos;

        public DeletePhoto(View view) {
            this.view = view;
        }

        /**
         * Runs on the UI thread before the request: the selected photos are collected, and they
         * leave the grid once the server confirms; the delete button stays unclickable until the
         * response arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The delete view stays unclickable until onPostExecute, so repeated taps cannot start
            // overlapping deletes.
            view.setClickable(false);
            // Runs on the UI thread before the request, so positions are resolved against
            // albumList as it is now; the resulting objects, not positions, are removed later.
            Iterator<Integer> it = tempMap.keySet().iterator();
            List<PhotoGoodCommentItem.Photo> list = new ArrayList<PhotoGoodCommentItem.Photo>();
            while (it.hasNext()) {
                Integer integer = it.next();
                list.add(albumList.get(integer));
            }

            selectedPhotos = list;
        }

        @Override
        protected String doInBackground(Map<Integer, String>... params) {

            PhotoDeleteRequest deleteRequest = new PhotoDeleteRequest();

            // The map's values are the photo ids collected in onItemClick, converted to the String
            // array the request expects.
            Collection<String> arr	= params[0].values();
            deleteRequest.getData().setPhoto_ids(arr.toArray(new String[]{}));

            List<NameValuePair> list = new ArrayList<NameValuePair>();

            list.add(new BasicNameValuePair("json",
                    JsonUtls.BeanToJson(deleteRequest)));

            // Returns the raw response text, or whatever HttpUtils gives on failure; parsing waits
            // for the UI thread.
            return HttpUtils.ExecuteHttpPost(null, list);
        }

        /**
         * The button is re-enabled first, whatever the outcome, and a null result then does
         * nothing more.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            view.setClickable(true);
            if (result != null) {
                Log.i(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("rsp")) {

                        // Only rsp "1" removes the photos and clears the selection; other values
                        // keep the grid and the selection as they were.
                        if ("1".equals(jsonObject.getString("rsp"))) {
                            // removeAll matches the Photo objects collected in onPreExecute, so
                            // the removal does not depend on positions that shift as items leave.
                            albumList.removeAll(selectedPhotos);
                            myUpLoadPhotoAdapter.notifyDataSetChanged();
                            tempMap.clear();
                            myUpLoadPhotoAdapter.unSelectedAll();
                        }

                        // The server's data.message is shown for success and failure alike, as
                        // long as rsp is present; if data or message is missing, the JSONException
                        // is caught and nothing is shown.
                        String msg = jsonObject.getJSONObject("data")
                                .getString("message");
                        MApplication.getInstance().showMsg(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
