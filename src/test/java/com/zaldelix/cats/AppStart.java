/*
 * Starts the app once the way its host would and prints what each SDK and plug-in reports instead
 * of asserting it. Only the final check is asserted: with an SMS pay type, the Application's
 * onCreate installs the shell helper. The stub server is started first so the SDKs' requests have
 * somewhere to go. The main looper is idled after each lifecycle step so that posted work runs
 * before its results are read.
 */
package com.zaldelix.cats;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlavik.lib.internal.IxlavikCache;
import com.s1.lib.plugin.PluginManager;
import com.secneo.mmb.Helper;
import com.talvetro.cats.LdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The app's start, as its host starts it: the manifest's Application, then the launcher activity
 * through its whole lifecycle, with the server stand-in running. Run it with
 * mvn test -Dtest=AppStart; it prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		StubServer.start();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// The controller is kept so that pause, stop and destroy can be driven on the same
		// activity later.
		ActivityController<CATSActivity> controller = Robolectric.buildActivity(CATSActivity.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The game creates its analytics bridge once its activity runs.
		new WizzoWrapper(1L);
		System.out.println("activity: " + controller.get().getClass().getName() + ", language " + CATSActivity.getLanguageTag());
		System.out.println("LdSdk init: " + LdSdk.ins().getIsInitSucess() + ", channel id: " + LdSdk.getChannelId());
		// Two different PluginManager classes are used here: com.s1.lib.plugin's on this line and
		// com.ixlavik.lib.plugin's on the next. Any getPlugin here may print null.
		System.out.println("order plug-in: " + PluginManager.getInstance(null).getPlugin("order"));
		System.out.println("payment plug-ins: " + com.ixlavik.lib.plugin.PluginManager.getInstance(null).getPlugins(com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin.class).stream().map(p -> p.getClass().getSimpleName()).collect(java.util.stream.Collectors.toList()));
		System.out.println("payment frame: " + PluginManager.getInstance(null).getPlugin("payment"));
		// getClass() throws a NullPointerException when the weixin or qq plug-in is missing, so a
		// missing share plug-in fails the run at this line.
		System.out.println("share plug-ins: weixin " + PluginManager.getInstance(null).getPlugin("weixin").getClass().getName() + ", qq " + PluginManager.getInstance(null).getPlugin("qq").getClass().getName());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The SDKs post to the server on their own threads.
		Thread.sleep(1000);
		// Idles again so that whatever the SDK threads posted back during that second runs on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("charge plug-in: " + PluginManager.getInstance(null).getPlugin("charge") + ", payment SDK initialised: " + com.ixlavik.android.Ixlavik.isSdkInitCompleted() + ", account handed over: " + IxlavikCache.get().get("user_id"));
		System.out.println("native calls: " + NativeShadows.calls);
		System.out.println("server requests: " + StubServer.requests);
		// An SMS build's start installs MM's shell helper in the Application.
		SdkState.drain();
		// The pay type has to be in the cache before onCreate, because onCreate decides on it
		// whether to install the helper.
		IxlavikCache.get(RuntimeEnvironment.getApplication()).put("pay_type", "sms");
		RuntimeEnvironment.getApplication().onCreate();
		assertSame(RuntimeEnvironment.getApplication(), Helper.installed);
	}
}
