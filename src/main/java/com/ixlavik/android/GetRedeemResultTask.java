/*
 * Queries PollingScheme for the single order whose id is the code, with this task as the query's
 * callback. The reply's result array is scanned. Redemption needs both an OK status and an entry
 * whose orderId matches and whose success is 1. Either listener call is posted to the main
 * handler.
 */
package com.ixlavik.android;

import android.app.Activity;

import com.dorribex.order.PollingScheme;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Redeems a code, which is the id of an order made for the player: the order server's order query
 * decides, and the code is redeemed when it reports that order as paid.
 */
class GetRedeemResultTask implements Runnable, PluginResultCallback {
    final Ixlavik.RedeemListener listener;
    final Activity activity;
    final String code;

    GetRedeemResultTask(Ixlavik.RedeemListener listener, Activity activity, String code) {
        this.listener = listener;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            // Sends {"orderId":[code]}. A failure building or sending the query becomes an ERROR
            // result and is handled like any other reply.
            PollingScheme.getInstance(activity).queryOrder(new JSONObject().put("orderId", new JSONArray().put(code)), this);
        } catch (Exception e) {
            onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
        }
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        boolean paid = false;
        try {
            // For example, {"result":[{"orderId":"A1","success":1}]} with code A1 counts as paid.
            // Success 0, another id, or missing fields do not.
            JSONArray orders = new JSONObject(result.getMessage()).getJSONArray("result");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // |= keeps paid true once any entry matches, so extra or duplicate entries cannot
                // undo it.
                paid |= code.equals(order.optString("orderId")) && order.optInt("success") == 1;
            }
        } catch (Exception e) {
            // Unparseable messages, including the exception text that run passes on, count as
            // unpaid.
            paid = false;
        }
        // The status is checked too, so a paid-looking message with a non-OK status still fails.
        final boolean redeemed = result.getStatus() == PluginResult.ResultCode.OK && paid;
        Ixlavik.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (redeemed) {
                    listener.onRedeemSucceed(code);
                } else {
                    listener.onRedeemFail(code);
                }
            }
        });
    }
}
