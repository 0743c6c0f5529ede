// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an HTTP
// header, whose value can be split into its comma-separated elements.
package ch.boye.httpclientandroidlib;

public interface Header {

	String getName();

	String getValue();

	/**
	 * The value split at commas, e.g. "gzip, deflate" gives the elements gzip and deflate.
	 */
	HeaderElement[] getElements();
}
