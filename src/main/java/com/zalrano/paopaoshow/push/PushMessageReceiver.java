/*
 * Handles Baidu push broadcasts, and the action chooses the path. For MESSAGE, when the app is not
 * in the foreground, it shows a notification with the payload's description, sets the
 * background-push flag and may vibrate. For RECEIVE, a zero error code sends the returned channel
 * and user ids to the server with a repeated login, and a nonzero code retries push registration
 * or falls back to polling. CLICK does nothing.
 */
package com.zalrano.paopaoshow.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.baidu.android.pushservice.PushManager;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.LoginRequest;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	AlertDialog.Builder builder;
	static int pushnum =0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		String action = intent.getAction();
		Log.d(TAG, ">>> Receive getAction: \r\n" + action);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString(
					"message_string");
			Log.i(TAG, "onMessage: " + message);
			// While the app is in the foreground, messages are only logged.
			if(!Api.isForeground()){
				try {
					JSONObject jsonObject = new JSONObject(message);
					String jsonString = jsonObject.getString("description");
					// An empty description is ignored, and a missing description key throws. That
					// exception, like any other here, is caught below and only printed.
					if (jsonString != null && jsonString.length() > 0) {
						Api.showNotification(jsonString, null);
						ApplicationSettings.setHaveBackgrondPhus(true);
						boolean shakeState = ApplicationSettings
								.getNoticeShakeState(MApplication.getInstance());
						if (shakeState) {
							Vibrator vibrator = (Vibrator) MApplication
									.getInstance().getSystemService(
											Context.VIBRATOR_SERVICE);
							// The vibration lasts 200 ms and only happens when the shake setting
							// is on.
							vibrator.vibrate(200);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
				Log.i("baidu", "进来了");
				// When the extra is missing the code defaults to 0, so the broadcast is handled as
				// a success.
				int errorCode = intent.getIntExtra("error_msg", 0);
				Log.i("baidu", errorCode);
				// The bytes are decoded with the platform default charset.
				String content = new String(intent.getByteArrayExtra("content"));
				Log.d(TAG, "onMessage: content : " + content);
				if (0 == errorCode) {
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent
								.getJSONObject("response_params");
						String baiduChannelId = params.getString("channel_id");
						String baiduUserId = params.getString("user_id");
						Log.i("baidu", jsonContent.toString());
						// Both ids must be non-empty before they are sent with a login.
						if (baiduChannelId.length() > 0
								&& baiduUserId.length() > 0) {
							dologinUploadPush(baiduChannelId, baiduUserId);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}else{
					Log.i("baidu", "else");
					// This counter is shared by every receiver instance. Failures 1 to 4 restart push
					// registration, and the fifth and later restart the polling thread.
					pushnum++;
					// retry registering with the push service a few times, then fall back to polling
					if(pushnum<5){
						PushManager.startWork(MApplication.getInstance(),
								0, "YOUR_BAIDU_API_KEY");
					}else{
						MApplication.getInstance().resartPolingThread();
					}
				}
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
				
		}
	}
	
	
	
	/**
	 * Repeats the login with the given push ids, only when Api.isLoginValid returns true. The POST
	 * runs off the caller's thread and its reply is ignored.
	 */
	public void dologinUploadPush(final String baiduchannelid, final String baiduuid) {
		if (Api.isLoginValid(MApplication.getInstance(), false)) {
			new Thread() {
				public void run() {
		             LoginRequest loginBeans = new LoginRequest();
					  // The stored LoginValidity is read from the file named by the login flag and
					  // must be non-null, because its type, token, expiry and uid fill the
					  // request.
					  File mFile = new File(MApplication.getInstance().getFilesDir(),
							  ApplicationSettings.getLoginFlag(MApplication.getInstance()));
					  LoginValidity object = ISS.getObject(MApplication.getInstance(), LoginValidity.class, mFile);
					  loginBeans.setCmd("user_login");
					  loginBeans.setSid("");
					  loginBeans.getHeaders().setLang("zh-chs");
					  loginBeans.getHeaders().setUa(MApplication.getInstance().getUA());
					  loginBeans.getData().setIphone_token("abcdef");
					  loginBeans.getData().setType(object.getType());
					  loginBeans.getData().setAccess_token(object.getToken());
					  loginBeans.getData().setExpires_in(object.getExpires());
					  loginBeans.getData().setThird_id(object.getUid());
					  loginBeans.getData().setBaiduChannelId(baiduchannelid);
					  loginBeans.getData().setBaiduUid(baiduuid);
					  // This request posts only the json parameter, in a new list rather than one
					  // from HttpUtils.getNVlist.
					  List<NameValuePair> params=new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(loginBeans)));
					  // The reply is discarded, so a failed upload is neither retried nor
					  // reported.
					  HttpUtils.ExecuteHttpPost(null, params);
				};
			}.start();
		}
	}

}
