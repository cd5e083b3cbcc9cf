/*
 * Groups two plain share-message holders as nested classes, which are implicitly public and static
 * because they sit in an interface, so callers create them as new IChannel.WeixinMessage().
 */
package com.ixlavik.single.pack.interfaces;

/** The messages that the game hands to the channel's share calls. */
public interface IChannel
{
	class WeixinMessage
	{
		public String miniObjectPath;
		public int miniprogramType;
		public int msgType;
		public int msgShareType;
		public String msgTitle;
		public String webUrl;
		public String fieldText;
		public String msgDescription;
		public byte[] image;
	}

	class QQShareMessage
	{
		public String msgAppName;
		public String msgTitle;
		public String msgSummary;
		public int msgType;
		public int shareTo;
		public byte[] msgImage;
	}
}
