/*
 * Exercises WeChat pay through Ixlavik.purchaseProduct for fish300, whose order is created for
 * method 79. startApp builds the app, initialises the SDK, signs in a guest, and installs a
 * package named com.tencent.mm. buy() starts a purchase, reads the created-order result, and waits
 * until WXAPIFactory.request holds the pay request for that order. The outcome comes back either
 * by building WXPayEntryActivity from WXAPIFactory.answered or from the order server's status on
 * onResume. reset() restores WXAPIFactory's static answer and supported API level so they do not
 * carry into the next test.
 */
package com.ixlavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.cats.talvetro.wxapi.WXPayEntryActivity;
import com.ixlavik.android.Ixlavik.PurchaseCallback2.PurchaseResult;
import com.ixlavik.android.wechat.WechatPayPlugin;
import com.ixlavik.lib.internal.IxlavikCache;
import com.s1.lib.config.ServerConfig;
import com.s1.lib.internal.AuthHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;
import com.s1.lib.plugin.PluginManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.OrderServer;
import stubserver.StubServer;

/** WeChat pay through Ixlavik's purchase of a product whose first payment method is WeChat, against the order server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {
	private static final String FISH = "com.zaldelix.cats.fish300";
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private Activity activity;

	/**
	 * Only onOrderCreated and onPurchaseCompleted queue anything, so next() sees the created order
	 * followed by the final result.
	 */
	private final Ixlavik.OrderCreatedCallback purchase = new Ixlavik.OrderCreatedCallback() {
		public void onPurchaseSucceeded(String orderid) {
		}

		public void onPurchaseFailed(String orderid, String error) {
		}

		public void onPurchaseCompleted(PurchaseResult info) {
			results.add(info);
		}

		public void onOrderCreated(OrderCreatedResult info) {
			results.add(info);
		}
	};

	/** The app started, the SDK initialised and a guest signed in, with WeChat installed. */
	@Before
	public void startApp() throws Exception {
		StubServer.start();
		PluginManager.reset();
		activity = Robolectric.buildActivity(CATSActivity.class).setup().get();
		SdkState.drain();
		Ixlavik.initialize(activity, new IxlavikSettings("key", "secret", "1001"), null);
		// The start's guest login hands its account to the SDK from the main thread; the test's own sign-in comes after it.
		shadowOf(Looper.getMainLooper()).idle();
		TokenTask task = AuthHelper.createTokenTask(RuntimeEnvironment.getApplication(), 4);
		task.setCallback(new TokenTask.Callback() {
			public void onTokenReceived(String token, String secret) {
				Ixlavik.setAccountInfo(activity, new IxlavikAccount(token, secret, "u1", "g1"));
				results.add(token);
			}

			public void onTokenError(ServerError error) {
			}
		});
		task.start();
		// Waits for this sign-in's token so that purchases run as the signed-in guest.
		next();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registers an installed WeChat package; configChecks deletes it to make the SDK fall back
		// to SMS.
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	@After
	public void reset() throws Exception {
		SdkState.end();
		WXAPIFactory.answer = BaseResp.ErrCode.ERR_COMM;
		// Puts back the supported API level that configChecks lowers.
		WXAPIFactory.supportApi = 0x22000001;
	}

	private Object next() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			// idleFor also moves the main looper's clock forward 25 ms, so delayed posts run while
			// waiting, not only those already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Object result = results.poll(25, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		throw new AssertionError("no result");
	}

	/** Buys the product; the order that WeChat pay creates, which the pay request names. */
	private String buy() throws Exception {
		// Cleared so that asked() waits for this purchase's request and not a previous one.
		WXAPIFactory.request = null;
		Ixlavik.purchaseProduct(activity, FISH, "extra1", Ixlavik.PAY_BEFORE_CREATED, purchase);
		Ixlavik.OrderCreatedCallback.OrderCreatedResult created = (Ixlavik.OrderCreatedCallback.OrderCreatedResult) next();
		// Even with PAY_BEFORE_CREATED the created order is reported before the result, and it is
		// created for method 79.
		assertEquals(79, created.methodId);
		assertEquals("extra1", created.extra);
		asked(created.orderid);
		// The app id is the same value that configChecks stores under weixin_app_id.
		assertEquals("wx5ca7c1d0cats0016", ((PayReq) WXAPIFactory.request).appId);
		return created.orderid;
	}

	/** Waits until WeChat is asked to pay the order. */
	private void asked(String orderId) throws InterruptedException {
		// Only sleeps, up to 600 times 25 ms, without running the main looper.
		for (int i = 0; i < 600 && WXAPIFactory.request == null; i++) {
			Thread.sleep(25);
		}
		// The prepay id is "wx" followed by the order id, which ties the request to the order just
		// created.
		assertEquals("wx" + orderId, ((PayReq) WXAPIFactory.request).prepayId);
	}

	@Test
	public void configChecks() throws Exception {
		// WeChat pay's settings under their other names are enough; an old WeChat can't pay.
		IxlavikCache.get().put("payment_config_weixin", "");
		IxlavikCache.get().put("weixin_app_id", "wx5ca7c1d0cats0016");
		IxlavikCache.get().put("wechat_partnerid", "1900000016");
		// A supported level below the one reset() restores makes the purchase end with the too-old
		// message, still under method 79.
		WXAPIFactory.supportApi = 0x21020001;
		Ixlavik.purchaseProduct(activity, FISH, "extra1", Ixlavik.PAY_BEFORE_CREATED, purchase);
		PurchaseResult result = (PurchaseResult) next();
		assertEquals("This WeChat is too old to pay", result.message);
		assertEquals(79, result.methodId);
		// payFlag is 0 after this refusal, as it is after the failed empty answer in
		// anEmptyOrderAnswerFailsOnce.
		assertEquals(0, WechatPayPlugin.payFlag);
		// Without the network, or without WeChat, the product is paid by SMS.
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the product is paid by SMS; the saved network info is put back
		// before the next case.
		shadowOf(network).setActiveNetworkInfo(null);
		Ixlavik.purchaseProduct(activity, FISH, "extra1", Ixlavik.PAY_BEFORE_CREATED, purchase);
		assertEquals(PurchaseResult.METHOD_TYPE_SMS_PAY, ((PurchaseResult) next()).methodType);
		shadowOf(network).setActiveNetworkInfo(connected);
		// With the network back but WeChat removed, the method is SMS as well.
		shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
		Ixlavik.purchaseProduct(activity, FISH, "extra1", Ixlavik.PAY_BEFORE_CREATED, purchase);
		assertEquals(PurchaseResult.METHOD_TYPE_SMS_PAY, ((PurchaseResult) next()).methodType);
	}

	@Test
	public void outcomeFromWechat() throws Exception {
		int[] answers = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM };
		// Each WeChat answer is paired by index with the result code it must produce.
		int[] codes = { PurchaseResult.CODE_SUCCESS, PurchaseResult.CODE_CANCELD, PurchaseResult.CODE_FAILED };
		for (int i = 0; i < answers.length; i++) {
			WXAPIFactory.answer = answers[i];
			String orderId = buy();
			// Building the entry activity from the intent WXAPIFactory stored when it answered
			// hands that answer to the plug-in.
			Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answered).setup();
			PurchaseResult result = (PurchaseResult) next();
			assertEquals(codes[i], result.code);
			assertEquals(orderId, result.orderid);
		}
	}

	@Test
	public void outcomeFromTheOrderStatusOnResume() throws Exception {
		for (boolean paid : new boolean[] { true, false }) {
			// No WeChat answer is delivered here; onResume makes the SDK ask the order server,
			// which reports paid only for ids added to OrderServer.paid.
			String orderId = buy();
			if (paid) {
				OrderServer.paid.add(orderId);
			}
			Ixlavik.onResume(activity);
			// An unpaid order ends as failed, not cancelled.
			assertEquals(paid ? PurchaseResult.CODE_SUCCESS : PurchaseResult.CODE_FAILED, ((PurchaseResult) next()).code);
		}
	}

	@Test
	public void anEmptyOrderAnswerFailsOnce() throws Exception {
		// Port 0 takes any free port, and every path answers 200 with no body (length -1).
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		String base = ServerConfig.baseUrl;
		// Pointing the base URL here makes the order request get the empty answer; the finally
		// block restores the URL and stops the server even if the assertion fails.
		ServerConfig.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		try {
			Ixlavik.purchaseProduct(activity, FISH, "extra1", Ixlavik.PAY_BEFORE_CREATED, purchase);
			assertEquals(PurchaseResult.CODE_FAILED, ((PurchaseResult) next()).code);
		} finally {
			ServerConfig.baseUrl = base;
			empty.stop(0);
		}
		// payFlag is back at 0 after the single failed result.
		assertEquals(0, WechatPayPlugin.payFlag);
	}

	@Test
	public void chargePage() throws Exception {
		WXAPIFactory.request = null;
		// The extra info "extra2" and the server "s9" are reported back when the page creates an
		// order.
		Ixlavik.showChargePage("extra2", "s9", 1, new Ixlavik.ChargeCallback() {
			public void onOrderCreated(String orderid, String productIdentifier, String extraInfo) {
				results.add(orderid);
			}

			public void onChargePageFinished() {
				results.add("finished");
			}
		});
		// Up to 400 rounds of idling then sleeping 25 ms, until the page's dialog appears.
		for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		// no amount is refused, and the page stays
		((EditText) shadowOf(page).getView()).setText("0");
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(page.isShowing());
		((EditText) shadowOf(page).getView()).setText("6");
		// An amount of 6 is accepted: an order is created and reported through onOrderCreated.
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// WeChat pay's order, heard once, is the one that WeChat is asked to pay; its answer ends the page
		asked((String) next());
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answered).setup();
		assertEquals("finished", next());
	}
}
