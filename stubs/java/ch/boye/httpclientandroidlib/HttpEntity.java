// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): the body of a
// request or a response.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {

	/**
	 * A fresh stream over the body on each call.
	 */
	InputStream getContent() throws IOException;

	/**
	 * The body length in bytes, or -1 when it is not known in advance.
	 */
	long getContentLength();

	/**
	 * The Content-Type header of the body, or null.
	 */
	Header getContentType();

	/**
	 * The Content-Encoding header of the body (e.g. gzip), or null for a plain body.
	 */
	Header getContentEncoding();
}
