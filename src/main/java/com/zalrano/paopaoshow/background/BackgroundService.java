/*
 * Runs a long-lived service that starts the IM manager on each start command and listens for a
 * forced-logout broadcast. onCreate registers ExBroadCast for EXIT_ACTION, and onDestroy
 * unregisters it. On that broadcast the receiver shows a system-level notice, clears saved login
 * info, closes every tracked activity and opens Login in a new task.
 */
package com.zalrano.paopaoshow.background;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.WindowManager;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Login;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;

public class BackgroundService extends Service {
	private static final String TAG = "BackgroundService";
	/**
	 * Action string that a sender broadcasts to force this logout sequence; the receiver acts only
	 * on this exact action.
	 */
	public static String EXIT_ACTION ="exit_action";
	BroadcastReceiver timeReceiver;
	BroadcastReceiver exBroadCast;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter2 = new IntentFilter();
		exBroadCast = new ExBroadCast();
		filter2.addAction(EXIT_ACTION);
		registerReceiver(exBroadCast, filter2);
		Log.i(TAG, "onCreate 执行");
	}

	/**
	 * 收到退出广播时,显示提示框,清除登录信息,结束所有Activity,
	 * 然后跳转至登陆Activity
	 */
	class ExBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(EXIT_ACTION.equals(arg1.getAction())){
				showBox(arg0);
				ApplicationSettings.cleanLoginInfo(arg0);
				MApplication.getInstance().getActivityManager().popAllActivity();
				Intent i = new Intent(arg0,Login.class);
				// The new-task flag is required because the context here is the service rather
				// than an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				arg0.startActivity(i);
			}
		}
		
		private void showBox(Context context){
			//构建一个Builder来显示对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(context.getString(R.string.im_logout));
			builder.setCancelable(false);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				//点击对话框上的按钮后,结束所有activity
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK pops every tracked activity once more.
					MApplication.getInstance().getActivityManager().popAllActivity();
				}
			});
			
			AlertDialog mDialog = builder.create();
			// The dialog is raised as a system alert window because the receiver has no activity
			// window to attach it to.
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.show();
			
		}
	}
	
	@Override
	public void onDestroy() {
		// The null checks skip receivers that were never registered, since unregistering those
		// throws IllegalArgumentException.
		if(timeReceiver != null) {
		    unregisterReceiver(timeReceiver);
		 }
		if(exBroadCast != null){
			unregisterReceiver(exBroadCast);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MApplication.getInstance().imManager();
		Log.i(TAG, "onStartCommand 执行");
		// 1 is START_STICKY, so the system recreates the service after killing it and calls
		// onStartCommand again, possibly with a null intent.
		return 1;
	}

}
