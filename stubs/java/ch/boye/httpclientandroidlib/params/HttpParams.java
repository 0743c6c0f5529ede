// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): named client
// settings (user agent, timeouts).
package ch.boye.httpclientandroidlib.params;

public interface HttpParams {

	Object getParameter(String name);

	HttpParams setParameter(String name, Object value);
}
