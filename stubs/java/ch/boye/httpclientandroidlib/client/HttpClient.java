// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an HTTP
// client that executes one request and returns its response.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;

public interface HttpClient {

	HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException;

	ClientConnectionManager getConnectionManager();
}
