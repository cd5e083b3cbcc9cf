/*
 * Adapts the network layer's RequestCallback to WeixinRequest.Listener. A success forwards the
 * response as a String, and a failure forwards the server error's detail. onCancel is never called
 * from this class; WXAuthManager calls it directly for a user cancel.
 */
package com.dorribex.weixin;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

/** The server's answer to a WeChat sign-in, handed to its listener. */
final class WeixinRequest implements RequestCallback
{
	interface Listener
	{
		void onSuccess(String response);

		void onFailure(String response);

		void onCancel(String response);
	}

	private final Listener listener;

	WeixinRequest(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object response)
	{
		listener.onSuccess((String) response);
	}

	@Override
	public void onFail(ServerError error)
	{
		listener.onFailure(error.err_detail);
	}
}
