package co.garlador.garlador;

import android.content.Context;
import android.widget.ImageView;

/** The view that plays a recording's preview. */
public class GifImageView extends ImageView
{
	public GifImageView(Context context)
	{
		super(context);
	}
}
