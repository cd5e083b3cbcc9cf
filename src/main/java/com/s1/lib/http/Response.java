/*
 * Immutable pair of an HTTP code and the body text; code -1 marks a call that got no answer.
 */
package com.s1.lib.http;

/** An answer's HTTP code and body. */
public class Response
{
	public final int code;
	public final String body;

	public Response(int code, String body)
	{
		this.code = code;
		this.body = body;
	}
}
