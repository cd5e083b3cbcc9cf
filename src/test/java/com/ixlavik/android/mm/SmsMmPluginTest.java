package com.ixlavik.android.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.interfaces.PaymentFrameAbstract;
import com.secneo.mmb.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.core.PurchaseCode;

/** MM SMS pay through the plug-in that the plug-in list creates, and the MM helper. */
@RunWith(RobolectricTestRunner.class)
public class SmsMmPluginTest {
	/** The payment frame's MM settings (pay type 37). */
	public static class Frame extends PaymentFrameAbstract {
		@Override
		protected void onInitialize(Context context) {
		}

		@Override
		public Map<String, Object> getPayConfig(int payTypeId) {
			Map<String, Object> config = new HashMap<String, Object>();
			config.put("appId", payTypeId == 37 ? "300008" : null);
			config.put("appKey", "KEY");
			return config;
		}
	}

	Activity activity;
	PluginManager manager;

	@Before
	public void start() throws Exception {
		com.s1.lib.plugin.PluginManager.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = PluginManager.getInstance(activity);
		Field plugins = com.s1.lib.plugin.PluginManager.class.getDeclaredField("plugins");
		plugins.setAccessible(true);
		((Map<String, Object>) plugins.get(com.s1.lib.plugin.PluginManager.getInstance(null))).put("payment", new Frame());
	}

	@After
	public void reset() {
		Purchase.code = "BILL_NOT_PAID";
	}

	@Test
	public void paysBySms() {
		SmsMmPlugin plugin = (SmsMmPlugin) manager.getPlugin("mm_sms");
		IxlavikCache.get().put("pay_type", "sms");
		IxlavikCache.get().put("is_mmparam_fix", "false");
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("46001");
		plugin.onInitReady(activity);
		assertNull(Purchase.getInstance().appId);
		assertFalse(plugin.isInitialized());
		shadowOf(phone).setSimOperator("46000");
		plugin.onInitReady(activity);
		assertEquals("300008", Purchase.getInstance().appId);
		assertTrue(plugin.isInitialized());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("context", activity);
		params.put("price", 9.9f);
		params.put("id", "7");
		params.put("methodid", "37");
		params.put("appId", "300008");
		params.put("appKey", "KEY");
		params.put("payCode", "30000800001");
		params.put("order.id", "5678");
		List<PluginResult> results = new ArrayList<PluginResult>();
		String[] codes = { Purchase.code, PurchaseCode.BILL_ORDER_OK, PurchaseCode.BILL_CANCEL_FAIL };
		for (String code : codes) {
			Purchase.code = code;
			plugin.pay(params, results::add);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("30000800001", Purchase.getInstance().payCode);
		assertEquals("5678", Purchase.getInstance().orderId);
		assertTrue(plugin.smsDelivered);
		assertEquals(PluginResult.Status.ERROR, results.get(0).getStatus());
		assertEquals(PluginResult.Status.OK, results.get(1).getStatus());
		assertEquals("5678", results.get(1).getMessage());
		assertEquals(PluginResult.Status.CANCEL, results.get(2).getStatus());
		assertEquals("Purchase failed", results.get(0).getMessage());
		assertEquals("Purchase canceled", results.get(2).getMessage());

		assertEquals("1001", plugin.getPayChannelId());
		IxlavikCache.get().put("mm_channel_id", "2002");
		plugin.onPause(activity);
		plugin.onResume(activity);
		assertEquals("2002", plugin.getPayChannelId());
	}

	@Test
	public void installsTheHelperForSmsBuilds() {
		InitMMHelper.mmhelper319(activity);
		assertNull(Helper.installed);
		IxlavikCache.get().put("pay_type", "sms");
		InitMMHelper.mmhelper319(activity);
		assertSame(activity.getApplication(), Helper.installed);
	}
}
