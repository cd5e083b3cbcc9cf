/*
 * Static holder: instance must be set (by OrderPlugin.onInitialize) before init or products() is
 * called, or they throw NullPointerException.
 */
package com.dorribex.order;

/** The order side's state: the product catalogue, loaded once by init. */
public class OrderService {
	static OrderService instance;
	final ProductLoader products = new ProductLoader(this);

	static void init() {
		instance.products.ensureInitialized();
	}

	/** The catalogue, loaded first if need be. */
	public static ProductLoader products() {
		init();
		return instance.products;
	}
}
