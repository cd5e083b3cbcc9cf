/*
 * Drives the "hfb_sms" plug-in, taken from the plug-in manager, through three pay rounds. Before
 * each round the outcome is set on HFSWPay.result. The test then checks the request HFSWPay
 * recorded and the result each round passed to a list callback. The main looper is idled after
 * each pay, so the plug-in's posted answer reaches the list before the next round starts. Three
 * unsupported prices then add three more results.
 */
package com.ixlavik.android.hfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.PluginResult;
import com.umpay.huafubao.HFSWPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Huafubao SMS pay through the plug-in that the plug-in list creates. */
@RunWith(RobolectricTestRunner.class)
public class HfswSmsPluginTest {
	@After
	public void reset() {
		// HFSWPay.result is static and outlives the test, so it goes back to PAY_FAIL for whatever
		// runs next.
		HFSWPay.result = HFSWPay.PAY_FAIL;
	}

	@Test
	public void paysBySms() {
		// Clears the static s1 plug-in manager state that an earlier test may have left.
		com.s1.lib.plugin.PluginManager.reset();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HfswSmsPlugin plugin = (HfswSmsPlugin) PluginManager.getInstance(activity).getPlugin("hfb_sms");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("context", activity);
		params.put("id", "7");
		params.put("methodid", "30");
		params.put("merId", "9001");
		params.put("goodsId", "11");
		params.put("goodsPrice", "9.9");
		params.put("order.id", "1234");
		params.put("name", "Coins");
		List<PluginResult> results = new ArrayList<PluginResult>();
		int[] outcomes = { HFSWPay.PAY_FAIL, HFSWPay.PAY_OK, HFSWPay.PAY_CANCEL };
		for (int outcome : outcomes) {
			HFSWPay.result = outcome;
			plugin.pay(params, results::add);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(plugin.isEnabled());
		// The amount is the price times 100, so "9.9" gives "990". merPriv carries the order id.
		assertEquals("990", HFSWPay.request.get("amount"));
		assertEquals("1234", HFSWPay.request.get("merPriv"));
		assertEquals(Activity.RESULT_OK, plugin.sendState);
		assertTrue(plugin.smsSent);
		// Results come in round order: PAY_FAIL gives ERROR, PAY_OK gives OK with the order id as
		// its message, and PAY_CANCEL gives CANCEL.
		assertEquals(PluginResult.Status.ERROR, results.get(0).getStatus());
		assertEquals(PluginResult.Status.OK, results.get(1).getStatus());
		assertEquals("1234", results.get(1).getMessage());
		assertEquals(PluginResult.Status.CANCEL, results.get(2).getStatus());
		assertEquals("Purchase failed", results.get(0).getMessage());
		assertEquals("Purchase canceled", results.get(2).getMessage());
		// a missing, empty or non-numeric price is not supported
		for (String price : new String[] { null, "", "free" }) {
			params.put("goodsPrice", price);
			plugin.pay(params, results::add);
		}
		// These pays are not idled, so the three rejections come back at once. That makes 3 + 3 =
		// 6 results, the last one from "free".
		assertEquals(6, results.size());
		assertEquals("not_supported", results.get(5).getMessage());
	}
}
