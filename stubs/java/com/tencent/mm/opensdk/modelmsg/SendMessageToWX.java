// Stand-in for WeChat's open SDK (SendMessageToWX): a share to a chat (scene 0) or the timeline (scene 1).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX
{
	public static class Req extends BaseReq
	{
		public WXMediaMessage message;
		public int scene;
	}
}
