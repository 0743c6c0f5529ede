// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an HTTP GET.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends HttpRequestBase {

	public HttpGet(String uri) {
		super(uri);
	}

	@Override
	public String getMethod() {
		return "GET";
	}
}
