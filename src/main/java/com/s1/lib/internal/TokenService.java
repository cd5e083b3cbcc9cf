/*
 * A TokenTask whose callback type has its own name here; it adds no behaviour.
 */
package com.s1.lib.internal;

public class TokenService extends TokenTask
{
	public interface TokenCallback extends TokenTask.Callback {}
}
