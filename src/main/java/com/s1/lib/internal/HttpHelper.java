/*
 * Runs requests to the SDK's server off the calling thread. On a shared pool it resolves the URL,
 * builds the request and adds the OAuth header when a token is stored, then executes the request.
 * It reports to the RequestCallback on that pool thread, not on the main thread. RequestHelper
 * does the building, the error check and the parsing.
 */
package com.s1.lib.internal;

import com.s1.lib.http.Response;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Requests to the SDK's server in the background, signed with the stored token, their answers read. */
public class HttpHelper
{
	/**
	 * A cached pool starts a thread for each concurrent request and reuses idle ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static Executor getExecutor()
	{
		return executor;
	}

	/**
	 * Runs the request on the executor and tells the callback there: the body (no type) or the object of
	 * the type, or the ServerError.
	 */
	public static void request(String method, String pathOrUrl, HashMap<String, ?> params, int flags, Class<?> type, RequestCallback callback)
	{
		// A timeout of 0 leaves the shared client's own limits in force.
		request(method, pathOrUrl, params, flags, type, 0, callback);
	}

	public static void request(final String method, final String pathOrUrl, final HashMap<String, ?> params, final int flags, final Class<?> type, final int timeout, final RequestCallback callback)
	{
		executor.execute(new Runnable()
		{
			public void run()
			{
				String url = RequestHelper.urls.getUrl(pathOrUrl, flags);
				RequestHelper.Builder builder = new RequestHelper.Builder().setMethod(method).setUrl(url).setParams(params).setTimeout(timeout).setFlags(flags);
				// The header is added only when access_token is set; its signature covers the
				// final URL but not the params that the builder adds.
				if (SdkConfig.getInstance().get("access_token") != null) builder.addHeader("Authorization", AuthHelper.getAuthorization(method, url));
				Response response = builder.build().execute(RequestHelper.getClient());
				ServerError error = RequestHelper.error(response.code, response.body);
				// A null callback still sends the request, and the answer is dropped.
				if (callback == null) return;
				// parseResponse checks for the error again, then returns the body or the object
				// mapped to type.
				if (error != null) callback.onFail(error);
				else callback.onSuccess(RequestHelper.parseResponse(response.code, response.body, type));
			}
		});
	}

	/**
	 * No type is passed, so success gives the body text.
	 */
	public static void requestRaw(String method, String path, HashMap<String, ?> params, int flags, RequestCallback callback)
	{
		request(method, path, params, flags, null, callback);
	}
}
