/*
 * Handles the answer to one order query. A success resets the plugin-wide polling counter and is
 * passed on. A failure retries through pollingOrder until pollingSchedule's length is reached;
 * then the order id is stored for later polling and the failure is reported.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;

final class PollingOrderCallback implements PluginResultCallback {
    final PollingOrderTask task;

    PollingOrderCallback(PollingOrderTask task) {
        this.task = task;
    }

    @Override
    public final void onHandlePluginResult(PluginResult result) {
        if (result.getStatus() == PluginResult.ResultCode.OK) { // success
            task.plugin.pollingCount = 0;
            this.task.callback.onHandlePluginResult(result);
        } else { // fail
            task.plugin.pollingCount++;

            if (task.plugin.pollingCount < task.plugin.pollingSchedule.length) {
                task.plugin.pollingOrder(task.orderId, task.callback);
            } else {
                // On this error, add Order Id to LocalPreference
            	PollingScheme.getInstance(OrderPlugin.activity).addOrder(task.orderId);
                // Reset before reporting, so the next polled order starts with a fresh count.
                task.plugin.pollingCount = 0;
                this.task.callback.onHandlePluginResult(result);
            }
        }
    }
}
