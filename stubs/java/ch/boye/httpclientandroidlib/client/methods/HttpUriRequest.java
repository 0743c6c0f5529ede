// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a request to a
// URI that can be aborted.
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;

public interface HttpUriRequest {

	String getMethod();

	URI getURI();

	/**
	 * Drops the request's connection; an execute that has not started yet fails.
	 */
	void abort();
}
