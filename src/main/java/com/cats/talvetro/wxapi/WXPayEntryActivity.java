/*
 * Parses WeChat's payment callback intent with an API bound to the app id stored in the ixlavik_p
 * preferences. The result code goes to WechatPayPlugin before the activity closes.
 */
package com.cats.talvetro.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixlavik.android.wechat.WechatPayPlugin;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat comes back here after a payment: its answer goes to the WeChat pay plug-in, and the game shows again. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no app id was ever stored under wechatappid, null is passed to createWXAPI.
		String appId = getSharedPreferences("ixlavik_p", Context.MODE_PRIVATE).getString("wechatappid", null);
		WXAPIFactory.createWXAPI(this, appId).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		WechatPayPlugin.getInstance().onPayResult(resp.errCode);
		// Unlike WXEntryActivity, this activity finishes only after onResp has run.
		finish();
	}
}
