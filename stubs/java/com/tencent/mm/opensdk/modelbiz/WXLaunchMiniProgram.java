// Stand-in for WeChat's open SDK (WXLaunchMiniProgram): opening a mini program in WeChat.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram
{
	public static class Req extends BaseReq
	{
		public String userName;
		public String path;
		public int miniprogramType;
	}
}
