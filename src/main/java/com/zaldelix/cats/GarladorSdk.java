/*
 * Bridges a native game object to the Garlador sharing SDK for recording, preview, sharing and
 * referral events. Garlador is started once per process from onApplicationCreate, and its events
 * collect in a static, lock-guarded list even before any instance exists. An instance holds the
 * native handle and the current activity; requestEvents drains the list and turns each event into
 * flat arrays for the native handleEvent. Preview methods post their view work to the UI thread,
 * and showPreview adds one overlay layout that later calls reuse.
 */
package com.zaldelix.cats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.garlador.garlador.Event;
import co.garlador.garlador.Garlador;
import co.garlador.garlador.GifImageView;
import co.garlador.garlador.Share;
import co.garlador.garlador.ShareConfig;

import com.zf3.core.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Bridge between native code and the sharing SDK: each call goes to Garlador, and the SDK's events
 * wait until the game requests them. isAvailable always returns false.
 */
public class GarladorSdk
{
	static final String TAG = "GarladorSDKJava";

	/**
	 * Handle that is passed back unchanged on every native handleEvent call.
	 */
	private long m_nativeInstance;
	/**
	 * Taken from ServiceLocator at construction; used for window size, content views and the UI
	 * thread.
	 */
	private Activity m_activity;
	private GLSurfaceView m_openglView;
	/**
	 * Written and read only inside UI-thread runnables, so pausePreview and resumePreview see the
	 * view that showPreview last added.
	 */
	private GifImageView m_previewView;
	/**
	 * Created on the first showPreview and kept after hidePreview, so later previews reuse the
	 * same overlay.
	 */
	private RelativeLayout m_relativeLayout;
	/**
	 * Decides the "referral" value of shared data: "t" when true, "g" when false.
	 */
	private boolean m_isReferralEnabled = false;

	/**
	 * Static so that events arriving before the game creates an instance are kept; guarded by
	 * s_lock.
	 */
	static private List<Event> s_unhandledEvents = new Vector<Event>();
	static private final Object s_lock = new Object();

	public GarladorSdk(long nativeInstance)
	{
		m_nativeInstance = nativeInstance;
		m_activity = ServiceLocator.instance().getActivity();
	}

	public static boolean isAvailable()
	{
		return false;
	}

	public static void onApplicationCreate(Application application)
	{
		// The API key comes from the app's string resources; the listener only queues events, and
		// nothing reaches native code until requestEvents.
		Garlador.start(application, application.getString(com.cats.talvetro.R.string.garlador_api_key), new Garlador.OnEventsReceivedListener()
		{
			@Override
			public void onEventsReceived(List<Event> events)
			{
				synchronized(s_lock)
				{
					s_unhandledEvents.addAll(events);
				}
			}
		});
	}

