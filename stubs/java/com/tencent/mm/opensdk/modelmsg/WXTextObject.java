// Stand-in for WeChat's open SDK (WXTextObject): a shared text.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject
{
	public String text;
}
