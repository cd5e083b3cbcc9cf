/*
 * Replaces the purchase run and answers without paying. It checks whether the product is known and
 * marked owned, and succeeds with no message when both hold; otherwise it fails with "not
 * subscribed".
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;

/**
 * Succeeds when the player holds the subscription.
 */
class PurchaseSubscriptioQueryTask extends PurchaseTask {
    PurchaseSubscriptioQueryTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int uiType) {
        super(listener, identifier, activity, -1, 1f, null, 0, false);
    }

    @Override
    public void run() {
        Item item = PaymentPlugin.getInstance().findItemByIdentifier(identifier);
        // isProductPurchased repeats the lookup, so an unknown identifier fails either way; the
        // item check only short-circuits it.
        boolean held = item != null && PaymentPlugin.getInstance().isProductPurchased(identifier);
        finish(held ? null : "not subscribed", held ? Ixlavik.PurchaseCallback2.PurchaseResult.CODE_SUCCESS
                : Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED, null, null);
    }
}
