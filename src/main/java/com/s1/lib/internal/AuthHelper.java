/*
 * Builds OAuth 1.0 Authorization headers from the key and token that SdkConfig holds, and hands
 * out token requests through RequestFactory.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OAuth 1.0 header of the stored token (access_token, token_secret): HMAC-SHA1 over
 * "METHOD&url&oauth_consumer_key=..&oauth_nonce=..&oauth_signature_method=HMAC-SHA1&oauth_timestamp=..&oauth_token=..&oauth_version=1.0"
 * (the URL without its query, each part URL-encoded), keyed "&token_secret" (no consumer secret).
 */
public class AuthHelper
{
	public static TokenTask createTokenTask(Context context, int type)
	{
		return RequestFactory.create(context, type);
	}

	public static String getAuthorization(String method, String url)
	{
		SdkConfig config = SdkConfig.getInstance();
		String consumerKey = text(config.getConsumerKey()), token = text(config.getConfigValue("access_token"));
		// The nonce is a random UUID and the timestamp counts whole seconds, so 12345678 ms gives
		// "12345".
		String nonce = UUID.randomUUID().toString(), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Parameters are listed in sorted order, as the base string needs; the nonce goes
		// unencoded because a UUID holds only hex digits and dashes.
		String params = "oauth_consumer_key=" + encode(consumerKey) + "&oauth_nonce=" + nonce + "&oauth_signature_method=HMAC-SHA1&oauth_timestamp="
				+ timestamp + "&oauth_token=" + encode(token) + "&oauth_version=1.0";
		// Only the part before the first "?" is signed, so query parameters are left out of the
		// base string.
		String signature = sign(method.toUpperCase() + "&" + encode(url.split("\\?")[0]) + "&" + encode(params),
				"&" + encode(text(config.getConfigValue("token_secret"))));
		// The header repeats the same nonce and timestamp that were signed, which is why both are
		// taken once into locals.
		return "OAuth oauth_consumer_key=\"" + encode(consumerKey) + "\", oauth_nonce=\"" + nonce + "\", oauth_signature=\"" + encode(signature)
				+ "\", oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"" + timestamp + "\", oauth_token=\"" + encode(token) + "\", oauth_version=\"1.0\"";
	}

	private static String text(String value)
	{
		// A missing key, token or secret is signed as empty text rather than failing.
		return value == null ? "" : value;
	}

	private static String encode(String text)
	{
		try
		{
			// Turns URLEncoder's form encoding into percent encoding: "a b*~" first becomes
			// "a+b*%7E" and then "a%20b%2A~".
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String sign(String base, String key)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 signature on one line so that it fits inside the header
			// value.
			return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
