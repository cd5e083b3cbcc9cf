/*
 * A parsed server answer; getResultMap returns the stored map itself, not a copy.
 */
package com.dorribex.order;

import java.util.Map;

/** The server's answer to payments/create: {"result":{"id":..,"price":..,..}}. */
public class Payment {
	Map<String, Object> result;

	public Map getResultMap() {
		return result;
	}
}
