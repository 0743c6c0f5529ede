package com.zalrano.paopaoshow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.background.TimeReceiver;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.MessagePollingResponse;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.TimeAndState;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserVisitRequest;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.asynchttp.AsynHttpApi;

import java.util.List;
import java.util.Vector;

/**
 * The application: holds the signed-in user (the stored login response), the activity stack,
 * the hand-offs between screens and the background polling thread.
 */
public class MApplication extends Application {

	private static final String TAG = "MApplication";

	/**
	 * Pause between two message polls of the polling thread, in ms.
	 */
	private static final long POLLING_INTERVAL = 60 * 1000;

	private static MApplication instance;

	/**
	 * versionCode of the installed package, read in onCreate.
	 */
	public int versionCode;
	private String versionName = "";

	private LoginResponse loginResponse;
	private final ActivityStackManager activityManager = new ActivityStackManager();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * True in a new process until Launcher clears it, so a screen restored after the process died
	 * goes back through Launcher.
	 */
	private boolean needRestart = true;

	private List<ReceivedPhotoItem> photoList;
	private Vector<TimeAndState> timeList = new Vector<TimeAndState>();
	private Bitmap bitmapCache;
	private int where_from_login = 0;
	private String since_id;

	public LocationClient mLocationClient;
	private String coordinate;

	private Thread pollingThread;

	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Api.isLoginValid needs the stored login in memory before Launcher asks for it.
		setLoginResponse(ISS.getUserFromFile());
		mLocationClient = new LocationClient();

		// TIME_TICK can only be received by a receiver registered at run time.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(new TimeReceiver(), filter);

