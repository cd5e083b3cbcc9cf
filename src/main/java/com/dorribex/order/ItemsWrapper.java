/*
 * Typed holder that a JSON parser fills with the catalogue's item list.
 */
package com.dorribex.order;

import java.util.ArrayList;

/** The catalogue as products.txt holds it: {"result":[items]}. */
public class ItemsWrapper {
	public ArrayList<Item> result;
}
