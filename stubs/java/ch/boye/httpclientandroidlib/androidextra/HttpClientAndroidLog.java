// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): the client's
// log, written to android.util.Log only once debugging is enabled.
package ch.boye.httpclientandroidlib.androidextra;

import android.util.Log;

public class HttpClientAndroidLog {

	private final String tag;
	private volatile boolean debugEnabled;

	public HttpClientAndroidLog(String tag) {
		this.tag = tag;
	}

	public void enableDebug(boolean enable) {
		debugEnabled = enable;
	}

	public void debug(String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}
}
