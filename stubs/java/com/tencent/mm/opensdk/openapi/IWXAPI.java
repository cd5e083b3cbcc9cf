// Stand-in for WeChat's open SDK (IWXAPI): the app's handle on WeChat; WXAPIFactory plays the WeChat app behind it.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Has only these five of the methods in WeChat's IWXAPI.
 */
public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
