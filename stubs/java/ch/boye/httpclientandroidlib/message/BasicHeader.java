// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a header
// name and value as sent or received.
package ch.boye.httpclientandroidlib.message;

import java.util.ArrayList;
import java.util.List;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderElement;

public class BasicHeader implements Header {

	private final String name;
	private final String value;

	public BasicHeader(String name, String value) {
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

	/**
	 * Splits the value at commas. Each element's name is its text up to the first '=' or ';', so
	 * "text/html; charset=UTF-8" gives one element named "text/html". Empty elements are skipped.
	 */
	@Override
	public HeaderElement[] getElements() {
		List<HeaderElement> elements = new ArrayList<HeaderElement>();
		if (value != null) {
			for (String part : value.split(",")) {
				String elementName = part;
				int cut = indexOfAny(elementName, "=;");
				if (cut >= 0) {
					elementName = elementName.substring(0, cut);
				}
				elementName = elementName.trim();
				if (elementName.length() > 0) {
					final String n = elementName;
					elements.add(new HeaderElement() {
						@Override
						public String getName() {
							return n;
						}
					});
				}
			}
		}
		return elements.toArray(new HeaderElement[elements.size()]);
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
