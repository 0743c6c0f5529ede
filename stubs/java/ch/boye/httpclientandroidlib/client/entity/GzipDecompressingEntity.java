// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): wraps a
// gzip-encoded response body and reads it decompressed.
package ch.boye.httpclientandroidlib.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;

public class GzipDecompressingEntity implements HttpEntity {

	private final HttpEntity wrapped;

	public GzipDecompressingEntity(HttpEntity entity) {
		this.wrapped = entity;
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrapped.getContent());
	}

	/**
	 * The decompressed length is not known before reading.
	 */
	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public Header getContentType() {
		return wrapped.getContentType();
	}

	/**
	 * The body read through this entity is already decoded.
	 */
	@Override
	public Header getContentEncoding() {
		return null;
	}
}
