/*
 * Hands the game activity and its layout straight to the engine's ZView constructor.
 */
package com.zaldelix.cats;

import android.widget.RelativeLayout;

import com.zf.ZView;

/** The game's view, which the engine draws into. */
public class CATSView extends ZView
{
	public CATSView(CATSActivity activity, RelativeLayout layout)
	{
		super(activity, layout);
	}
}
