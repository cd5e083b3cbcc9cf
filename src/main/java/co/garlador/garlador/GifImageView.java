/*
 * An ImageView that builds an AnimationDrawable frame by frame from image files and starts playing
 * as soon as the first one arrives.
 */
package co.garlador.garlador;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

/** The view that plays a recording's preview. */
public class GifImageView extends ImageView
{
	private final AnimationDrawable animation = new AnimationDrawable();

	public GifImageView(Context context)
	{
		super(context);
	}

	/** Appends a frame shown for delayMs; the view plays from its first frame on. */
	public void addFrame(File file, int delayMs)
	{
		// Decodes the whole file on the calling thread; frames added later join the running
		// animation, each shown for its delayMs.
		animation.addFrame(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath())), delayMs);
		// The drawable is attached and started only on the first frame, so later frames don't
		// restart it. It loops, because AnimationDrawable is not one-shot by default.
		if (animation.getNumberOfFrames() == 1)
		{
			setImageDrawable(animation);
			animation.start();
		}
	}
}
