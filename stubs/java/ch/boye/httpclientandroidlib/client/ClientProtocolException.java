// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a request that
// cannot be carried out over HTTP (bad URI, malformed response, a failing interceptor).
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {

	private static final long serialVersionUID = 1L;

	public ClientProtocolException(String message) {
		super(message);
	}

	public ClientProtocolException(Throwable cause) {
		super(cause);
	}
}
