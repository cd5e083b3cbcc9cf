/*
 * Queries that the payment plug-in answers by product identifier; all return directly except
 * isOwnProudct, which answers through its callback.
 */
package com.ixlavik.lib.plugin.interfaces;

/** The "payment" plug-in's queries about products and the ways to pay them. */
public interface PaymentFrameworkInterface {
	/** The answer of isOwnProudct. */
	interface OwnProductCallback {
		void onSuccess(String result);

		void onFail(String error);
	}

	boolean isSmsUser(String productIdentifier);

	boolean hasPaymentMethod(String productIdentifier);

	boolean isNeedCTPayConfirm();

	String getGivensForProduct(String productIdentifier);

	boolean isProductPurchased(String productIdentifier);

	void isOwnProudct(String playerId, String productIdentifier, OwnProductCallback callback);
}
