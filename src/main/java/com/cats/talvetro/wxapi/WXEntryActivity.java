/*
 * A pass-through screen for WeChat: onCreate binds a WeChat API to the weixin_app_id from
 * SdkConfig, lets it parse the launching intent and call back onResp, then finishes.
 */
package com.cats.talvetro.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorribex.weixin.WXAuthManager;
import com.dorribex.weixin.WeixinPlugin;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat answers here: a sign-in's code goes to WXAuthManager, a share's or mini program's outcome to WeixinPlugin.onShareResult. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, SdkConfig.getInstance().getConfigValue("weixin_app_id")).handleIntent(getIntent(), this);
		// finish() follows handleIntent directly; no view is set, and the activity exists only to
		// take the intent.
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		if (resp instanceof SendAuth.Resp)
		{
			WXAuthManager.getInstance().onResp(resp.errCode, ((SendAuth.Resp) resp).code);
			// Returns here so that a sign-in response never reaches the share mapping below.
			return;
		}
		// ERR_OK maps to OK and ERR_USER_CANCEL to CANCEL. Every other code, such as denied or
		// unsupported, maps to ERROR.
		PluginResult.ResultCode code = resp.errCode == BaseResp.ErrCode.ERR_OK ? PluginResult.ResultCode.OK : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? PluginResult.ResultCode.CANCEL : PluginResult.ResultCode.ERROR;
		WeixinPlugin.onShareResult(this, new PluginResult(code, resp.errStr));
	}
}
