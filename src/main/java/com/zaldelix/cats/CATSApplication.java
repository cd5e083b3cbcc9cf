package com.zaldelix.cats;

import com.ixlavik.single.pack.Whale;
import com.zf.ZApplication;

public class CATSApplication extends ZApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Runs after the base application setup: starts the Garlador SDK.
		GarladorSdk.onApplicationCreate(this);
		Whale.onApplicationCreate(this);
	}
}
