/*
 * Keeps named values in a map and renders them as one JSON object; reads come back wrapped in a
 * Value that converts on demand.
 */
package com.s1.data.json;

import org.json.JSONObject;

import java.util.HashMap;

/** Named values that a result carries; its text is the JSON object of them. */
public class ResultExtras
{
	protected final HashMap<String, Object> values = new HashMap<String, Object>();

	public Value get(String key)
	{
		// Never returns null: a missing key gives a Value that holds null.
		return new Value(values.get(key));
	}

	public String toString()
	{
		return new JSONObject(values).toString();
	}

	public static class Value
	{
		private final Object value;

		Value(Object value)
		{
			this.value = value;
		}

		public String asString()
		{
			return value == null ? null : value.toString();
		}

		public int asInt()
		{
			// Numbers are truncated, so 3.9 gives 3; any other value is parsed as text, so a
			// missing key or non-numeric text throws NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(asString());
		}
	}
}
