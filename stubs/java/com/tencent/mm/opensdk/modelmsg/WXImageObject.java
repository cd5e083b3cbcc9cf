// Stand-in for WeChat's open SDK (WXImageObject): a shared image.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject
{
	public byte[] imageData;

	public WXImageObject(byte[] imageData)
	{
		this.imageData = imageData;
	}
}
