/*
 * Sends a byte body as a text/plain POST on the calling thread, using one shared OkHttp client,
 * and reports to the callback exactly once.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a wrapped order request; the callback gets OK with the answer's body on HTTP 200, else ERROR. */
final class OrderPostTask implements Runnable {
	private static final OkHttpClient client = new OkHttpClient();
	final PollingScheme scheme;
	final String url;
	final byte[] body;
	final PluginResultCallback callback;

	OrderPostTask(PollingScheme scheme, String url, byte[] body, PluginResultCallback callback) {
		this.scheme = scheme;
		this.url = url;
		this.body = body;
		this.callback = callback;
	}

	@Override
	public final void run() {
		PluginResult result;
		// try-with-resources closes the response, which releases its connection, even when reading
		// the body throws.
		try (Response response = client.newCall(new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.get("text/plain"), body)).build()).execute()) {
			// The body is read for any status, so a 500 response, for example, gives ERROR
			// carrying the server's error text.
			result = new PluginResult(response.code() == 200 ? PluginResult.ResultCode.OK : PluginResult.ResultCode.ERROR,
					response.body().string());
		} catch (Exception e) {
			// Network and read failures become ERROR with the exception's text instead of
			// propagating.
			result = new PluginResult(PluginResult.ResultCode.ERROR, e.toString());
		}
		callback.onHandlePluginResult(result);
	}
}
