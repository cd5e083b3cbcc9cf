/*
 * Decides what happens after one order-update attempt. A success resets the plugin-wide update
 * counter and goes to the caller. A failure retries through OrderPlugin.loopingUpdateState until
 * the counter reaches updateSchedule's length.
 */
package com.dorribex.order;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.utils.LogUtil;

final class LoopingUpdateCallback implements PluginResultCallback {
	final LoopingUpdateTask task;

	LoopingUpdateCallback(LoopingUpdateTask task) {
		this.task = task;
	}

	@Override
	public final void onHandlePluginResult(PluginResult result) {
		if (result.getStatus() == PluginResult.ResultCode.OK) { // success
			task.plugin.updateCount = 0;
			this.task.callback.onHandlePluginResult(result);
		} else { // fail
			// The counter lives on the plugin and is shared by every looping update. With a
			// schedule of length 3, failures one and two retry and the third gives up.
			task.plugin.updateCount++;
			if (task.plugin.updateCount < task.plugin.updateSchedule.length) {
				task.plugin.loopingUpdateState(this.task.orderId, this.task.callback);
			} else {
				LogUtil.d(task.plugin.TAG, "loopingUpdateState over 5 times");
				task.plugin.updateCount = 0;
				this.task.callback.onHandlePluginResult(result);
			}

		}
	}
}
