/*
 * Reuses CtSplashAnimator unchanged: the app icon, then the game after the same delay.
 */
package com.ixlavik.android.impl.ui;

import android.widget.ImageView;

/** The Baidu build's splash, the same as the carrier's. */
class BaiduSplashAnimator extends CtSplashAnimator {
	BaiduSplashAnimator(IxlavikSplashActivity activity, ImageView view) {
		super(activity, view);
	}
}
