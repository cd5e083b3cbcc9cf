/*
 * A catalogue record; identifier tells items apart, and id is sent as product_id.
 */
package com.dorribex.order;

/** A product of the catalogue (products.txt). */
public class Product {
	public String id;
	public String name;
	public String identifier;
	public int type;
	public String description;
	public String icon;
	public float price;
}
