// Small working replacement for httpclientandroidlib (ch.boye.httpclientandroidlib): the execution
// context handed to response interceptors. This client keeps no per-request state in it.
package ch.boye.httpclientandroidlib.protocol;

public interface HttpContext {
}
