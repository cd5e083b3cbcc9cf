/*
 * Single callback that hands back a job's result as an untyped Object for the caller to cast.
 */
package com.s1.lib.internal;

/** Told the result of a background job. */
public interface ResultListener
{
	void onResult(Object result);
}
