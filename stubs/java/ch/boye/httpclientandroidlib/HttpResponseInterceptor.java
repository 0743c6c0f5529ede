// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): a hook that
// the client runs on every response before handing it to the caller.
package ch.boye.httpclientandroidlib;

import java.io.IOException;

import ch.boye.httpclientandroidlib.protocol.HttpContext;

public interface HttpResponseInterceptor {

	void process(HttpResponse response, HttpContext context) throws HttpException, IOException;
}
