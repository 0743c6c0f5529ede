/*
 * Handles connectivity broadcasts: it reads the NetworkInfo extra and logs the new state. Only
 * CONNECTED, CONNECTING and DISCONNECTED produce a log line; other states do nothing.
 * XmppModel.getInstance() is called first and its result is discarded.
 */
package com.zalrano.paopaoshow.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrano.paopaoshow.utils.Log;

public class IMNetWorkReciver extends BroadcastReceiver {
	private static final String TAG="IMNetWorkReciver";

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info;
		XmppModel.getInstance();
		info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo.State state=info.getState();
		Log.i(TAG, "网络改变");
		switch(state)
		{
		case CONNECTED:
			Log.i(TAG, info.getTypeName()+"CONNECTED");
			break;
		case CONNECTING:
			Log.i(TAG, "连接中");
			Log.i(TAG, "连接中"+info.getTypeName());
			break;
		case DISCONNECTED:
			Log.i(TAG, "连接关闭");
			break;
		case DISCONNECTING:
			break;
		case SUSPENDED:
			break;
		case UNKNOWN:
			break;
		default:
			break;
		}
	}
	
}
