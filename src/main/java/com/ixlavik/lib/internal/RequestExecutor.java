/*
 * Makes RequestManager's makeRequest callable as a public static method and passes every argument
 * through unchanged.
 */
package com.ixlavik.lib.internal;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestManager;

import java.util.HashMap;

public class RequestExecutor extends RequestManager {
	public static void makeRequestInBackground(String method, String path, HashMap<String, Object> params, int flags, Class<?> type, RequestCallback callback) {
		// No thread is started here; where the request runs is decided by makeRequest.
		makeRequest(method, path, params, flags, type, callback);
	}
}
