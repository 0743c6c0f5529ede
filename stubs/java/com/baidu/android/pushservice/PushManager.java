// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): push is not rebuilt and no
// push service is reached; startWork only logs the call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManagerStandIn", "startWork (login type " + loginType + ") ignored: no push service");
	}
}
