// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an immutable
// name/value pair, e.g. the "json" form field of an API request.
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

public class BasicNameValuePair implements NameValuePair {

	private final String name;
	private final String value;

	public BasicNameValuePair(String name, String value) {
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
