/*
 * Wraps an error text; toJSONString escapes it with JSONObject.quote, so quotes inside stay valid
 * JSON.
 */
package com.dorribex.tencent.qq;

import org.json.JSONObject;

/** Why a QQ share template could not be had. */
class ANSError
{
	final String message;

	ANSError(String message)
	{
		this.message = message;
	}

	String toJSONString()
	{
		return "{\"message\":" + JSONObject.quote(message) + "}";
	}
}
