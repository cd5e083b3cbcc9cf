package com.zaldelix.cats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.s1.lib.internal.HttpHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Waits until the work that a test left on the SDKs' threads (requests, handler threads) is done, so that none reaches the next test. */
public class SdkThreads
{
	public static void drain() throws InterruptedException
	{
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpHelper.getExecutor();
		for (int round = 0; round < 2; round++)
		{
			for (int i = 0; i < 200 && requests.getActiveCount() > 0; i++) Thread.sleep(25);
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				Looper looper = thread instanceof HandlerThread ? ((HandlerThread) thread).getLooper() : null;
				CountDownLatch done = new CountDownLatch(1);
				if (looper != null && new Handler(looper).post(done::countDown)) done.await(5, TimeUnit.SECONDS);
			}
		}
	}
}
