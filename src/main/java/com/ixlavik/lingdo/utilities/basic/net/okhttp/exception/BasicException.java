/*
 * Carries an HTTP code and the body text; the message joins them with a space, so 404 and
 * "missing" give "404 missing".
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp.exception;

/** A request that failed: the HTTP code and body, or -1 and the reason when no answer came. */
public class BasicException extends Exception
{
	private final Integer code;
	private final String desc;

	public BasicException(int code, String desc)
	{
		super(code + " " + desc);
		this.code = code;
		this.desc = desc;
	}

	public Integer getCode()
	{
		return code;
	}

	public String getDesc()
	{
		return desc;
	}
}
