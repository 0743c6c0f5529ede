/*
 * Restarts BackgroundService when it is not running, checked on each minute tick and on time-zone
 * changes. It scans the running services for the service's class name and calls startService only
 * when no match is found.
 */
package com.zalrano.paopaoshow.background;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;

public class TimeReceiver extends BroadcastReceiver {
	
	private static final String TAG = "TimeReceiver";

	@Override
	public void onReceive(Context mContext, Intent mIntentReceiver) {
		String action = mIntentReceiver.getAction();

		if(action.equals(Intent.ACTION_TIME_TICK)
				||action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
			boolean isServiceRunning = false;
			ActivityManager manager =  (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE requests every running service, so a cap on the result cannot hide
			// the service.
			List<ActivityManager.RunningServiceInfo> serviceName = manager.getRunningServices(Integer.MAX_VALUE);  
			if (serviceName != null && serviceName.size() > 0) {  
				for (ActivityManager.RunningServiceInfo service : serviceName) {  
					if (BackgroundService.class.getName().equals(service.service.getClassName())) {
						Log.i(TAG,"BackgroundService 正在运行");
						isServiceRunning =  true;
					}
				}
			}
			if(!isServiceRunning){
				// The intent targets the application context, so it does not depend on the
				// receiver's short-lived context.
				Intent i = new Intent( MApplication.getInstance(), BackgroundService.class);
				mContext.startService(i);
				Log.i(TAG,"BackgroundService "+" 重启");
			}
		}
	}
}
