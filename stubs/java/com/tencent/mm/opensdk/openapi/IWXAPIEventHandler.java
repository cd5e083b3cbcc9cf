// Stand-in for WeChat's open SDK (IWXAPIEventHandler): what the app's WXEntryActivity gets WeChat's answers through.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's handler also has onReq; only onResp exists here.
 */
public interface IWXAPIEventHandler
{
	void onResp(BaseResp resp);
}
