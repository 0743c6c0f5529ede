/*
 * Signs a user in through QQ or Weibo, or opens the email login or sign-up screens. Each
 * third-party SDK returns an access token, an expiry and a third-party id, which go into the
 * shared loginBeans request. LoginAsyncTask then posts that request as a single "json" form field.
 * On a successful reply the task opens either the profile upload screen or the main page, closes
 * this screen, and stores the user data, settings, login type and a LoginValidity record. SDK
 * results must be forwarded through onActivityResult for the Weibo and QQ listeners to fire, and
 * any failure shows loginArea again so the user can choose another way in.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity  implements  View.OnClickListener {
     private static final String TAG = "Login";
	 private Tencent mTencent;
	 /**
	  * Shared by the SDK callbacks, loginToPPS and onPostExecute, which reads its type, token,
	  * expiry and id back after the reply; each new third-party result replaces it.
	  */
	 LoginRequest loginBeans = null;
	 private SsoHandler mSsoHandler;
	 /**
	  * Holds the latest login task so loginToPPS can cancel a pending one before starting another.
	  */
	 LoginAsyncTask loginto;
	 /**
	  * Hidden while a login is under way and shown again after any cancel, error or failed reply.
	  */
	 private RelativeLayout loginArea;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.wb_login).setOnClickListener(this);
		findViewById(R.id.fb_login).setOnClickListener(this);
		findViewById(R.id.zhuce).setOnClickListener(this);
		findViewById(R.id.denglu).setOnClickListener(this);
		loginArea = (RelativeLayout)findViewById(R.id.login_area);
		// Set when the user arrives here after a logout; when present it becomes the title of an
		// alert dialog.
		String info=getIntent().getStringExtra(Constants.LOGOUT_INFO_KEY);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		MApplication.getInstance().setSince_id("0");
		Log.i(TAG, "--"+info);	
		if (info!=null) {
			showErr(info);
		}
	 }
    /**
     * Receives the Weibo SSO outcome: every outcome except success shows loginArea again, while
     * success fills a new request from the returned bundle and leaves the command and headers to
     * loginToPPS.
     */
    WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException arg0) {
			loginArea.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onError(WeiboDialogError arg0) {
			loginArea.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onComplete(Bundle bundle) {
			String access_token,uid,expires_in;
			access_token = bundle.getString("access_token");
			uid = bundle.getString("uid");
			expires_in = bundle.getString("expires_in");
			loginBeans = new LoginRequest();
			loginBeans.getData().setType("weibo");
			loginBeans.getData().setAccess_token(access_token);
			loginBeans.getData().setExpires_in(expires_in);
			loginBeans.getData().setThird_id(uid);		
			loginToPPS();
			
		}

		@Override
		public void onCancel() {
			loginArea.setVisibility(View.VISIBLE);
			
			
		}
    	
    };
    
    


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wb_login:
			// Weibo SSO can finish in another activity, so mSsoHandler is kept for
			// onActivityResult to pass the result back into.
			ApplicationSettings.setLoginTo(ApplicationSettings.LOGIN_TO_WEIBO);	
            Weibo  weibo_ = Weibo.getInstance(Constants.X_APP_KEY, Constants.REDIRECTURL);
            mSsoHandler = new SsoHandler(this, weibo_);
            mSsoHandler.authorize(weiboAuthListener);
			MApplication.getInstance().setWhere_from_login(Constants.LOGIN_FROM_WEIBO);
			break;
		case R.id.qq_login:
			ApplicationSettings.setLoginTo(ApplicationSettings.LOGIN_TO_QQ);
			MApplication.getInstance().setWhere_from_login(Constants.LOGIN_FROM_QQ);
			loginArea.setVisibility(View.INVISIBLE);
			// Logging out of any earlier QQ session first makes login start a fresh authorisation,
			// whose result goes to a new BaseUiListener.
			mTencent.logout(this);
			mTencent.login(this, Constants.SCOPE,new BaseUiListener());
			break;
		
		case R.id.zhuce:
            Intent intent = new Intent(Login.this, SignUp.class);
            UIUtil.startActivityForAnim(this, intent);
			break;
			
		case R.id.denglu:
			Intent email_login = new Intent(Login.this, EmailLogin.class);
            // Request code 10001 marks the email login; onActivityResult does not check it and
            // passes every result to both SDKs.
            UIUtil.startActivityForResult(Login.this, email_login, 10001);
		default:
			break;
		}
		
	}

	/**
	 * Turns the QQ login result into a server login request; unlike the Weibo path it builds the
	 * whole request itself and starts a task without going through loginToPPS.
	 */
	class BaseUiListener implements IUiListener{

		protected void doComplete(JSONObject values) {
			Log.i(TAG, values.toString());
			String mOpenId;
			String access_token,expires_in;
			try {
				// getString throws JSONException when any of the three keys is missing, which
				// lands in the catch and shows loginArea again.
				mOpenId = values.getString("openid");	
				access_token = values.getString("access_token");
				expires_in = values.getString("expires_in");
				loginBeans = new LoginRequest();
				loginBeans.setCmd("user_login");
				loginBeans.setSid("");
				loginBeans.getHeaders().setLang(Api.getLang(Login.this));
				loginBeans.getHeaders().setUa(MApplication.getInstance().getUA());
				loginBeans.getData().setType("qq");
				loginBeans.getData().setAccess_token(access_token);
				loginBeans.getData().setExpires_in(expires_in);
				loginBeans.getData().setThird_id(mOpenId);
				loginto = new LoginAsyncTask();
				loginto.execute(loginBeans);
			} catch (JSONException e) {
				e.printStackTrace();
				loginArea.setVisibility(View.VISIBLE);
			}
		
		}

		@Override
		public void onError(UiError e) {
			MApplication.getInstance().showMsg("code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
			loginArea.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancel() {
			loginArea.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onComplete(Object response) {
			Log.i(TAG, JsonUtls.BeanToJson(response));
			// The QQ SDK result is cast to JSONObject here; doComplete reads openid, access_token
			// and expires_in from it.
			doComplete((JSONObject)response);
			
		}
	}
	
	
	/**
	 * Shows info as the dialog title with one OK button that only dismisses it.
	 */
	private void showErr(String info){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(info);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 登陆
	 */
	private void loginToPPS(){
		 // Cancels an earlier task so two server logins do not run at once; cancel(true) also
		 // interrupts its thread, which can cut short its sleep.
		 if(loginto!=null){
			loginto.cancel(true);
			loginto=null;
		 }
		 loginArea.setVisibility(View.INVISIBLE);
		 loginto = new LoginAsyncTask();
		 // Command, empty session id, language and user agent are added here, after the Weibo
		 // callback has set the credentials.
		 loginBeans.setCmd("user_login");
		 loginBeans.setSid("");
		 loginBeans.getHeaders().setLang(Api.getLang(this));
		 loginBeans.getHeaders().setUa(MApplication.getInstance().getUA());	
		 loginto.execute(loginBeans);
	}
	
	 /**
	  * Posts the request off the main thread; back on the main thread it routes the user and saves
	  * the login, with the reply body passed along as the String result.
	  */
	 class LoginAsyncTask extends AsyncTask<LoginRequest, Void, String> {		
		 long start_time;
		 @Override
		 protected void onPreExecute(){
			 super.onPreExecute();
			 // Taken on the main thread before the background work starts, as the base for the
			 // minimum duration below.
			 start_time = System.currentTimeMillis();
		 }
		 @Override
		 protected String doInBackground(LoginRequest... params) {
			 Log.i(TAG, System.currentTimeMillis());
			 LoginRequest loginBeans = params[0];
			 List<NameValuePair> list = new ArrayList<NameValuePair>();
			 list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(loginBeans)));
			 long now_time = System.currentTimeMillis();
			 Log.i(TAG, now_time + " "+ start_time);
			 String result = HttpUtils.ExecuteHttpPost(null, list);
			 // Pads the task so at least 1500 ms pass from onPreExecute, counted only up to just
			 // before the post: if 200 ms had passed at now_time, it sleeps 1300 ms after the post
			 // returns.
			 if(now_time - start_time < 1500){
				 try {
					Thread.sleep(1500-(now_time - start_time));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
			 Log.i(TAG, System.currentTimeMillis());
			 return result;
		 }	
		 @Override
		 protected void onPostExecute(String result) {
			 Log.i(TAG, result);
			 LoginResponse loginResponseBeans = JsonUtls.JsonToObject(result, LoginResponse.class);
			 Log.i(TAG, "---"+JsonUtls.BeanToJson(loginResponseBeans));
			 // Success needs a parsed reply whose rsp is not "0" and which carries data with a
			 // user; an rsp of "0" marks a refusal whose message, if any, is shown in the else
			 // branch.
			 if(loginResponseBeans!=null && !"0".equals(loginResponseBeans.getRsp())&&loginResponseBeans.getData()!=null&&loginResponseBeans.getData().getUser()!=null){				 
				 Log.i(TAG, ""+Boolean.parseBoolean(loginResponseBeans.getData().getIs_new()));
				 Intent intent = new Intent();
				 intent.putExtra(Constants.LOGIN_INFO_FLAG, loginResponseBeans);
				 // `parseBoolean` treats only "true" (any case) as a new user. Any other value,
				 // none included, goes to the main page.
				 if(Boolean.parseBoolean(loginResponseBeans.getData().getIs_new())){
					intent.setClass(Login.this, UpLoadUserInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    UIUtil.startActivityForAnim(Login.this, intent);
				 }
				 else{
					intent.setClass(Login.this, NewMainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
					Login.this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				 }
				 // Closes this screen right after the next one starts, so Back does not return to
				 // the login page.
				 if(Login.this!=null)
					 try {
						onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				 ISS.saveUserDate(Login.this, loginResponseBeans);
				 loginResponseBeans.getData().getSettings().saveSettingsToApplicationSettings();  
				 // This is the outer loginBeans field, not the task parameter, so the saved
				 // credentials are those of the most recent SDK result.
				 LoginRequest.Data data = loginBeans.getData();
				 ApplicationSettings.setLoginFlag(Login.this, data.getType());
				 LoginValidity loginValidity = new LoginValidity();
				 loginValidity.setType(data.getType());
				 loginValidity.setLogintime(System.currentTimeMillis());
				 // expires_in must be numeric text, since Long.valueOf throws on anything else; it
				 // is stored both as a number and as the raw string.
				 loginValidity.setValid_time(Long.valueOf(data.getExpires_in()));
				 loginValidity.setExpires(data.getExpires_in());
				 loginValidity.setUid(data.getThird_id());
				 loginValidity.setToken(data.getAccess_token());
				 // One record per login type, in a file named after the type ("qq" or "weibo")
				 // under the app's files directory.
				 File file = new File(MApplication.getInstance().getFilesDir(), data.getType());				 
				 ISS.setObject(Login.this, loginValidity, file);		 
			 } else{
				 if(loginResponseBeans!=null && "0".equals(loginResponseBeans.getRsp()) && loginResponseBeans.getMessage()!=null)
					 MApplication.getInstance().showMsg(loginResponseBeans.getMessage());
				 else 
					 MApplication.getInstance().showMsg(getString(R.string.login_fial));
				 loginArea.setVisibility(View.VISIBLE);		 
			 }
		 }
	 }
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
	        super.onActivityResult(requestCode, resultCode, data);
	        // mSsoHandler exists only after the Weibo button was pressed, while the QQ SDK
	        // receives every result.
	        if (mSsoHandler != null) {
	            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        } 
	        mTencent.onActivityResult(requestCode, resultCode, data);
	 }
}
