// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a name/value
// pair, here a form field of a POST body.
package ch.boye.httpclientandroidlib;

public interface NameValuePair {

	String getName();

	String getValue();
}
