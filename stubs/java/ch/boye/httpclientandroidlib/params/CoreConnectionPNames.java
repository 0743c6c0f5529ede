// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): names of the
// connection settings, both in milliseconds as an Integer.
package ch.boye.httpclientandroidlib.params;

public interface CoreConnectionPNames {

	/** Time allowed to open the connection. */
	String CONNECTION_TIMEOUT = "http.connection.timeout";

	/** Time allowed between two reads of the response. */
	String SO_TIMEOUT = "http.socket.timeout";
}
