// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): reads a whole
// response body as bytes or as text.
package ch.boye.httpclientandroidlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;

public final class EntityUtils {

	private EntityUtils() {
	}

	/**
	 * The whole body, or null when the entity has no content stream.
	 */
	public static byte[] toByteArray(HttpEntity entity) throws IOException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		InputStream in = entity.getContent();
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * The whole body as text, decoded with the charset of its Content-Type. Without one, UTF-8 is
	 * used, the charset of the app's own requests. Null when there is no content stream.
	 */
	public static String toString(HttpEntity entity) throws IOException {
		byte[] data = toByteArray(entity);
		if (data == null) {
			return null;
		}
		return new String(data, charsetOf(entity.getContentType()));
	}

	private static Charset charsetOf(Header contentType) {
		if (contentType != null && contentType.getValue() != null) {
			for (String part : contentType.getValue().split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					String name = p.substring(8).trim().replace("\"", "");
					try {
						return Charset.forName(name);
					} catch (IllegalCharsetNameException e) {
						break;
					} catch (UnsupportedCharsetException e) {
						break;
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}
}
