/*
 * Wraps a built OkHttp request together with its own time limit, then executes it synchronously on
 * the client it is given.
 */
package com.s1.lib.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** A request that RequestHelper.Builder made; execute runs it on the calling thread. */
public class Request
{
	private final okhttp3.Request request;
	private final long timeout;

	/** timeout: the whole call's limit in ms, or 0 for the client's own. */
	public Request(okhttp3.Request request, long timeout)
	{
		this.request = request;
		this.timeout = timeout;
	}

	/** The answer, or a Response with code -1 and the reason when none came. */
	public Response execute(OkHttpClient client)
	{
		// The limit goes on a derived client, so the shared client passed in keeps its settings;
		// callTimeout covers the whole call, connecting and reading included.
		if (timeout > 0) client = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
		try (okhttp3.Response response = client.newCall(request).execute())
		{
			// The body is read in full as text before the response is closed.
			return new Response(response.code(), response.body().string());
		}
		catch (IOException e)
		{
			// A network failure becomes code -1 with the exception message, or the text "null"
			// when there is none, so callers never see the IOException.
			return new Response(-1, String.valueOf(e.getMessage()));
		}
	}
}
