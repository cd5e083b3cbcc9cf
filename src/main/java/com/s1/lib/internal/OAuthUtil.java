/*
 * Another name for AuthHelper.getAuthorization, taking the method first and then the URL.
 */
package com.s1.lib.internal;

public class OAuthUtil extends AuthHelper
{
	public static String buildAuthHeader(String method, String url)
	{
		return getAuthorization(method, url);
	}
}
