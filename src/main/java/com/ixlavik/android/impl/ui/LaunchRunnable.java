/*
 * A Runnable that asks the splash activity to start the game and finish itself.
 */
package com.ixlavik.android.impl.ui;

/** Starts the game when the splash is done. */
class LaunchRunnable implements Runnable {
	private final IxlavikSplashActivity activity;

	LaunchRunnable(IxlavikSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startGameAndFinish();
	}
}
