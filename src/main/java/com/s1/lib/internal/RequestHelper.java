/*
 * Holds the shared OkHttp client and the steps that HttpHelper runs. Urls resolves a path against
 * ServerConfig.baseUrl, Builder turns the method, URL and params into a Request, and error and
 * parseResponse read the answer. The authorization methods are other names for AuthHelper's
 * header.
 */
package com.s1.lib.internal;

import com.google.gson.Gson;
import com.s1.lib.config.ServerConfig;
import com.s1.lib.http.Request;
import com.s1.lib.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Builds the requests to the SDK's server (ServerConfig.baseUrl), signs them and reads their answers. */
public class RequestHelper
{
	/**
	 * Connects within 15 s and waits up to 20 s between reads; one client is shared so that its
	 * connection pool is reused.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

	public static final Urls urls = new Urls();

	public static class Urls
	{
		/** A path on the server, or a full URL as it is. */
		public String getUrl(String path, int flags)
		{
			return path.startsWith("http") ? path : ServerConfig.baseUrl + path;
		}
	}

	public static OkHttpClient getClient()
	{
		return client;
	}

	public static boolean canSendRequest()
	{
		// Needs SdkConfig.load to have run, since the context comes from it.
		return DeviceUtil.isNetworkAvailable(SdkConfig.getInstance().getContext());
	}

	/** The OAuth header of the stored token for that request. */
	public static String getAuthorization(String url, int flags, String method)
	{
		return AuthHelper.getAuthorization(method, url);
	}

	public static String buildAuthorization(String url, int flags, String method)
	{
		return getAuthorization(url, flags, method);
	}

	/**
	 * An answer read: a 2xx body that is no error body is the body itself when no type (or String) is given, else the
	 * object of that type mapped from it. Any other answer is a ServerError ({"err_code","err_detail"}, or
	 * the HTTP code and body), given as null when a type is asked for, so that callers may cast.
	 */
	public static Object parseResponse(int code, String body, Class<?> type)
	{
		ServerError error = error(code, body);
		// With a type, an error comes back as null so that callers can cast the result; without
		// one, the ServerError itself is returned and the caller must tell it apart from a String.
		if (error != null) return type == null ? error : null;
		// String.class gives the raw body; any other type is mapped by Gson, which throws on text
		// that does not fit that type.
		return type == null || type == String.class ? body : new Gson().fromJson(body, type);
	}

	public static Object parseResult(int code, String body, Class<?> type)
	{
		return parseResponse(code, body, type);
	}

	/** The error that the answer reports, or null. */
	static ServerError error(int code, String body)
	{
		ServerError error = null;
		try
		{
			JSONObject json = new JSONObject(body);
			// An err_code wins over the HTTP status: 200 with {"err_code":3,"err_detail":"x"}
			// gives error 3.
			if (json.has("err_code"))
			{
				error = new ServerError();
				error.err_code = json.getInt("err_code");
				error.err_detail = json.optString("err_detail");
			}
		}
		catch (JSONException e)
		{
			// not a JSON object
		}
		// Without an error body, any status outside 200..299 becomes an error: 404 with body "not
		// found" gives err_code 404 and that body as the detail, and the -1 from a failed call
		// also lands here.
		if (error == null && (code < 200 || code > 299))
		{
			error = new ServerError();
			error.err_code = code;
			error.err_detail = body;
		}
		return error;
	}

	public static class Builder
	{
		/**
		 * GET is used when setMethod is never called.
		 */
		private String method = "GET";
		private String url;
		/**
		 * Values are sent as their String.valueOf text, so a null value goes out as "null".
		 */
		private Map<String, ?> params;
		private long timeout;
		private final HashMap<String, String> headers = new HashMap<String, String>();

		public Builder setMethod(String method)
		{
			this.method = method;
			return this;
		}

		public Builder setUrl(String url)
		{
			this.url = url;
			return this;
		}

		public Builder setParams(Map<String, ?> params)
		{
			this.params = params;
			return this;
		}

		public Builder setTimeout(long timeout)
		{
			this.timeout = timeout;
			return this;
		}

		public Builder setFlags(int flags)
		{
			return this;
		}

		public Builder addHeader(String name, String value)
		{
			headers.put(name, value);
			return this;
		}

		/** Parameters go in the query of a GET and as a form otherwise. */
		public Request build()
		{
			okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
			// Each header replaces any earlier one of the same name.
			for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
			if ("GET".equalsIgnoreCase(method))
			{
				HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
				if (params != null) for (Map.Entry<String, ?> param : params.entrySet()) query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
				return new Request(builder.url(query.build()).build(), timeout);
			}
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) for (Map.Entry<String, ?> param : params.entrySet()) form.add(param.getKey(), String.valueOf(param.getValue()));
			// Any other method sends a form body, even an empty one, with the method uppercased,
			// so "post" becomes "POST".
			return new Request(builder.url(url).method(method.toUpperCase(), form.build()).build(), timeout);
		}
	}
}
