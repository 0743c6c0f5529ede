// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): one
// comma-separated element of a header value, e.g. "gzip" in "Content-Encoding: gzip".
package ch.boye.httpclientandroidlib;

public interface HeaderElement {

	String getName();
}
