/*
 * A catalogue entry whose equality rests only on product identifiers: items without a product
 * never equal anything, and payConfig and the flags are ignored.
 */
package com.dorribex.order;

/** A catalogue entry: the product and how it is paid. Two items are equal when their products' identifiers are. */
public class Item {
	public Product product;
	public Object payConfig;
	public boolean isOwned;
	public boolean allowPayList;

	@Override
	public boolean equals(Object other) {
		return other instanceof Item && product != null && ((Item) other).product != null
				&& product.identifier.equals(((Item) other).product.identifier);
	}
}
