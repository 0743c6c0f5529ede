// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an
// application/x-www-form-urlencoded body built from name/value pairs.
package ch.boye.httpclientandroidlib.client.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicHeader;

public class UrlEncodedFormEntity implements HttpEntity {

	private final byte[] content;
	private final Header contentType;

	/**
	 * Encodes the pairs as name=value joined by '&', each part percent-encoded in the charset
	 * (spaces become '+'). A pair with a null value is written as its name alone.
	 * @throws UnsupportedEncodingException if the charset is not supported
	 */
	public UrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : parameters) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), charset));
			if (pair.getValue() != null) {
				sb.append('=');
				sb.append(URLEncoder.encode(pair.getValue(), charset));
			}
		}
		// The encoded text is plain ASCII.
		this.content = sb.toString().getBytes("US-ASCII");
		this.contentType = new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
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
		return null;
	}
}
