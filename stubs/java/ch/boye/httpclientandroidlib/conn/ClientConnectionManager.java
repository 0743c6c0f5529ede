// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): the
// connections of one client; shutdown() closes them and ends the client's use.
package ch.boye.httpclientandroidlib.conn;

public interface ClientConnectionManager {

	void shutdown();
}
