/*
 * Adapts BasicCallback so that each hook can be reached by two names: onException forwards to
 * onRequestError and handleResponse to onRequestSuccess, and both targets are empty by default.
 */
package com.s1.lib.internal;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.BasicCallback;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

/**
 * A BasicCallback whose failure and body hooks go by two names each: onRequestError or onException,
 * onRequestSuccess or handleResponse. A subclass overrides the ones it uses.
 */
public abstract class ResponseCallback extends BasicCallback
{
	/**
	 * A subclass that overrides this instead of onRequestError bypasses the forward, so
	 * onRequestError is no longer called.
	 */
	public void onException(BasicException e)
	{
		onRequestError(e);
	}

	public void onRequestError(BasicException e)
	{
	}

	public void onRequestSuccess(String body)
	{
	}

	public void handleResponse(String body)
	{
		onRequestSuccess(body);
	}
}
