/*
 * Collects email, nickname, gender and password on a registration form and checks them in a fixed
 * order. Once the terms box is ticked, it sends a register request on a background AsyncTask while
 * a wait overlay is shown. On success it stores the user data and opens NewMainPage. It also saves
 * any returned email photos and settings, and writes the login type, email and password to a file
 * named "email" in the app's files directory. The email and password fields are captured in
 * commitParameters and read again in onPostExecute, so they hold the values that were sent. The
 * gender field starts null and only the gender dialog sets it, to "F" or "M".
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.UserRegisterRequest;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Installation;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;

public class SignUp extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "SignUp";
	private EditText email_content;//邮箱
	private EditText nickname_content;//昵称
	private EditText password_content;//密码
	private TextView gender_choice;//性别选择
	private CheckBox agree;
	private View wait;
	private String email;
	private String password;
	private String gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_up);
		// view[0] gets this activity as its click listener, and view[1] is cast to ImageView, so
		// the second returned view must be an image view; it shows the ok icon and both clicks end
		// up in onClick.
		View[] view = UIUtil.getHeadButtons(this, this.getString(R.string.zhuce), false, true, true,false);
		view[0].setOnClickListener(this);
		ImageView right_button = (ImageView) view[1];
		right_button.setImageResource(R.drawable.ok_);
		right_button.setOnClickListener(this);
		TextView agree2 = (TextView) this.findViewById(R.id.agree2);
		//设定文字下划线
		agree2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agree2.setOnClickListener(this);
		
		wait = this.findViewById(R.id.wait);
		agree = (CheckBox) this.findViewById(R.id.agree);
		email_content = (EditText) this.findViewById(R.id.email_content);
		nickname_content = (EditText) this.findViewById(R.id.nickname_content);
		gender_choice = (TextView) this.findViewById(R.id.gender_choice);
		gender_choice.setOnClickListener(this);
		password_content = (EditText) this.findViewById(R.id.password_content);
	}
	
	/**
	 * <p>Title: commitParameters</p> 
	 * <p>Description:注册  </p> 
	 */
	private void commitParameters(){
		// email and password are stored in fields before validation, so they are overwritten even
		// when a check fails; onPostExecute later reads them for the saved login record.
		email = email_content.getText().toString();
		password = password_content.getText().toString();
		// Checks run in this order: email, nickname, gender, password, terms box. The first
		// failing check shows its message and nothing is sent. The blank checks use trim, but the
		// request gets the untrimmed text, so " a@b " passes and is sent with its spaces.
		if(email.trim().equals("")){
			//请输入邮箱
			MApplication.getInstance().showMsg(this.getString(R.string.youxiang_hint));
		}else if(nickname_content.getText().toString().trim().equals("")){
			//请输入昵称
			MApplication.getInstance().showMsg(this.getString(R.string.nicheng_hint));
		}else if(gender==null){
			//请输入性别
			MApplication.getInstance().showMsg(this.getString(R.string.xingbie_hint));
		}else{
			if(password.trim().equals("")){
				//请输入密码
				MApplication.getInstance().showMsg(this.getString(R.string.mima_hint));
			}else{
				if(!agree.isChecked()){
					//请同意服务条款
					MApplication.getInstance().showMsg(this.getString(R.string.agree_remind));
				}else{
					// The request carries both device identifiers: FileUtil.getIMEI and the
					// installation id from Installation.getId.
					UserRegisterRequest creataAnAccount = new UserRegisterRequest();
					creataAnAccount.getData().setEmail(email);
					creataAnAccount.getData().setGender(gender);
					creataAnAccount.getData().setNickname(nickname_content.getText().toString());
					creataAnAccount.getData().setPassword(password);
					creataAnAccount.getData().setImei(FileUtil.getIMEI());
					creataAnAccount.getData().setImei2(Installation.getId(MApplication.getInstance()));
					creataAnAccount.setSid("");
					//关闭软件盘
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					new LoginAsyncTask().execute(creataAnAccount);
					Log.i(TAG, "commitParameters");
				}
			}
		}
	}
	
	/**
	 * <p>Title: showGenderChoese</p> 
	 * <p>Description: 显示性别选择</p> 
	 */
	private void showGenderChoese() {
		//单选
		final String[] arr = new String[]{
				this.getString(R.string.femininity),
				this.getString(R.string.man)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int gender_id;
		// gender_id is the preselected row for setSingleChoiceItems: -1 selects nothing. Otherwise
		// the index matches arr, with 0 for female and 1 for male. For example, a stored "m"
		// matches "M" ignoring case and preselects row 1.
		if(gender==null){
			gender_id = -1;
		}else{
			if("M".equalsIgnoreCase(gender)){
				//男
				gender_id=1;
			}else{
				gender_id=0;
			}
		}
		builder.setSingleChoiceItems(arr, gender_id,
				new DialogInterface.OnClickListener() {

					// Picking a row updates the label and the gender field together, then closes
					// the dialog, so commitParameters sees the choice on the next confirm.
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							gender_choice.setText(getString(R.string.femininity));
							gender="F";
							dialog.dismiss();
							break;
						case 1:
							gender_choice.setText(getString(R.string.man));
							gender="M";
							dialog.dismiss();
							break;

						default:
							break;
						}
						
					}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.right_button:
			this.commitParameters();
			break;
		case R.id.gender_choice:
			this.showGenderChoese();
			break;
		case R.id.agree2:
			//跳转
			Intent intent2 = new Intent(this,WebActivity.class);
			// The extra flag 1 is passed on to WebActivity, which opens from the underlined terms
			// text.
			intent2.putExtra("flag", 1);
			UIUtil.startActivityForAnim(this, intent2);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a request is running, back only hides the overlay; the AsyncTask is not cancelled
		// and its onPostExecute still runs.
		if(wait.getVisibility()==View.VISIBLE){
			wait.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	//注册
	class LoginAsyncTask extends AsyncTask<UserRegisterRequest, Void, LoginResponse> {
		long start_time;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wait.setVisibility(View.VISIBLE);
			start_time = System.currentTimeMillis();
		}

		@Override
		protected LoginResponse doInBackground(UserRegisterRequest... params) {
			// Runs off the UI thread; a null result is allowed and is handled by the last branch
			// of onPostExecute.
			return Api.register(params[0]);
		}

		@Override
		protected void onPostExecute(LoginResponse mLoginResponse) {
			wait.setVisibility(View.GONE);
			// Success needs a non-null response, rsp other than "0", and non-null data and user.
			// rsp "0" with a message shows that server message. Anything else shows the generic
			// failure text; for example, rsp "1" with a null user ends there.
			if(mLoginResponse != null &&!"0".equals(mLoginResponse.getRsp()) && mLoginResponse.getData()!=null&&mLoginResponse.getData().getUser()!=null){
				//存储用户信息
				ISS.saveUserDate(SignUp.this,mLoginResponse);
				// parseBoolean treats only "true" (any case) as new; a missing is_new is not. Both
				// paths open NewMainPage with CLEAR_TOP, and new users also get BROUGHT_TO_FRONT.
				Log.i(TAG, ""+Boolean.parseBoolean(mLoginResponse.getData().getIs_new()));
				Intent intent = new Intent(); 
				intent.putExtra(Constants.LOGIN_INFO_FLAG, mLoginResponse);
				if(Boolean.parseBoolean(mLoginResponse.getData().getIs_new())){
					intent.setClass(SignUp.this, NewMainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					UIUtil.startActivityForAnim(SignUp.this, intent);
				}else{
					intent.setClass(SignUp.this, NewMainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					UIUtil.startActivityForAnim(SignUp.this, intent);
				}
				
				if(mLoginResponse.getData().getEmail_photo()!=null&&mLoginResponse.getData().getEmail_photo().size()>0){
					Log.i(TAG, "Email photo");
					// Returned email photos are inserted with the second argument 0 and then
					// logged one by one.
					RecivedPhotoApi.insert(mLoginResponse.getData().getEmail_photo(), 0);
					for (PhotoGoodCommentItem.Photo photo : mLoginResponse.getData().getEmail_photo()) {
						Log.i(TAG, "user_id:"+photo.getUser().getId());
						Log.i(TAG, "url:"+photo.getThumb_url_b());
						Log.i(TAG, "my_user_id:"+MApplication.getInstance().getMyUserID());
					}
				}
				
				// Copies the settings returned with the login into ApplicationSettings.
				mLoginResponse.getData().getSettings().saveSettingsToApplicationSettings();
				//最后存储
				ApplicationSettings.setLoginFlag(SignUp.this, "email");
				// The login record holds type "email", the current time and the email and password
				// captured in commitParameters. It is serialized to the "email" file in the files
				// directory.
				LoginValidity loginValidity = new LoginValidity();
				loginValidity.setType("email");
				loginValidity.setLogintime(System.currentTimeMillis());
				loginValidity.setEmail(email);
				loginValidity.setPassword(password);
				File file = new File(MApplication.getInstance().getFilesDir(), "email");
				ISS.setObject(SignUp.this, loginValidity, file);
					if(SignUp.this!=null){
						try {
							// wait was already set to GONE at the start of onPostExecute, so this
							// call reaches super.onBackPressed and leaves the sign-up screen after
							// NewMainPage has been started.
							SignUp.this.onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
			
			}else if(mLoginResponse!=null&&"0".equals(mLoginResponse.getRsp())&&mLoginResponse.getMessage()!=null){
				MApplication.getInstance().showMsg(mLoginResponse.getMessage());
			}else{
				//登录失败
				MApplication.getInstance().showMsg(SignUp.this.getString(R.string.login_fial));
			}
		}

	}
}
