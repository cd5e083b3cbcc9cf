// Stand-in for WeChat's open SDK (SendAuth): the sign-in request and its answer with the authorisation code.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth
{
	public static class Req extends BaseReq
	{
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp
	{
		public String code;
	}
}
