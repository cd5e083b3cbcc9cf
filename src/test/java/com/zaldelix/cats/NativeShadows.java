/*
 * Replaces the native methods of LdSdk, LdScreenRecorder and GarladorSdk with Robolectric shadows
 * that append one line per call to a shared static list. Tests then compare that list's string
 * form with the exact calls and order they expect. Each entry is the method name followed by its
 * arguments.
 */
package com.zaldelix.cats;

import com.talvetro.cats.LdScreenRecorder;
import com.talvetro.cats.LdSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's native side: each native call is logged instead (robolectric.properties lists the shadows). */
public class NativeShadows
{
	/**
	 * Shared by all shadows and all tests and never cleared here; AppTest clears it before each
	 * test. Entries keep call order.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implements(LdSdk.class)
	public static class ShadowLdSdk
	{
		@Implementation
		protected void onGameStateChanged(String state) { calls.add("onGameStateChanged " + state); }

		@Implementation
		protected void onExit(String result) { calls.add("onExit " + result); }

		@Implementation
		protected void onShowQuestionResult(String result) { calls.add("onShowQuestionResult " + result); }

		@Implementation
		protected void onIsShowQuestion(String result) { calls.add("onIsShowQuestion " + result); }

		@Implementation
		protected void onShareResult(int type, String channel) { calls.add("onShareResult " + type + " " + channel); }
	}

	@Implements(LdScreenRecorder.class)
	public static class ShadowLdScreenRecorder
	{
		@Implementation
		protected void stateChanged(int state) { calls.add("stateChanged " + state); }
	}

	@Implements(GarladorSdk.class)
	public static class ShadowGarladorSdk
	{
		/**
		 * Logs only the instance, event type, url, share id and event values; the other arguments
		 * are dropped from the log.
		 */
		@Implementation
		protected void handleEvent(long nativeInstance, String url, String[] shareKeys, String[] shareValues, String userId, String shareId, byte eventType, boolean isFirstSession, String[] eventKeys, String[] eventValues)
		{
			calls.add("handleEvent " + nativeInstance + " " + eventType + " " + url + " " + shareId + " " + Arrays.toString(eventValues));
		}
	}
}
