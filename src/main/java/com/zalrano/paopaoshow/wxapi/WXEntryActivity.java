package com.zalrano.paopaoshow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrano.paopaoshow.Constants;

/**
 * WeChat's callback screen (WeChat starts &lt;package&gt;.wxapi.WXEntryActivity when a share ends). It
 * has no content of its own: the answer is passed on as the "share_wx_resp" broadcast, whose int
 * extra "wx_resp" is the answer's errCode, and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	/**
	 * Requests coming from WeChat are not used by the app.
	 */
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("share_wx_resp");
		intent.putExtra("wx_resp", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
