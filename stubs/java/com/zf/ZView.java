// Stand-in for the game engine's view (a plain View; the engine renders nothing here).
package com.zf;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class ZView extends View
{
	public ZView(Context context, RelativeLayout layout)
	{
		super(context);
	}
}
