// Stand-in for the game engine's Activity: registers itself and a thread manager, builds the game
// view through createView, and posts GameActivityOnDestroyCalled when destroyed. The engine's game
// thread is played by the main looper.
package com.zf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.zf3.core.ServiceLocator;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.threads.IThreadManager;

public class ZActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ServiceLocator locator = ServiceLocator.instance();
		locator.setActivity(this);
		if (locator.getGlobalContext() == null) locator.setGlobalContext(getApplicationContext());
		if (locator.get(IThreadManager.class) == null)
		{
			final Handler handler = new Handler(Looper.getMainLooper());
			locator.set(IThreadManager.class, new IThreadManager()
			{
				public void runOnGameThread(Runnable runnable) { handler.post(runnable); }

				public void runOnUIThread(Runnable runnable) { handler.post(runnable); }
			});
		}
		RelativeLayout layout = new RelativeLayout(this);
		ZView view = createView(layout);
		if (view != null) layout.addView(view);
		setContentView(layout);
	}

	protected ZView createView(RelativeLayout layout)
	{
		return null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
	}
}
