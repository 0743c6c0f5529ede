// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): an HTTP POST
// with an optional body.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

public class HttpPost extends HttpRequestBase {

	private HttpEntity entity;

	public HttpPost(String uri) {
		super(uri);
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	@Override
	public HttpEntity getEntity() {
		return entity;
	}
}
