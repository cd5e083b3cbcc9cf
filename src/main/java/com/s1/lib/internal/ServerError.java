/*
 * Holds a failed request's error code and detail, and prints them back as a JSON object with the
 * detail quoted as a JSON string.
 */
package com.s1.lib.internal;

/** A failed request: the server's error body {"err_code":..,"err_detail":..}, or the HTTP code and body. */
public class ServerError
{
	public int err_code;
	public String err_detail;

	public String toString()
	{
		return "{\"err_code\":" + err_code + ",\"err_detail\":" + org.json.JSONObject.quote(err_detail) + "}";
	}
}