		AsynHttpApi.replay();
	}

	/**
	 * Shows a short toast. Safe from any thread; a null text shows nothing.
	 */
	public void showMsg(String text) {
		showMsg(text, Toast.LENGTH_SHORT);
	}

	public void showMsg(final String text, final int duration) {
		if (text == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MApplication.this, text, duration).show();
			}
		});
	}

	public LoginResponse getLoginResponse() {
		return loginResponse;
	}

	/**
	 * Memory only; ISS.saveUserDate also persists it.
	 */
	public void setLoginResponse(LoginResponse loginResponse) {
		this.loginResponse = loginResponse;
	}

	/**
	 * The user of the stored login response, or null when nobody is signed in.
	 */
	public User getMyUser() {
		LoginResponse response = loginResponse;
		if (response == null || response.getData() == null) {
			return null;
		}
		return response.getData().getUser();
	}

	/**
	 * 0 when nobody is signed in.
	 */
	public int getMyUserID() {
		User user = getMyUser();
		return user == null ? 0 : user.getId();
	}

	public void setMyUser(User user) {
		LoginResponse response = loginResponse;
		if (response != null && response.getData() != null) {
			response.getData().setUser(user);
		}
	}

	/**
	 * The session id of the stored login, or "" when there is none.
	 */
	public String getSid() {
		LoginResponse response = loginResponse;
		if (response == null || response.getData() == null || response.getData().getSid() == null) {
			return "";
		}
		return response.getData().getSid();
	}

	/**
	 * A new headers object with the device language and this client's UA.
	 */
	public BaseRequest.Headers getHeaders() {
		BaseRequest.Headers headers = new BaseRequest.Headers();
		headers.setLang(Api.getLang(this));
		headers.setUa(getUA());
		return headers;
	}

	/**
	 * The versionName of the installed package.
	 */
	public String getVersion() {
		return versionName;
	}

	/**
	 * The same text HttpUtils sends in the X-Zalrano-UA header.
	 */
	public String getUA() {
		return "ANDROID_HY" + "/" + getVersion() + " (customerid=" + PaopaoshowConfig.CUSTOMERID + ",variant="
				+ PaopaoshowConfig.VARIANT + ")";
	}

	public boolean isNeedRestart() {
		return needRestart;
	}

	public void setNeedRestart(boolean needRestart) {
		this.needRestart = needRestart;
	}

	public ActivityStackManager getActivityManager() {
		return activityManager;
	}

	public List<ReceivedPhotoItem> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<ReceivedPhotoItem> photoList) {
		this.photoList = photoList;
	}

	public Vector<TimeAndState> getTimeList() {
		return timeList;
	}

	public void setTimeList(Vector<TimeAndState> timeList) {
		this.timeList = timeList;
	}

	/**
	 * Hands a bitmap to the next screen, since bitmaps do not travel in the bundle.
	 */
	public Bitmap getBitmapCache() {
		return bitmapCache;
	}

	public void setBitmapCache(Bitmap bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	/**
	 * Constants.LOGIN_FROM_WEIBO or LOGIN_FROM_QQ after a third-party login, 0 otherwise.
	 */
	public int getWhere_from_login() {
		return where_from_login;
	}

	public void setWhere_from_login(int where_from_login) {
		this.where_from_login = where_from_login;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	/**
	 * Records a visit to the user's page with the server.
	 */
	public void setUserVisitRequest(int userId) {
		UserVisitRequest request = new UserVisitRequest();
		request.getData().getUser_ids().add(String.valueOf(userId));
		Api.userVisit(request);
	}

	/**
	 * The last known position as "latitude,longitude", or null before any fix.
	 */
	public String getCoordinate() {
		return coordinate;
	}

	public void imManager() {
		XmppModel.getInstance().startIm();
	}

	/**
	 * Stops the running polling thread, if any, and starts a new one.
	 */
	public synchronized void resartPolingThread() {
		if (pollingThread != null) {
			pollingThread.interrupt();
		}
		pollingThread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					if (getLoginResponse() != null) {
						pollMessages();
					}
					try {
						Thread.sleep(POLLING_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		pollingThread.setDaemon(true);
		pollingThread.start();
	}

	/**
	 * One silent message_polling request; new photos go to the received-photo inbox, and unseen
	 * fans or likes turn on their reminders.
	 */
	private void pollMessages() {
		BaseRequest r = new BaseRequest();
		r.setCmd("message_polling");
		List<NameValuePair> list = HttpUtils.getNVlist();
		list.add(new BasicNameValuePair(Api.JSON_KEY, JsonUtls.BeanToJson(r)));
		String result = HttpUtils.ExecuteHttpPostNoPrompt(null, list);
		Log.i(TAG, result);
		MessagePollingResponse response = JsonUtls.JsonToObject(result, MessagePollingResponse.class);
		if (response == null || response.getData() == null) {
			return;
		}
		// insertInbox sets the inbox flags and sends ADD_NEW_FOLLOW_PHOTO_REMIND itself.
		RecivedPhotoApi.insertInbox(response, this);
		if ((response.getData().getInbox() != null && response.getData().getInbox().getList() != null
				&& response.getData().getInbox().getList().size() > 0)
				|| (response.getData().getInbox2() != null && response.getData().getInbox2().getList() != null
						&& response.getData().getInbox2().getList().size() > 0)) {
			Intent intent = new Intent();
			intent.setAction("inbox_broadcast");
			sendBroadcast(intent);
		}
		if (response.getData().getNew_fans() > 0) {
			ApplicationSettings.setNewFansRemind(true);
			sendBroadcast(new Intent(Constants.ADD_NEW_FANS_REMIND));
		}
		if (response.getData().getNew_likes() > 0) {
			ApplicationSettings.setHasNewLikePhoto(true);
			ApplicationSettings.setHasNewXiaoxi(true);
			sendBroadcast(new Intent(Constants.ADD_NEW_PHOTO_LIKE_REMIND));
		}
	}

	/**
	 * Reads the newest last-known position of the enabled providers into getCoordinate().
	 */
	public class LocationClient {
		public void start() {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return;
			}
			Location best = null;
			try {
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			if (best != null) {
				coordinate = best.getLatitude() + "," + best.getLongitude();
			}
		}
	}
}
