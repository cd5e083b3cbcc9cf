/*
 * Public string fields, null until set; LedouAccountStore saves it through Gson.
 */
package com.dorribex.android.noui.bean;

/** A saved account: its name and token, with the secret or with the app key and open id. */
public class LedouAccounts
{
	public String username, token, secret, appkey, openid;
}
