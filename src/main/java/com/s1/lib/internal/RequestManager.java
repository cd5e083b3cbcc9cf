/*
 * Another entry to HttpHelper.request for params with Object values, using timeout 0 and the same
 * pool-thread callback.
 */
package com.s1.lib.internal;

import java.util.HashMap;

public class RequestManager extends HttpHelper
{
	public static void makeRequest(String method, String path, HashMap<String, Object> params, int flags, Class<?> type, RequestCallback callback)
	{
		request(method, path, params, flags, type, callback);
	}
}
