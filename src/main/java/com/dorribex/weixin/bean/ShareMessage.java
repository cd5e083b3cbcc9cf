/*
 * Plain mutable holder. msgType starts at -1, so a message whose type was never set can be told
 * apart from type 0.
 */
package com.dorribex.weixin.bean;

/** What sendWeixinMessage shares, read from the caller's map. */
public class ShareMessage
{
	public int msgType = -1;
	public int shareType;
	public String title;
	public String description;
	public String text;
	public String webUrl;
	public String thumbPath;
	public String imageUrl;
	public String miniObjectPath;
	public byte[] imageData;
}
