// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): names of the
// protocol settings.
package ch.boye.httpclientandroidlib.params;

public interface CoreProtocolPNames {

	/** The User-Agent header sent with every request, a String. */
	String USER_AGENT = "http.useragent";
}
