// Stand-in for WeChat's open SDK (WXAppExtendObject): a shared app data.
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject
{
	public String extInfo;
}
