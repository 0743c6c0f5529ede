// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): the status
// line of a response.
package ch.boye.httpclientandroidlib;

public interface StatusLine {

	int getStatusCode();
}
