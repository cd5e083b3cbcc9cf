/*
 * Adds a writer by putting straight into the inherited protected map, so a later put to the same
 * key replaces the value.
 */
package com.s1.core.data;

/** The ResultExtras that results are built with. */
public class ResultExtras extends com.s1.data.json.ResultExtras
{
	public void put(String key, Object value)
	{
		values.put(key, value);
	}
}
