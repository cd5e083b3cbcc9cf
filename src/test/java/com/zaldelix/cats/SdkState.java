/*
 * Lets tests wait for the SDKs' own threads and reset their process-wide state between runs. drain
 * waits for the HTTP executor to go idle and then sends a marker through every HandlerThread's
 * looper, so earlier posts on each have run. end drains first and only then clears the login
 * plug-in's singleton, so no late callback recreates it with the old context.
 */
package com.zaldelix.cats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dorribex.android.noui.impl.UserLoginPlugin;
import com.s1.lib.internal.HttpHelper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** What a test's app leaves in the SDKs beyond its end, so that none of it reaches the next test. */
public class SdkState
{
	/** Waits until the work on the SDKs' threads (requests, handler threads) is done. */
	public static void drain() throws InterruptedException
	{
		// HttpHelper's executor must be a ThreadPoolExecutor, or this cast throws
		// ClassCastException.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpHelper.getExecutor();
		// Two rounds, because work finished in the first round can queue new requests or posts
		// that the second one waits for.
		for (int round = 0; round < 2; round++)
		{
			// Waits at most 200 × 25 ms, about 5 seconds, for the active request count to reach
			// zero.
			for (int i = 0; i < 200 && requests.getActiveCount() > 0; i++) Thread.sleep(25);
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				Looper looper = thread instanceof HandlerThread ? ((HandlerThread) thread).getLooper() : null;
				CountDownLatch done = new CountDownLatch(1);
				// post returns false for a looper that is quitting, and then there is no wait.
				// Otherwise the wait lasts until the marker runs or 5 seconds pass.
				if (looper != null && new Handler(looper).post(done::countDown)) done.await(5, TimeUnit.SECONDS);
			}
		}
	}

	/** Drains, then forgets the login plug-in: one for the process, it keeps the context (and saved login) of the app that made it. */
	public static void end() throws Exception
	{
		drain();
		// Clears the private static field by reflection, so the next getter call builds a fresh
		// plug-in for the next test's app.
		Field login = UserLoginPlugin.class.getDeclaredField("instance");
		login.setAccessible(true);
		login.set(null, null);
	}
}
