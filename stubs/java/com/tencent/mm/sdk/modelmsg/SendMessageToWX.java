// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the request to share a message to a chat or to
// the timeline, and its answer. No WeChat is reached; see openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** Share into a chat. */
		public static final int WXSceneSession = 0;
		/** Share to the timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
	}
}
