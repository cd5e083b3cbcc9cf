/*
 * Builds a signature by joining each parameter as key=value& in key order, keeping the trailing &.
 * The UTF-8 bytes are hashed with MD5 into 32 lowercase hex digits. The Bundle overload copies its
 * entries into a map and signs that.
 */
package com.dorribex.weixin;

import android.os.Bundle;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Signs parameters: the MD5 of "key=value&" for each, sorted by key. */
final class SignUtil
{
	static String sign(Map<String, ?> params)
	{
		StringBuilder text = new StringBuilder();
		// Copying into a TreeMap sorts by key, so the caller's map order has no effect; for
		// example, {b=2, a=1} becomes "a=1&b=2&". A null key throws here.
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet())
		{
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		try
		{
			// %032x left-pads with zeros, because BigInteger drops leading zero bytes; signum 1
			// keeps the value positive.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String sign(Bundle bundle)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		for (String key : bundle.keySet())
		{
			params.put(key, bundle.get(key));
		}
		return sign(params);
	}
}
