/*
 * toString serializes every field with Gson, gotTime included, so the JSON carries expires_in as
 * text next to the arrival time.
 */
package com.dorribex.tencent.qq.bean;

import com.google.gson.Gson;

/** The QQ sign-in: the app's answer, and when it arrived (gotTime, milliseconds). */
public class TencentSession
{
	public String openid;
	public String access_token;
	public String pf;
	public String pfkey;
	public String pay_token;
	public String expires_in;
	public long gotTime;

	@Override
	public String toString()
	{
		return new Gson().toJson(this);
	}
}
