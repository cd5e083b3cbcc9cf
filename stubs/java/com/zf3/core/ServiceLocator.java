// Stand-in for the game engine's service locator (the engine itself is not part of this project).
package com.zf3.core;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator
{
	private static ServiceLocator s_instance = new ServiceLocator();

	private final Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();
	private final EventBus m_eventBus = new EventBus();
	private Activity m_activity;
	private Context m_globalContext;

	public static ServiceLocator instance()
	{
		return s_instance;
	}

	/** Starts over with no services, as a new process would. */
	public static void reset()
	{
		s_instance = new ServiceLocator();
	}

	public EventBus getEventBus()
	{
		return m_eventBus;
	}

	public Activity getActivity()
	{
		return m_activity;
	}

	public void setActivity(Activity activity)
	{
		m_activity = activity;
	}

	public Context getGlobalContext()
	{
		return m_globalContext;
	}

	public void setGlobalContext(Context context)
	{
		m_globalContext = context;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> type)
	{
		return (T) m_services.get(type);
	}

	/** A null service removes the entry. */
	public synchronized <T> void set(Class<T> type, T service)
	{
		if (service == null) m_services.remove(type);
		else m_services.put(type, service);
	}
}
