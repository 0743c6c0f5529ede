// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an HTTP client
// over the platform's java.net.HttpURLConnection. It sends the request's headers and body with the
// user agent and timeouts of its params, reads the whole response into memory, runs the response
// interceptors on it and returns it. Redirects are followed as HttpURLConnection does.
package ch.boye.httpclientandroidlib.impl.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpException;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpResponseInterceptor;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.androidextra.HttpClientAndroidLog;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

/**
 * Unlike the library's client, which hands back a body that streams from a pooled connection the
 * caller must release, this one reads each response body fully into memory, runs the response
 * interceptors on it and disconnects the HttpURLConnection before execute returns. The response
 * therefore stays readable after the call and leaves no connection to release.
 */
public class DefaultHttpClient implements HttpClient {

	/** Request and status lines are logged here once log.enableDebug(true) was called. */
	public final HttpClientAndroidLog log = new HttpClientAndroidLog("DefaultHttpClient");

	private final HttpParams params;
	private final List<HttpResponseInterceptor> responseInterceptors = new ArrayList<HttpResponseInterceptor>();
	private volatile boolean shutdown;

	private final ClientConnectionManager connectionManager = new ClientConnectionManager() {
		@Override
		public void shutdown() {
			// Each response is read completely and its connection closed inside execute, so
			// nothing stays open; the client only refuses further requests.
			shutdown = true;
		}
	};

	public DefaultHttpClient(HttpParams params) {
		this.params = params;
	}

	public synchronized void addResponseInterceptor(HttpResponseInterceptor interceptor) {
		responseInterceptors.add(interceptor);
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return connectionManager;
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		if (shutdown) {
			throw new IllegalStateException("Connection manager has been shut down");
		}
		HttpRequestBase req = (HttpRequestBase) request;
		URI uri = req.getURI();
		String scheme = uri.getScheme();
		if (uri.getHost() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			throw new ClientProtocolException("URI does not specify a valid http host: " + uri);
		}
		URL url;
		try {
			url = uri.toURL();
		} catch (MalformedURLException e) {
			throw new ClientProtocolException(e);
		}

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		req.setConnection(conn);
		try {
			conn.setConnectTimeout(intParam(CoreConnectionPNames.CONNECTION_TIMEOUT));
			conn.setReadTimeout(intParam(CoreConnectionPNames.SO_TIMEOUT));
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod(req.getMethod());
			Object userAgent = params.getParameter(CoreProtocolPNames.USER_AGENT);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent.toString());
			}
			boolean hasContentType = false;
			for (Header header : req.getAllHeaders()) {
				conn.addRequestProperty(header.getName(), header.getValue());
				hasContentType |= "Content-Type".equalsIgnoreCase(header.getName());
			}
			log.debug(req.getMethod() + " " + uri);

			HttpEntity body = req.getEntity();
			if (body != null) {
				// The entity's own type is sent only when the caller set none.
				if (!hasContentType && body.getContentType() != null) {
					conn.setRequestProperty("Content-Type", body.getContentType().getValue());
				}
				conn.setDoOutput(true);
				long length = body.getContentLength();
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				}
				InputStream in = body.getContent();
				OutputStream out = conn.getOutputStream();
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}

			int status = conn.getResponseCode();
			if (status < 0) {
				throw new ClientProtocolException("Invalid HTTP response from " + uri);
			}
			log.debug("HTTP " + status + " " + conn.getResponseMessage() + " from " + uri);
			// Error statuses carry their body on the error stream (which may be absent).
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] content = new byte[0];
			if (in != null) {
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					copy(in, buffer);
					content = buffer.toByteArray();
				} finally {
					in.close();
				}
			}
			Response response = new Response(status, new ReceivedEntity(content,
					header("Content-Type", conn.getHeaderField("Content-Type")),
					header("Content-Encoding", conn.getHeaderField("Content-Encoding"))));

			List<HttpResponseInterceptor> interceptors;
			synchronized (this) {
				interceptors = new ArrayList<HttpResponseInterceptor>(responseInterceptors);
			}
			HttpContext context = new HttpContext() {
			};
			for (HttpResponseInterceptor interceptor : interceptors) {
				try {
					interceptor.process(response, context);
				} catch (HttpException e) {
					throw new ClientProtocolException(e);
				}
			}
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private int intParam(String name) {
		Object value = params.getParameter(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private static Header header(String name, String value) {
		return value == null ? null : new BasicHeader(name, value);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/** A received response: its status code and the body read into memory. */
	private static class Response implements HttpResponse, StatusLine {

		private final int statusCode;
		private HttpEntity entity;

		Response(int statusCode, HttpEntity entity) {
			this.statusCode = statusCode;
			this.entity = entity;
		}

		@Override
		public StatusLine getStatusLine() {
			// The response is its own status line and keeps only the code; the library's status
			// line also carries the protocol version and reason phrase.
			return this;
		}

		@Override
		public int getStatusCode() {
			return statusCode;
		}

		@Override
		public HttpEntity getEntity() {
			return entity;
		}

		@Override
		public void setEntity(HttpEntity entity) {
			this.entity = entity;
		}
	}

	/** A response body held in memory, with the Content-Type and Content-Encoding it came with. */
	private static class ReceivedEntity implements HttpEntity {

		private final byte[] content;
		private final Header contentType;
		private final Header contentEncoding;

		ReceivedEntity(byte[] content, Header contentType, Header contentEncoding) {
			this.content = content;
			this.contentType = contentType;
			this.contentEncoding = contentEncoding;
		}

		@Override
		public InputStream getContent() {
			return new ByteArrayInputStream(content);
		}

		@Override
		public long getContentLength() {
			return content.length;
		}

		@Override
		public Header getContentType() {
			return contentType;
		}

		@Override
		public Header getContentEncoding() {
			return contentEncoding;
		}
	}
}
