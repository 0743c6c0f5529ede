/*
 * Shows a web page in a WebView for the user passed in the intent, and lets the page's scripts
 * call back into the app through a bridge object. The page can open another screen with a user id
 * and avatar URL, open a user's main page, or ask to share a link to the WeChat timeline or to QQ
 * zone. WeChat results come back as a "share_wx_resp" broadcast, and QQ results come back through
 * a listener. On success, either path reports the channel through Api.heyingShare and shows a
 * toast. A single Handler made in onCreate is shared by the progress callback and the bridge,
 * which posts its work to it.
 */
package com.zalrano.paopaoshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.PaopaoshowConfig;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QiangNvShenWeb extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QiangNvShenWeb";
    private static final String JS_INTERFACE_NAME = "paopao";

    private ProgressBar progres_bar;
    private WebView qiangnvshen_webview;
    String share_to = "";

    /**
     * Tencent client for QQ zone sharing and the WeChat API; both are set up in onCreate before
     * the page can call the share methods.
     */
    Tencent tencent;
    IWXAPI wxApi;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it posts to the main thread; the bridge uses it to move page
        // calls off the WebView's script thread.
        Handler handler=new Handler();
        setContentView(R.layout.qiangnvshen_web);
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
        wxApi.registerApp(Constants.WX_APPID);
        // Only bs[0] gets a listener; onClick goes back only when the clicked view's id is
        // left_button.
        View[] bs = UIUtil.getHeadButtons(this, getString(R.string.qiangnvshen), false, true, false, false);

        bs[0].setOnClickListener(this);

        progres_bar = (ProgressBar) findViewById(R.id.progres_bar);
        qiangnvshen_webview = (WebView) findViewById(R.id.qiangnvshen_webview);

        User user = (User) getIntent().getSerializableExtra(Constants.USER_KEY);
        String sid = MApplication.getInstance().getSid();
        String user_id = user.getId() + "";
        // Viewing one's own page sends an empty uid: with own id 42 and user id 42, the query
        // carries uid= with nothing after it.
        if (user.getId() == MApplication.getInstance().getMyUserID()) {
            user_id = "";
        }
        // The "index.php" part of the default URL is swapped for the query template, then the four
        // %s slots are filled in order: session id, uid, "Android", and the header language.
        String url =String.format( PaopaoshowConfig.getInstance().getDefault_url().replace("index.php", "web/e/heying?sid=%s&uid=%s&os=%s&lang=%s"),sid,user_id,"Android",MApplication.getInstance().getHeaders().getLang());
        qiangnvshen_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG,  url);
                // Every link is loaded in this same WebView, and returning true tells WebView the
                // app handled it, so navigation never leaves the activity.
                view.loadUrl(url);
                return true;
            }
        });
        // The bar starts visible at 10 so it shows before the first progress callback.
        progres_bar.setVisibility(View.VISIBLE);
        progres_bar.setProgress(10);
        qiangnvshen_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is filled, then hidden 150 ms later through the handler so the
                // full bar is briefly seen.
                if (newProgress == 100) {
                    progres_bar.setProgress(newProgress);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progres_bar.setProgress(newProgress);
                            progres_bar.setVisibility(View.GONE);
                        }
                    }, 150);

                } else {
                    if (progres_bar.getVisibility() == View.GONE)
                        progres_bar.setVisibility(View.VISIBLE);
                    // Progress below 10 is held at 10, so 5 shows as 10 while 40 shows as 40.
                    if (newProgress > 10) {
                        progres_bar.setProgress(newProgress);
                    } else {
                        progres_bar.setProgress(10);
                    }

                }
            }
        });
        // the page URL carries the session id, so it is not logged
        Log.i(TAG,  "loadUrl uid=" + user_id);
        qiangnvshen_webview.loadUrl(url);
        qiangnvshen_webview.getSettings().setJavaScriptEnabled(true);

        GroupJsInterface groupJsInterface = new GroupJsInterface(this, handler);
        // Methods marked @JavascriptInterface on this object become callable from page scripts
        // under the JS_INTERFACE_NAME name.
        qiangnvshen_webview.addJavascriptInterface(groupJsInterface, JS_INTERFACE_NAME);
    }

    WXRespBroadCastReceiver wxRespBroadCastReceiver;

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter("share_wx_resp");
        if (wxRespBroadCastReceiver == null) {
            wxRespBroadCastReceiver = new WXRespBroadCastReceiver();
        }
        // Unregistering first keeps repeated resumes from registering the same receiver twice. The
        // receiver stays registered until onDestroy or a group call, not just until onPause.
        unRegister();
        this.registerReceiver(wxRespBroadCastReceiver, intentFilter);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    /**
     * Exceptions are caught because unregisterReceiver throws for a receiver that is not
     * registered, as on the first onResume.
     */
    private void unRegister() {
        try {
            if (wxRespBroadCastReceiver != null) {
                this.unregisterReceiver(wxRespBroadCastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class WXRespBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1; only code 0 counts as a finished share, and all other
            // codes are ignored.
            int wx_resp_err = intent.getIntExtra("wx_resp", -1);
            switch (wx_resp_err) {
                case 0:

                    Api.heyingShare("paoba_weixin_group");

                    MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
                    break;
            }
        }
    }

    /**
     * Builds a webpage message with the share title, description and a thumbnail from fenxiang_pb,
     * and sends it to the timeline scene. The current time in milliseconds serves as the
     * transaction id.
     */
    private void share2WX(String url) {
        WXWebpageObject webpageObject = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        msg.title = getString(R.string.share_pb_title);
        msg.description = getString(R.string.share_pb_content);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fenxiang_pb);
        if (bitmap == null) {
            Log.i(TAG, "thumb NULL");
        } else {
            Log.i(TAG, bitmap.getWidth());
        }
        // The thumbnail is scaled to exactly 100 by 100 pixels whatever the source proportions.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
        if (msg.thumbData == null) {
            Log.i(TAG, "thumbBmp NULL");
        } else {
            Log.i(TAG, msg.thumbData.length / 1024);
            Log.i(TAG, thumbBmp.getWidth());
        }

        // Only thumbData goes into the message, so the full-size source bitmap is recycled once
        // the thumbnail exists.
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        Log.i(TAG, "share2WX");
        wxApi.sendReq(req);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;

        }
    }

    class GroupJsInterface {

        String path = null;
        /**
         * Folder under external storage where share2QQ writes the share image before handing its
         * path to QQ.
         */
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/PaoPaoShow/fenxiang");
        private Context mContext;
        private Handler mHandler;

        public GroupJsInterface(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;

        }

        @JavascriptInterface
        public void group(final String str) {
            if (str != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Expects "id=<n>&url=<avatar>". For "id=7&url=abc", index is 4, the head
                        // "id=7" gives "7", and the tail "&url=abc" gives "abc".
                        int index=str.indexOf("&");
                        String userId=str.substring(0,index).replace("id=","");
                        String avatar_url=str.substring(index,str.length()).replace("&url=","");
                        Intent intent = new Intent(mContext, QiangNvShen.class);
                        intent.putExtra("user_id",Integer.valueOf(userId));
                        intent.putExtra("avatar_url",avatar_url);
                        // Drops the WeChat result receiver before the next screen starts; onResume
                        // registers it again when the user comes back.
                        unRegister();
                        UIUtil.startActivityForAnim(mContext,intent);
                    }
                });
            }
        }
        @JavascriptInterface
        public void toOtherPage(final String user_id){
            mHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG,"user_id:"+user_id);
                    // user_id must be decimal integer text. A new User holding only that id is
                    // enough to open the other main page.
                    int id = Integer.valueOf(user_id);
                    User user = new User();
                    user.setId(id);
                    UIUtil.startToOtherMainPage(mContext,user,null,null);
                }
            });
        }
        @JavascriptInterface
        public void sharePbTOSocial(final String str) {
            mHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, str);
                    if (str != null) {
                        // Expects "<type>&share=<url>". For "paoba_qq&share=abc", type is
                        // "paoba_qq" and url is "abc"; a type other than the two below does
                        // nothing.
                        int index = str.indexOf("&");
                        String type = str.substring(0, index);
                        String url = str.substring(index, str.length()).replace("&share=", "");
                        Log.i(TAG, type);
                        Log.i(TAG, url);
                        if ("paoba_weixin".equals(type)) {
                            share2WX(url);
                        } else if ("paoba_qq".equals(type)) {
                            share2QQ(url);
                        }
                    }
                }
            });

        }

        private void share2QQ(String str) {
            // The millisecond timestamp makes a new file name on each call; the path is kept in
            // the field and is also passed as the image URL.
            path = file.getPath() + "/fenxiang_" + System.currentTimeMillis() + ".jpg";
            Log.i(TAG, "QQ : " + path);
            try {
                File f = FileUtil.bitmapToFile(QiangNvShenWeb.this, BitmapFactory.decodeResource(getResources(), R.drawable.fenxiang_pb), path);
                // The share goes ahead only if the image file was written. If it was not, only a
                // log line is left, and an IOException is printed and the share is dropped.
                if (f != null && f.exists()) {
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", getString(R.string.share_pb_title));// 分享的标题
                    params.putString("summary", getString(R.string.share_pb_content));// 分享的摘要
                    params.putString("targetUrl", str);// 点击分享内容的跳转链接
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(path);
                    params.putStringArrayList("imageUrl", imageUrls);// 分享的图片
                    doShareToQzone(params);
                } else {
                    Log.i(TAG, "失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void doShareToQzone(Bundle params) {
            final Activity activity = QiangNvShenWeb.this;
            // shareToQzone runs on a new thread, and its outcome arrives through the listener
            // below.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    tencent.shareToQzone(activity, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            Log.i(TAG, "onCancel: ");
                        }

                        @Override
                        public void onError(UiError e) {
                            Log.i(TAG, e.errorMessage);
                        }

                        @Override
                        public void onComplete(Object response) {
                            // A completed QQ share is reported as "paoba_qq", matching the WeChat
                            // path that reports "paoba_weixin_group".
                            Log.i(TAG, "onComplete: " + response.toString());
                            Api.heyingShare("paoba_qq");

                            MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
                        }
                    });
                }
            }).start();

        }
    }

}
