/*
 * Runnable whose run() simply calls the static OrderService.init().
 */
package com.dorribex.order;

final class InitTask implements Runnable {

	final OrderPlugin plugin;

	InitTask(OrderPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void run() {
    	OrderService.init();
	}

}
