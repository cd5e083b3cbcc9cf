/*
 * Checks where the launch splash leads for two cached pay values. With "ct" nothing starts until
 * two seconds of looper time pass; then the game activity starts and the splash finishes. With
 * "cm" the splash starts GameOpenActivity at once, and building that activity from the same intent
 * starts the game.
 */
package com.ixlavik.android.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlavik.lib.internal.IxlavikCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.cmgame.billing.api.GameOpenActivity;

/** The launch splash opens the game activity, or China Mobile's opening screen, which opens the game. */
@RunWith(RobolectricTestRunner.class)
public class IxlavikSplashActivityTest {
	@Test
	public void routesToTheGame() {
		// Later lines call the no-argument get() after this call has passed the application.
		IxlavikCache.get(RuntimeEnvironment.getApplication()).put("pay", "ct");
		Activity splash = Robolectric.buildActivity(IxlavikSplashActivity.class).setup().get();
		// Nothing is started before the delay runs out.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("com.zaldelix.cats.CATSActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		IxlavikCache.get().put("pay", "cm");
		splash = Robolectric.buildActivity(IxlavikSplashActivity.class).setup().get();
		// No looper time is given here, so the cm route starts its activity without the delay.
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameOpenActivity.class.getName(), open.getComponent().getClassName());
		Activity opening = Robolectric.buildActivity(GameOpenActivity.class, open).setup().get();
		assertEquals("com.zaldelix.cats.CATSActivity", shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
	}
}
