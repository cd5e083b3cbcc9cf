/*
 * Sends a request up to its requestMax times through one client shared by all calls, and reports
 * either the first 2xx answer or the last failure.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/** Runs HttpRequests on okhttp, on the calling thread, and tells the callback the outcome. */
public class HttpManager
{
	private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

	public static void loadHttpRequest(HttpRequest request, BasicCallback callback)
	{
		BasicException failure = null;
		// A requestMax of 0 or less still makes one attempt; a requestMax of 3 allows three.
		for (int attempt = 0; attempt < Math.max(1, request.requestMax); attempt++)
		{
			// try-with-resources closes each response, including the ones that lead to a retry.
			try (Response response = client.newCall(request.build()).execute())
			{
				String body = response.body().string();
				if (response.isSuccessful())
				{
					callback.onResponse(body, response.code());
					return;
				}
				failure = new BasicException(response.code(), body);
				// Any non-2xx code below 500 ends the loop at once, while a 5xx or an IOException
				// tries again. Example: requestMax 3 with two timeouts and then a 503 reports the
				// 503.
				if (response.code() < 500) break;
			}
			catch (IOException e)
			{
				failure = new BasicException(-1, String.valueOf(e.getMessage()));
			}
		}
		callback.onException(failure);
	}
}
