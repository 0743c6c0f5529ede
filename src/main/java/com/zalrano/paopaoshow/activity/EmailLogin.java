/*
 * Signs a user in with email and password. The confirm button checks that both fields are
 * non-blank, disables itself, shows a wait overlay and runs LoginAsyncTask, which calls
 * Api.emailLogin in the background. On success the task opens NewMainPage, closes this screen,
 * stores the login response and settings, sets email as the login type and writes the credentials
 * with the login time to a file named "email". A response with rsp "0" and a message shows that
 * message; any other failure shows a generic login-failed text. Back while waiting hides the
 * overlay and re-enables the button instead of leaving.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.EmailLoginRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;

public class EmailLogin extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EmailLogin";
    private EditText email_content;
    private EditText password_content;
    private TextView zhaohuimima;
    ImageView rightButton;
    View wait_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_login);
        wait_view = findViewById(R.id.wait_view);
        View[] views = UIUtil.getHeadButtons(this,
                getString(R.string.denglu), false, true, true, false);
        views[0].setOnClickListener(this);
        rightButton = (ImageView) views[1];
        rightButton.setImageResource(R.drawable.ok_);
        rightButton.setOnClickListener(this);

        zhaohuimima = (TextView) findViewById(R.id.zhaohuimima);
        zhaohuimima.setOnClickListener(this);
        Paint paint = zhaohuimima.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线


        email_content = (EditText) findViewById(R.id.email_content);
        password_content = (EditText) findViewById(R.id.password_content);
    }

    /**
     * The blank checks use trimmed text, but the untrimmed text is what gets sent, so spaces
     * around the email or password are kept.
     */
    private void commitParameters() {
        String email = email_content.getText().toString();
        String password = password_content.getText().toString();

        if (email.trim().equals("")) {
            MApplication.getInstance().showMsg(getString(R.string.youxiang_hint));
            return;
        }
        if (password.trim().equals("")) {
            MApplication.getInstance().showMsg(getString(R.string.mima_hint_2));
            return;
        }
        EmailLoginRequest emailLoginRequest = new EmailLoginRequest();

        emailLoginRequest.getData().setEmail(email);
        emailLoginRequest.getData().setPassword(password);
        emailLoginRequest.getData().setType("email");

        // The button stays unclickable until onPostExecute or a back press re-enables it, so
        // repeated taps do not start more requests while the overlay is up.
        rightButton.setClickable(false);
        wait_view.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        new LoginAsyncTask().execute(emailLoginRequest);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.left_button:
                this.onBackPressed();
                break;
            // 找回密码
            case R.id.zhaohuimima:
                Intent intent = new Intent(this, ZhaoHuiMiMa.class);
                UIUtil.startActivityForAnim(EmailLogin.this, intent);
                break;
            case R.id.right_button:
                commitParameters();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // While a login is pending, back only dismisses the overlay; the task is not cancelled and
        // its result is still handled.
        if (wait_view.getVisibility() == View.VISIBLE) {
            wait_view.setVisibility(View.GONE);
            rightButton.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the request's email and password in fields so onPostExecute can save them once login
     * succeeds.
     */
    class LoginAsyncTask extends AsyncTask<EmailLoginRequest, Void, LoginResponse> {

        String email;
        String password;
        long start_time;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            start_time = System.currentTimeMillis();
        }
        @Override
        protected LoginResponse doInBackground(EmailLoginRequest... params) {
            EmailLoginRequest emailLoginRequest = params[0];

            email = emailLoginRequest.getData().getEmail();
            password = emailLoginRequest.getData().getPassword();


            LoginResponse loginResponse = Api.emailLogin(emailLoginRequest);

            return loginResponse;
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            rightButton.setClickable(true);
            wait_view.setVisibility(View.GONE);
            // Success needs a non-null response whose rsp is anything but "0" and which carries a
            // user; rsp "1" with a user succeeds, while rsp "0" falls to the message branch.
            if (result != null && !"0".equals(result.getRsp()) &&
                    result.getData() != null && result.getData().getUser() != null) {
                Log.i(TAG, JsonUtls.BeanToJson(result.getData().getSettings()));
                Intent intent = new Intent();
                intent.putExtra(Constants.LOGIN_INFO_FLAG, result);
                // is_new is a string parsed as a boolean, so only "true" in any case counts; both
                // branches open NewMainPage with the same flags and differ only in how the
                // transition animation is applied.
                if (Boolean.parseBoolean(result.getData().getIs_new())) {//是新用户
                    intent.setClass(EmailLogin.this, NewMainPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition
                            (R.anim.activity_close_enter, R.anim.activity_close_exit);
                } else {//老用户
                    intent.setClass(EmailLogin.this, NewMainPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UIUtil.startActivityForAnim(EmailLogin.this, intent);
                }
                // finishActivity closes any activity this one started for a result with request
                // code 10001.
                finishActivity(10001);

                finish();
                if (EmailLogin.this != null) {

                    try {
                        EmailLogin.this.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // finish and onBackPressed only schedule the close, so the saving steps below
                // still run on this instance.
                ISS.saveUserDate(EmailLogin.this, result);
                result.getData().getSettings().saveSettingsToApplicationSettings();

                ApplicationSettings.setLoginFlag(EmailLogin.this, "email");
                LoginValidity loginValidity = new LoginValidity();
                loginValidity.setType("email");
                loginValidity.setLogintime(System.currentTimeMillis());
                loginValidity.setEmail(email);
                loginValidity.setPassword(password);
                // The credentials and login time go to a file named "email" in the app's internal
                // files directory, matching the login flag set just above.
                File file = new File(MApplication.getInstance().getFilesDir(),
                        "email");
                ISS.setObject
                        (EmailLogin.this, loginValidity, file);
            } else if (result != null && "0".equals(result.getRsp()) && result.getMessage() != null) {
                MApplication.getInstance().showMsg(result.getMessage());
            } else {
                MApplication.getInstance().showMsg(getString(R.string.login_fial));
            }
        }


    }

}
