// Stand-in for the game engine's thread manager interface.
package com.zf3.threads;

public interface IThreadManager
{
	void runOnGameThread(Runnable runnable);

	void runOnUIThread(Runnable runnable);
}
