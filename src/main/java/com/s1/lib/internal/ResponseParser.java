/*
 * Reads a stored Response by RequestHelper's rules; the no-argument parse passes no type, so it
 * gives the body text or the ServerError.
 */
package com.s1.lib.internal;

import com.s1.lib.http.Response;

public class ResponseParser
{
	private final Response response;

	public ResponseParser(Response response)
	{
		this.response = response;
	}

	/** See RequestHelper.parseResponse. */
	public Object parse(Class<?> type)
	{
		return RequestHelper.parseResponse(response.code, response.body, type);
	}

	public Object parse()
	{
		return parse(null);
	}
}
