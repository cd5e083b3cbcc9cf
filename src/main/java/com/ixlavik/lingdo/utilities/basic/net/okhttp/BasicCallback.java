/*
 * HttpManager calls at most one of these per request: onResponse on success, or onException after
 * the last attempt fails.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

/** Told the outcome of a request that HttpManager ran. */
public abstract class BasicCallback
{
	/** A 2xx answer: its body text and HTTP code. */
	public abstract void onResponse(Object body, int code);

	public abstract void onException(BasicException e);
}
