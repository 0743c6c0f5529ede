// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a violation of
// the HTTP protocol, e.g. thrown by a response interceptor.
package ch.boye.httpclientandroidlib;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