	private static void startMainActivity(Application application)
	{
		Context context = application.getApplicationContext();
		Intent intent = new Intent(context, CATSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	private Map<String, String> createShareData(boolean fromGame)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("source", fromGame ? "game" : "store");
		data.put("referral", m_isReferralEnabled ? "t" : "g");
		return data;
	}

	private native void handleEvent(long nativeInstance, String url, String[] shareKeys, String[] shareValues, String userId, String shareId, byte eventType, boolean isFirstSession, String[] eventKeys, String[] eventValues);

	// Flattens the event and its share data into arrays for the native side.
	private void onEvent(Event event)
	{
		Log.d(TAG, "new Event " + event.toString());
		Share share = event.getShare();
		// With no share, both share arrays are empty and url, user id and share id are sent as "".
		int shareDataSize = share == null ? 0 : share.getData().size();
		String[] shareKeys = new String[shareDataSize];
		String[] shareValues = new String[shareDataSize];
		int shareIndex = 0;
		if(share != null)
		{
			for(Map.Entry<String, String> entry : share.getData().entrySet())
			{
				shareKeys[shareIndex] = entry.getKey();
				shareValues[shareIndex] = entry.getValue();
				shareIndex++;
			}
		}

		int eventDataSize = event.getData().size();
		String[] eventKeys = new String[eventDataSize];
		String[] eventValues = new String[eventDataSize];
		int eventIndex = 0;
		for(Map.Entry<String, Object> entry : event.getData().entrySet())
		{
			Object value = entry.getValue();
			eventKeys[eventIndex] = entry.getKey();
			// Null values become "", so the value array never holds null.
			eventValues[eventIndex] = value == null ? "" : value.toString();
			eventIndex++;
		}

		// Any other event type is sent as 0, the same code as RECEIVED_SHARE_OPENED.
		int eventType = 0;
		switch(event.type)
		{
			case RECEIVED_SHARE_OPENED:
				eventType = 0;
				break;
			case SENT_SHARE_OPENED:
				eventType = 1;
				break;
			case LINK_CLICKED:
				eventType = 2;
				break;
			default:
				break;
		}

		handleEvent(m_nativeInstance,
				share == null ? "" : share.getUrl().toString(),
				shareKeys, shareValues,
				share == null ? "" : share.getReferralCode().getUserId(),
				share == null ? "" : share.getReferralCode().getShareId(),
				(byte) eventType, event.isFirstSession(), eventKeys, eventValues);
	}

	private Point screenSize()
	{
		Point size = new Point();
		// getRealSize, API 17 and up, gives the full display including system bars; the older
		// getSize leaves them out.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			m_activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		}
		else
		{
			m_activity.getWindowManager().getDefaultDisplay().getSize(size);
		}
		return size;
	}

	public void setReferralEnabled(boolean isReferralEnabled)
	{
		m_isReferralEnabled = isReferralEnabled;
	}

	public void notifyRenderComplete()
	{
		Garlador.notifyRenderComplete();
	}

	public void init()
	{
	}

	public void cleanup()
	{
		// Posts the removal to the UI thread, so the preview may still be shown when cleanup
		// returns.
		hidePreview();
	}

	public void presentShare()
	{
		// Marks shared data as coming from the game; presentShareImage marks it as from the store.
		Garlador.share(new ShareConfig().data(createShareData(true)));
	}

	// Shares the app's icon when there is no recording to share.
	public void presentShareImage()
	{
		Garlador.share(new ShareConfig().image(com.cats.talvetro.R.drawable.icon).data(createShareData(false)));
	}

	public void setSharingText(String text)
	{
		Garlador.setSharingText(text);
	}

	// Hands the events received since the last request to the native side, in their order.
	public void requestEvents()
	{
		// The lock is held while each event goes to native code, so events arriving meanwhile wait
		// and are neither lost nor handled twice.
		synchronized(s_lock)
		{
			for(Event event : s_unhandledEvents)
			{
				onEvent(event);
			}
			// Clearing after the loop means an exception in onEvent leaves every queued event in
			// place.
			s_unhandledEvents.clear();
		}
	}

	// Records the game's screen: the activity's content.
	public void startRecording()
	{
		Garlador.startRecording(m_activity.findViewById(android.R.id.content));
	}

	public void captureFrame()
	{
		Garlador.captureFrame(m_activity.findViewById(android.R.id.content));
	}

	public void stopRecording()
	{
		Garlador.stopRecording();
	}

	// The preview is drawn over the game at the right edge: the borders are fractions of the
	// screen, and its width follows from its height and the aspect ratio.
	public void showPreview(final float aspectRatio, final float borderTop, final float borderRight, final float borderBottom)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_relativeLayout == null)
				{
					m_relativeLayout = new RelativeLayout(m_activity);
					// The layout fills the window on top of the existing content, so the preview
					// draws over the game.
					m_activity.addContentView(m_relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				// Clearing first keeps at most one preview in the overlay across repeated calls.
				m_relativeLayout.removeAllViews();
				m_previewView = Garlador.renderPreviewOfGif();
				// If Garlador returns no preview the overlay stays empty and m_previewView is
				// null, which makes pause and resume do nothing.
				if(m_previewView != null)
				{
					Point size = screenSize();
					// For a 1080x1920 screen with borderTop 0.1, borderBottom 0.1, aspectRatio
					// 0.5625 and borderRight 0.05, height is 1536, width 864, top margin 192 and
					// right margin 54; casts truncate.
					int height = (int) (size.y * (1 - borderTop - borderBottom));
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (height * aspectRatio), height);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.setMargins(0, (int) (size.y * borderTop), (int) (size.x * borderRight), 0);
					m_relativeLayout.addView(m_previewView, params);
				}
			}
		});
	}

	public void hidePreview()
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_relativeLayout != null)
				{
					m_relativeLayout.removeAllViews();
				}
				// The overlay layout stays attached but empty, ready for the next showPreview.
				m_previewView = null;
			}
		});
	}
	public void pausePreview()
	{
		Log.d(TAG, "pausePreview()");
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_previewView != null)
				{
					// INVISIBLE hides the preview but keeps its place in the layout, so
					// resumePreview shows it at the same spot.
					m_previewView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	public void resumePreview()
	{
		Log.d(TAG, "resumePreview()");
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_previewView != null)
				{
					m_previewView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	public void setMaxFrames(int frames)
	{
		Garlador.setMaxFrames(frames);
	}

	public void setLastFrameDelay(int delay)
	{
		Garlador.setLastFrameDelay(delay);
	}

	public void setFrameRate(int frameRate)
	{
		Garlador.setFrameRate(frameRate);
	}

	public void setPlaybackFrameRate(int frameRate)
	{
		Garlador.setPlaybackFrameRate(frameRate);
	}

	public void setDebug(boolean shouldDebug)
	{
		Garlador.setDebug(shouldDebug);
	}

	public void submitDebugData()
	{
		Garlador.submitDebugData(null);
	}
}
