/*
 * OpenIdRequest asks HttpHelper to build this type from the account/get_openid answer.
 */
package com.dorribex.android.noui.bean;

/** The player's open id and session id for this game. */
public class SocialLoginId
{
	public String openid, sessionid;
}
