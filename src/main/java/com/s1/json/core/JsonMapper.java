/*
 * One static Gson instance, shared by this mapper and its subclasses, maps JSON text onto objects;
 * a Gson instance can be shared across threads.
 */
package com.s1.json.core;

import com.google.gson.Gson;

/** Maps JSON text onto objects of a class (Gson). */
public class JsonMapper
{
	private static final Gson gson = new Gson();

	public <T> T fromJson(String json, Class<T> type)
	{
		return gson.fromJson(json, type);
	}
}
