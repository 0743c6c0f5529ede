// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request sent to WeChat. No WeChat is reached;
// see openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The caller's id for the request, handed back in the answer. */
	public String transaction;
}
