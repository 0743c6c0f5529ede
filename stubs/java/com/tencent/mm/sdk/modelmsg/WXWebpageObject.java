// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a shared web page link. No WeChat is reached;
// see openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
