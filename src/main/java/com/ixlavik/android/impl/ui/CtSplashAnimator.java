/*
 * Shows the app icon in the given view, then runs the activity's launchTask once SHOW_MS has
 * passed.
 */
package com.ixlavik.android.impl.ui;

import android.widget.ImageView;

/** The carrier build's splash: the app's icon for a while, then the game. */
class CtSplashAnimator {
	static final long SHOW_MS = 2000;

	private final IxlavikSplashActivity activity;
	private final ImageView view;

	CtSplashAnimator(IxlavikSplashActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	void start() {
		view.setImageResource(activity.getApplicationInfo().icon);
		// Posting on the view runs launchTask on the UI thread, 2000 ms after start is called.
		view.postDelayed(activity.launchTask, SHOW_MS);
	}
}
