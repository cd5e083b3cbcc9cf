// Stand-in for WeChat's open SDK (WXWebpageObject): a shared web page link.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
	public String webpageUrl;
}
