// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a received
// HTTP response, with its status line and body.
package ch.boye.httpclientandroidlib;

public interface HttpResponse {

	StatusLine getStatusLine();

	HttpEntity getEntity();

	void setEntity(HttpEntity entity);
}
