/*
 * Makes a new RequestBuilder on each call and sets its type field directly, which is how
 * AuthHelper.createTokenTask hands out token requests.
 */
package com.s1.lib.internal;

import android.content.Context;

public class RequestFactory
{
	/** A token request of that type (see TokenTask). */
	public static RequestBuilder create(Context context, int type)
	{
		RequestBuilder builder = new RequestBuilder();
		builder.type = type;
		return builder;
	}
}
