// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): client
// settings kept in a map.
package ch.boye.httpclientandroidlib.params;

import java.util.HashMap;
import java.util.Map;

public class BasicHttpParams implements HttpParams {

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public BasicHttpParams() {
	}

	@Override
	public synchronized Object getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public synchronized HttpParams setParameter(String name, Object value) {
		parameters.put(name, value);
		return this;
	}
}
