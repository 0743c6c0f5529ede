/*
 * Acts as a splash screen: when Api.isLoginValid accepts the saved login, it signs in again in the
 * background from stored credentials and opens the main page after 800 ms; otherwise it goes
 * straight to Login. Email logins run on a plain thread. Other logins go through LoginAsyncTask,
 * which calls updateMethod inside the task when Api.isUpdateNativeinfo() is true and otherwise
 * starts a separate thread. A server answer of rsp "0" on any path broadcasts EXIT_ACTION.
 * updateLocalInbox copies received photos into RecivedPhotoApi when the stored native version is
 * below 27 and then records the current version.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.beans.EmailLoginRequest;
import com.zalrano.paopaoshow.beans.LoginRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Launcher extends Activity {

	private static final String TAG = "Launcher";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MApplication.getInstance().setNeedRestart(false);		
		setContentView(R.layout.launcher_activity);
		// Stores this launch time in the settings; startTime is a separate copy used only for the
		// log in the delayed task.
		ApplicationSettings.setLoginTime(System.currentTimeMillis());
		final long startTime = System.currentTimeMillis();
		if (Api.isLoginValid(Launcher.this, true)) {
			final String loginFlag = ApplicationSettings.getLoginFlag(this
					.getApplication());			
			// The saved credentials are read from a file in the app's files directory named after
			// the login flag, for example "email" for an email login.
			File file = new File(getFilesDir(), loginFlag);
			final LoginValidity loginValidity = ISS
					.getObject(getApplication(), LoginValidity.class, file);
			// Any flag other than "email" becomes a token login built from the saved type, token,
			// expiry and uid.
			if (!"email".equals(loginFlag)) {
				LoginRequest loginBeans = new LoginRequest();
				loginBeans.setCmd("user_login");
				loginBeans.setSid("");
				loginBeans.getHeaders().setLang(Api.getLang(this));
				loginBeans.getHeaders().setUa(
						MApplication.getInstance().getUA());
				loginBeans.getData().setType(loginValidity.getType());
				loginBeans.getData().setAccess_token(loginValidity.getToken());
				loginBeans.getData().setExpires_in(loginValidity.getExpires());
				loginBeans.getData().setThird_id(loginValidity.getUid());
				LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
				loginAsyncTask.execute(loginBeans);
			} else {
				new Thread() {
					@Override
					public void run() {
						EmailLoginRequest emailLoginBeans = new EmailLoginRequest();
						emailLoginBeans.getData().setEmail(
								loginValidity.getEmail());
						emailLoginBeans.getData().setPassword(
								loginValidity.getPassword());
						emailLoginBeans.getData().setType("email");
						LoginResponse loginResponseBeans = Api.emailLogin(emailLoginBeans);
						// rsp "1" saves the returned user; rsp "0" logs out and skips the inbox
						// update; a null or other answer still runs the update below when it is
						// due.
						if (loginResponseBeans != null && "1".equals(loginResponseBeans.getRsp())) {
							ISS.saveUserDate(Launcher.this,
									loginResponseBeans);
						} else if (loginResponseBeans != null
								&& "0".equals(loginResponseBeans.getRsp())) {
							MApplication.getInstance().sendBroadcast(
									new Intent(BackgroundService.EXIT_ACTION));
							return;
						}
						if (Api.isUpdateNativeinfo()) {
							updateLocalInbox();
						}
					}
				}.start();
			}

			// The main page opens after a fixed 800 ms whether or not the login has finished, unless
			// a refused login has logged out by then. Its results are saved by the background work.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A refused login may already have logged out (EXIT_ACTION) and opened Login.
					if (ApplicationSettings.getLoginFlag(Launcher.this) == null) {
						finish();
						return;
					}
					// Only logged; the 800 ms delay does not depend on it.
					long this_time = System.currentTimeMillis() - startTime;
					Log.i("this_time", this_time);
					Intent intent = new Intent();
					intent.setClass(Launcher.this, NewMainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_close_enter,
							R.anim.activity_close_exit);
					try {
						Launcher.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 800);
		} else {
			startToLogin();
		}
	}

	/**
	 * Opens Login with FLAG_ACTIVITY_CLEAR_TOP, then ends this screen through onBackPressed.
	 */
	void startToLogin() {
		Intent intent = new Intent(this, Login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		onBackPressed();
	}

	public class LoginAsyncTask extends
			AsyncTask<LoginRequest, Void, Integer> {
		long start_time;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			start_time = System.currentTimeMillis();
			if (Api.isUpdateNativeinfo()) {
			}
		}

		@Override
		protected Integer doInBackground(final LoginRequest... params) {
			// In this branch the login runs inside the task and its answer reaches onPostExecute.
			// Otherwise a separate thread does the login and the task returns 1 at once, so
			// onPostExecute never logs out and that thread sends EXIT_ACTION itself.
			if (Api.isUpdateNativeinfo()) {
				return updateMethod(params);
			} else {
				new Thread() {
					@Override
					public void run() {
						LoginRequest loginBeans = params[0];
						List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
						paramsPost.add(new BasicNameValuePair("json", JsonUtls
								.BeanToJson(loginBeans)));
						String result = HttpUtils.ExecuteHttpPost(null,
								paramsPost);
						Log.i("LOGIN", result);
						LoginResponse loginResponseBeans = JsonUtls
								.JsonToObject(result, LoginResponse.class);
						if (loginResponseBeans == null
								|| "0".equals(loginResponseBeans.getRsp())
								|| loginResponseBeans.getData() == null
								|| loginResponseBeans.getData().getUser() == null) {
							if (loginResponseBeans != null
									&& "0".equals(loginResponseBeans.getRsp())) {
								Intent intent = new Intent();
								intent.setAction(BackgroundService.EXIT_ACTION);
								MApplication.getInstance().sendBroadcast(intent);
							}
						} else {
							ISS.saveUserDate(Launcher.this,
									loginResponseBeans);
							// This path also saves the server's settings, which updateMethod does
							// not do.
							loginResponseBeans.getData().getSettings()
									.saveSettingsToApplicationSettings();
						}
					}
				}.start();

				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// updateMethod answers 0 when the server refused the login: the same forced logout
			// as on the thread above.
			if (result == 0) {
				MApplication.getInstance().sendBroadcast(new Intent(BackgroundService.EXIT_ACTION));
			}
		}
	}

	/**
	 * Returns 0 only when the server answers rsp "0"; a null answer, one without a user, or any
	 * other rsp returns 1 without saving. On success it saves the user through ISS and then runs
	 * updateLocalInbox.
	 */
	public static int updateMethod(LoginRequest... params) {
		LoginRequest loginBeans = params[0];
		List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
		paramsPost
				.add(new BasicNameValuePair("json", JsonUtls
						.BeanToJson(loginBeans)));
		String result = HttpUtils
				.ExecuteHttpPost(null, paramsPost);
		LoginResponse loginResponseBeans = JsonUtls.JsonToObject(result,
				LoginResponse.class);
		if (loginResponseBeans == null
				|| "0".equals(loginResponseBeans.getRsp())
				|| loginResponseBeans.getData() == null
				|| loginResponseBeans.getData().getUser() == null) {
			if (loginResponseBeans != null
					&& "0".equals(loginResponseBeans.getRsp())) {
				return 0;
			}				
		} else {
			ISS.saveUserDate(MApplication.getInstance(),
					loginResponseBeans);				
			updateLocalInbox();
		}
		return 1;
	}

	private static void updateLocalInbox() {
		// Below stored native version 27, each polling user's received photos are copied into
		// RecivedPhotoApi and the old inbox is cleared. In every case the photo count is then
		// refreshed and the app's versionCode is saved as the new native version.
		if (ApplicationSettings.getNativeVersion() < 27) {
			LinkedHashMap<Integer, Integer> list = DBApi.getPollingUserIdList();
			for (Integer key : list.keySet()) {
				ReceivedPhotoItem photoItem = DBApi.getReceivedPhoto(
						MApplication.getInstance(), key);
				if (photoItem != null && photoItem.getUser() != null) {
					RecivedPhotoApi.insert(photoItem.getList(), 0);
				}
			}
			DBApi.cleanInbox();
		}
		RecivedPhotoApi.updatePhotoNum();
		ApplicationSettings.setNativerVersion(MApplication.getInstance().versionCode);
	}

	@Override
	protected void onStop() {
		// Calls DBApi.cleanUser() each time this screen stops, including after it finishes on the
		// way to the next screen.
		DBApi.cleanUser();
		super.onStop();
	}
}
