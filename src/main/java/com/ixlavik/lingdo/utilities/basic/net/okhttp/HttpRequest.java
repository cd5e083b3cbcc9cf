/*
 * Collects the URL, a parameter map, headers, a method and a try count, and turns them into an
 * okhttp Request when HttpManager calls build.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** A request for HttpManager: the parameters go in the query (GET) or as a form (POST). */
public class HttpRequest
{
	public enum Method { GET, POST }

	private final String url;
	private final Map<String, String> params;
	/**
	 * Keeps insertion order; adding a name twice keeps its first position with the last value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Method method = Method.GET;
	/**
	 * Package-private so that HttpManager reads it directly; values below 1 still mean one try.
	 */
	int requestMax = 1;

	private HttpRequest(String url, Map<String, String> params)
	{
		this.url = url;
		// The map is kept, not copied, so changes made to it before build show up in the request.
		this.params = params;
	}

	public static HttpRequest convert(String url, Map<String, String> params)
	{
		return new HttpRequest(url, params);
	}

	public HttpRequest method(Method method)
	{
		this.method = method;
		return this;
	}

	public HttpRequest addHeader(String name, String value)
	{
		headers.put(name, value);
		return this;
	}

	/** How many times the request is made at most: it is made again after a failure or a 5xx answer. */
	public HttpRequest requestMax(int requestMax)
	{
		this.requestMax = requestMax;
		return this;
	}

	Request build()
	{
		Request.Builder builder = new Request.Builder();
		for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
		if (method == Method.POST)
		{
			FormBody.Builder form = new FormBody.Builder();
			// Values go through String.valueOf, so a null value is sent as the text null.
			if (params != null) for (Map.Entry<String, String> param : params.entrySet()) form.add(param.getKey(), String.valueOf(param.getValue()));
			return builder.url(url).post(form.build()).build();
		}
		// HttpUrl.get throws IllegalArgumentException on a malformed URL; parameters are appended
		// after any query the URL already has, so a=1 plus b=2 gives a=1&b=2.
		HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
		if (params != null) for (Map.Entry<String, String> param : params.entrySet()) query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
		return builder.url(query.build()).build();
	}
}
