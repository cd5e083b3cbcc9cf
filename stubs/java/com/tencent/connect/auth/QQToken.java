// Stand-in for QQ's open SDK (QQToken): the signed-in QQ user.
package com.tencent.connect.auth;

public class QQToken
{
	private final String openId;

	/**
	 * QQ's own QQToken takes the app id and has the open id set later; this stub takes the open id
	 * directly.
	 */
	public QQToken(String openId)
	{
		this.openId = openId;
	}

	public String getOpenId()
	{
		return openId;
	}
}
