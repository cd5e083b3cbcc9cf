// Stand-in for the game engine's Application: no native library is loaded.
package com.zf;

import android.app.Application;

import com.zf3.core.ServiceLocator;

public class ZApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ServiceLocator.instance().setGlobalContext(this);
	}
}
