// Stand-in for WeChat's older SDK (IWXAPIEventHandler): where handleIntent hands the WeChat app's answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler
{
	void onResp(BaseResp resp);
}
