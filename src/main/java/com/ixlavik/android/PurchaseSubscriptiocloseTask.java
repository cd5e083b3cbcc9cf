/*
 * Replaces the purchase run so that it clears the product's owned flag instead of paying. An
 * unknown identifier fails with "product no found".
 */
package com.ixlavik.android;

import android.app.Activity;

import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;

/**
 * Ends the subscription: the product is no longer held.
 */
class PurchaseSubscriptiocloseTask extends PurchaseTask {
    PurchaseSubscriptiocloseTask(Ixlavik.PurchaseCallback listener, String identifier, Activity activity, int uiType) {
        super(listener, identifier, activity, -1, 1f, null, 0, false);
    }

    @Override
    public void run() {
        Item item = PaymentPlugin.getInstance().findItemByIdentifier(identifier);
        if (item != null) {
            // setOwned with false always clears isOwned, whatever the product type, so a later
            // subscription query fails.
            PaymentPlugin.getInstance().setOwned(item, false);
        }
        finish(item == null ? "product no found" : null, item == null ? Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED
                : Ixlavik.PurchaseCallback2.PurchaseResult.CODE_SUCCESS, null, null);
    }
}
