/*
 * A plain holder; TempletLoader fills Templet and leaves imageUrl empty when the server gives no
 * img_url.
 */
package com.dorribex.tencent.qq.bean;

/** A QQ share template from the server. */
public class QQTemplet
{
	public static class Templet
	{
		public String title;
		public String text;
		public String link;
		public String imageUrl;
	}
}
