// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): what GET and
// POST share: the target URI, the added headers and the connection that abort() drops.
package ch.boye.httpclientandroidlib.client.methods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.message.BasicHeader;

public abstract class HttpRequestBase implements HttpUriRequest {

	private final URI uri;
	private final List<Header> headers = new ArrayList<Header>();
	private HttpURLConnection connection;
	private boolean aborted;

	/**
	 * @throws IllegalArgumentException if uri is not a valid URI
	 */
	protected HttpRequestBase(String uri) {
		this.uri = URI.create(uri);
	}

	@Override
	public URI getURI() {
		return uri;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/**
	 * The headers in the order they were added.
	 */
	public Header[] getAllHeaders() {
		return headers.toArray(new Header[headers.size()]);
	}

	/**
	 * The body to send; null for a request without one.
	 */
	public HttpEntity getEntity() {
		return null;
	}

	/**
	 * Called by the client when it opens the request's connection.
	 * @throws IOException if the request was aborted before
	 */
	public synchronized void setConnection(HttpURLConnection connection) throws IOException {
		if (aborted) {
			throw new IOException("Request already aborted");
		}
		this.connection = connection;
	}

	@Override
	public synchronized void abort() {
		aborted = true;
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
