// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request. No WeChat is
// reached; see openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		/** The request was carried out. */
		int ERR_OK = 0;
	}

	public int errCode;

	/** The transaction of the request this answers. */
	public String transaction;
}
