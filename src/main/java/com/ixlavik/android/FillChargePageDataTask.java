/*
 * Extends ChargeTask but, instead of requesting an order directly, collects the charge item and
 * its methods on the running thread and builds the page on the main handler. On confirm it
 * installs itself as Ixlavik's global order-created callback and posts a PurchaseTask to the API
 * handler. The order is forwarded to the game; when the purchase completes, the previous callback
 * is restored before the page is reported finished. The previous field links pay to
 * onPurchaseCompleted.
 */
package com.ixlavik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.cats.talvetro.R;
import com.dorribex.order.Item;
import com.ixlavik.android.frame.PaymentPlugin;
import com.ixlavik.lib.internal.IxlavikCache;

import java.util.List;
import java.util.Map;

/**
 * The charge page: a dialog over the current activity with the product name, the amount (a field when none
 * is given; an empty or zero amount is refused there), the charge product's payment methods that pay any
 * amount, and a cancel. Confirm buys the charge product at that amount through the chosen method; the game
 * hears of its order, and that the page has finished when the purchase ends or the page is cancelled.
 */
class FillChargePageDataTask extends ChargeTask implements Ixlavik.OrderCreatedCallback {
    /**
     * The Ixlavik callback that was active before pay replaced it. It is put back on completion
     * only if this task is still the installed one.
     */
    private Ixlavik.OrderCreatedCallback previous;

    FillChargePageDataTask(Ixlavik.ChargeCallback callback, String extraInfo, String serverId, int point) {
        // Cost -1 leaves the amount field empty and editable.
        this(callback, -1, null, extraInfo, serverId, point);
    }

    FillChargePageDataTask(Ixlavik.ChargeCallback callback, float cost, String productName, String extraInfo,
            String serverId, int point) {
        super(callback, null, -1, cost, productName, extraInfo, serverId);
    }

    @Override
    public void run() {
        final Activity activity = IxlavikCache.get().getCurrentActivity();
        final Item item = PaymentPlugin.getInstance().findChargeItem();
        final List<Map<String, Object>> methods = PaymentPlugin.getInstance().pickMethods(item, -1,
                Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_THIRD_PARTY_PAY, Integer.MAX_VALUE);
        // The order of the list is the dialog's order, and the checked position indexes back into
        // methods.
        final String[] names = new String[methods.size()];
        for (int i = 0; i < names.length; i++) {
            // Each label comes from a string resource named charge_method_ plus the method's
            // pluginName; for example, pluginName card gives charge_method_card. If the resource
            // is missing, getIdentifier returns 0 and getString throws.
            names[i] = activity.getString(activity.getResources().getIdentifier("charge_method_" + methods.get(i).get("pluginName"),
                    "string", activity.getPackageName()));
        }
        // Views must be built on the UI thread, while the lookups above ran on whatever thread
        // runs this task.
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final EditText amount = new EditText(activity);
                amount.setHint(R.string.charge_amount);
                amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // A given price fills the field and locks it: cost 9.9 shows "9.9" disabled, while
                // cost -1 leaves the field open.
                if (price > 0) {
                    amount.setText(String.valueOf(price));
                    amount.setEnabled(false);
                }
                // Not cancelable, so back and outside touches cannot close the page; the first
                // method is preselected.
                final AlertDialog page = new AlertDialog.Builder(activity).setCancelable(false).setView(amount)
                        .setTitle(order.get("product_name") == null ? item.product.name : (String) order.get("product_name"))
                        .setSingleChoiceItems(names, 0, null).setPositiveButton(R.string.charge_pay, null)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onChargePageFinished();
                            }
                        }).show();
                // The listener is replaced after show() so that a refused amount keeps the dialog
                // open. A listener given to the builder would dismiss the dialog on every click.
                page.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = amount.getText().toString();
                        // Only plain decimals pass, for example "12", "12." or ".5". Text such as
                        // "1e3", "-2" or an empty field becomes 0 and is refused.
                        float value = text.matches("\\d+(\\.\\d*)?|\\.\\d+") ? Float.parseFloat(text) : 0;
                        int choice = page.getListView().getCheckedItemPosition();
                        // No selected method also shows the amount error, since both cases share
                        // this branch.
                        if (value <= 0 || choice < 0) {
                            amount.setError(activity.getString(R.string.charge_amount_needed));
                            return;
                        }
                        page.dismiss();
                        pay(activity, item, methods.get(choice), value);
                    }
                });
            }
        });
    }

    /** Buys the charge product at the amount; this page hears of its order and end in the game's stead. */
    private void pay(Activity activity, Item item, Map<String, Object> method, final float amount) {
        // Saving and then replacing the global callback routes the purchase's order and completion
        // to this page; onPurchaseCompleted undoes it.
        previous = Ixlavik.mOrderCreatedCallback;
        Ixlavik.mOrderCreatedCallback = this;
        // The overridden price(Item) returns the typed amount in place of the item's own price.
        Ixlavik.sApiHandler.post(new PurchaseTask(this, item.product.identifier, activity, PaymentPlugin.methodId(method), 1f,
                (String) order.get("extral_info"), Ixlavik.PAY_AFTER_CREATED, true) {
            @Override
            float price(Item item) {
                return amount;
            }
        });
    }

    @Override
    public void onOrderCreated(final OrderCreatedResult info) {
        // Posted so that the game's callback runs on the UI thread.
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onOrderCreated(info.orderid, info.identifier, info.extra);
            }
        });
    }

    @Override
    public void onPurchaseCompleted(PurchaseResult info) {
        // Restores the previous callback only if no one replaced it in the meantime, so a later
        // installer is not overwritten.
        if (Ixlavik.mOrderCreatedCallback == this) {
            Ixlavik.mOrderCreatedCallback = previous;
        }
        callback.onChargePageFinished();
    }

    /**
     * Success and failure do nothing here; the page ends in onPurchaseCompleted whatever the
     * outcome.
     */
    @Override
    public void onPurchaseSucceeded(String orderid) {
    }

    @Override
    public void onPurchaseFailed(String orderid, String error) {
    }
}
