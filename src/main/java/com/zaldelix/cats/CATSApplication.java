package com.zaldelix.cats;

import com.zf.ZApplication;

public class CATSApplication extends ZApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Runs after the base application setup. This method has an empty body here.
		GarladorSdk.onApplicationCreate(this);
	}
}
