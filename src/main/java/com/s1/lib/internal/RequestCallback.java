/*
 * Answer of HttpHelper.request, called on the pool thread with the parsed result or the
 * ServerError.
 */
package com.s1.lib.internal;

public interface RequestCallback
{
	void onSuccess(Object result);

	void onFail(ServerError error);
}
