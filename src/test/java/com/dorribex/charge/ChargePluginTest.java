/*
 * Runs the charge plug-in that a fresh start of the game activity creates through purchases, price
 * and method queries, subscriptions and dialogs, and checks what the game is told. Every answer
 * lands in one shared queue and is read strictly in arrival order through next(). Answers are
 * PluginResults from the callback, PayResults from the pay listener, and "order …" notes from its
 * order step. A listener purchase therefore usually yields an order note first and its payment
 * result second. startApp must run before each test: it waits for the account, switches to SMS
 * paying and initialises pay, leaving the queue empty. reset puts back the static payment answers
 * that single tests change.
 */
package com.dorribex.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cats.talvetro.wxapi.WXPayEntryActivity;
import com.ixlavik.android.Ixlavik;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.s1.e.a.z;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umpay.huafubao.HFSWPay;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.SdkState;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.core.PurchaseCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.OrderServer;
import stubserver.StubServer;

/** The "charge" plug-in's jobs, on the plug-in that the app's start creates and signs in, with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargePluginTest
{
	/**
	 * Product identifiers shared by several tests; FISH is the one whose SMS report carries an
	 * amount of 6.0.
	 */
	private static final String FISH = "com.zaldelix.cats.fish60", VIP = "com.zaldelix.cats.vip";
	/**
	 * A thread-safe queue, because answers may be added from background threads while the test
	 * thread polls.
	 */
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	/**
	 * Each plug-in answer is queued unchanged, so tests can check its status, message and data
	 * later.
	 */
	private final PluginResultCallback callback = new PluginResultCallback()
	{
		public void onHandlePluginResult(PluginResult result)
		{
			results.add(result);
		}
	};
	/**
	 * The order step is queued as text rather than as a PayResult, so tests can tell the two steps
	 * apart: extra "extra1" arrives as "order extra1" ahead of its PayResult.
	 */
	private final PayOrderListener listener = new PayOrderListener()
	{
		public void onPayNotify(PayResult result)
		{
			results.add(result);
		}

		public void onCreateOrder(PayResult result)
		{
			results.add("order " + result.extra);
		}
	};
	private Activity activity;
	private ChargePlugin charge;

	@Before
	public void startApp() throws Exception
	{
		// The server must be up before the activity starts, because that start signs in.
		// PluginManager.reset drops plug-ins from an earlier test, so getPlugin returns the one
		// this start creates.
		StubServer.start();
		PluginManager.reset();
		// HFSWPay answers failure unless a test sets PAY_OK.
		HFSWPay.result = HFSWPay.PAY_FAIL;
		activity = Robolectric.buildActivity(CATSActivity.class).setup().get();
		// The test takes the plug-in from the manager rather than building its own, so it acts on
		// the instance the activity's start wired up.
		charge = (ChargePlugin) PluginManager.getInstance(null).getPlugin("charge");
		// the guest login of the start hands the account over
		until(() -> IxlavikCache.get().get("user_id") != null);
		// an SMS build: MM (37) is the first way to pay once the SDK is started again
		IxlavikCache.get().put("pay_type", "sms");
		// This OK answer is taken off the queue here, so every test begins with an empty queue.
		charge.initDskyPay(activity, null, null, callback);
		assertEquals(PluginResult.ResultCode.OK, result().getStatus());
	}

	@After
	public void reset() throws Exception
	{
		SdkState.end();
		// Tests change these statics; they go back to an unpaid SMS code, a failing WeChat answer
		// and no recorded WeChat request.
		Purchase.code = "BILL_NOT_PAID";
		WXAPIFactory.answer = BaseResp.ErrCode.ERR_COMM;
		WXAPIFactory.request = null;
	}

	private void until(BooleanSupplier condition) throws InterruptedException
	{
		// Each round advances the main looper 25 ms and sleeps 25 ms. So 600 rounds allow 15 s of
		// looper time, covering background work that posts back to the main thread.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		// The condition is checked once more, so one that turns true in the last round still
		// passes. A timeout surfaces as an assertion failure rather than a hang.
		assertTrue(condition.getAsBoolean());
	}

	private Object next() throws InterruptedException
	{
		until(() -> !results.isEmpty());
		// poll cannot return null here, since only this thread takes items out after the wait.
		return results.poll();
	}

	private PluginResult result() throws InterruptedException
	{
		// If the next item is a PayResult or an order note, the cast throws, which exposes an
		// answer arriving out of the expected order.
		return (PluginResult) next();
	}

	@Test
	public void accountAndLifecycle() throws Exception
	{
		// The account handed over by the start's guest login must be the same user in both
		// SdkConfig and IxlavikCache.
		assertEquals(SdkConfig.getInstance().get("Userid"), IxlavikCache.get().get("user_id"));
		assertNotNull(SdkConfig.getInstance().get("access_token"));

		// Lifecycle and activity calls are made with a second activity. Afterwards the cache's
		// current activity must be that one, not the game's.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		charge.onResume(other);
		charge.onPause(other);
		charge.setCurrentActivity(other);
		charge.getPredictPayment(callback);
		// The predicted method is "37", matching the SMS setup done in startApp.
		assertEquals("37", new org.json.JSONObject(result().getMessage()).getString("method_id"));
		assertSame(other, IxlavikCache.get().getCurrentActivity());
		charge.setCharegeOnce(true);
		assertTrue(charge.getCharegeOnce());
	}

	@Test
	public void smsPurchaseTellsTheGameAndReportsThePayment() throws Exception
	{
		// smsReports is static and keeps growing across tests, so the count taken first marks the
		// index of this purchase's report.
		int reports = OrderServer.smsReports.size();
		Purchase.code = PurchaseCode.BILL_ORDER_OK;
		charge.purchaseProduct(activity, FISH, "extra1", listener);
		assertEquals("order extra1", next());
		PayResult paid = (PayResult) next();
		assertEquals(0, paid.status);
		assertNotNull(paid.orderId);
		// The report reaches the server asynchronously, so it is waited for rather than read at
		// once.
		until(() -> OrderServer.smsReports.size() > reports);
		assertEquals("37", OrderServer.smsReports.get(reports).get("payType"));
		assertEquals("6.0", OrderServer.smsReports.get(reports).get("amount"));

		// The pay code picks the status: BILL_CANCEL_FAIL gives -2 and an unpaid code gives -1.
		// The next() before each check discards that purchase's order note.
		Purchase.code = PurchaseCode.BILL_CANCEL_FAIL;
		charge.purchaseProduct(activity, FISH, listener);
		next();
		assertEquals(-2, ((PayResult) next()).status);
		Purchase.code = "BILL_NOT_PAID";
		charge.purchaseProduct(activity, FISH, listener);
		next();
		assertEquals(-1, ((PayResult) next()).status);
		// Without a token the purchase fails with status 2000 and no order note comes before it,
		// so a single next() reads it.
		SdkConfig.getInstance().put("access_token", null);
		charge.purchaseProduct(activity, FISH, listener);
		assertEquals(2000, ((PayResult) next()).status);
	}

	/** Buys fish300 by WeChat pay from the charge plug-in; the order that WeChat is asked to pay. */
	private String buyWithWechat(String extra) throws Exception
	{
		// Installing a package named com.tencent.mm makes WeChat appear installed, which lets the
		// third-party purchase reach WeChat.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		charge.purchaseProductWithThirdPay(activity, "com.zaldelix.cats.fish300", extra, listener);
		assertEquals("order " + extra, next());
		until(() -> WXAPIFactory.request != null);
		// The first two characters of the prepay id are dropped. The rest is what the test later
		// matches against the PayResult's orderId.
		return ((PayReq) WXAPIFactory.request).prepayId.substring(2);
	}

	@Test
	public void eachPlugInHearsTheGamesPauseAndResumeOnce() throws Exception
	{
		// WeChat doesn't answer; the payment's status is asked for once the game is back
		OrderServer.paid.add(buyWithWechat("extra8"));
		// Logs are cleared so only the onResume entries from this pause and resume are counted.
		ShadowLog.clear();
		Whale.onPause(activity);
		Whale.onResume(activity);
		assertEquals(0, ((PayResult) next()).status);
		// Draining twice around 2 s of looper time gives any repeated resume handling room to
		// queue a second answer. The empty queue and a single "onResume" log then show that each
		// plug-in heard the resume once.
		SdkState.drain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SdkState.drain();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		assertEquals(1, ShadowLog.getLogsForTag("SmsMmPlugin").stream().filter(log -> log.msg.equals("onResume")).count());
	}

	private static int creates()
	{
		// Counts create requests across all recorded requests; comparing counts before and after
		// proves exactly one new order.
		return (int) StubServer.requests.stream().filter(request -> request.contains("payments/create")).count();
	}

	@Test
	public void thirdPartyPayAndPayByMethod() throws Exception
	{
		// FISH offers no third-party method, so the failure arrives directly, with no order note
		// before it.
		charge.purchaseProductWithThirdPay(activity, FISH, "extra2", listener);
		assertEquals("no payment method", ((PayResult) next()).message);
		// WeChat pay makes its own order, one per purchase, and asks WeChat to pay it
		int orders = creates();
		WXAPIFactory.answer = BaseResp.ErrCode.ERR_OK;
		String orderId = buyWithWechat("extra7");
		// Starting WXPayEntryActivity with the answer WXAPIFactory recorded delivers WeChat's
		// ERR_OK back, which produces the PayResult for that order.
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answered).setup();
		assertEquals(orderId, ((PayResult) next()).orderId);
		assertEquals(orders + 1, creates());
		HFSWPay.result = HFSWPay.PAY_OK;
		// Method 36 with HFSWPay set to PAY_OK pays; the first next() discards the order note.
		charge.dskyPay(activity, FISH, 36, 1f, listener);
		next();
		assertEquals(0, ((PayResult) next()).status);
		charge.dskyPay(activity, FISH, 36, "extra3", listener);
		assertEquals("order extra3", next());
		assertEquals(0, ((PayResult) next()).status);
	}

	@Test
	public void purchasesWithACallbackAndOnlineOrders() throws Exception
	{
		HFSWPay.result = HFSWPay.PAY_OK;
		Purchase.code = PurchaseCode.BILL_ORDER_OK;
		// With a callback instead of a listener, each purchase answers with a single PluginResult.
		charge.purchaseProduct(activity, FISH, callback);
		assertEquals(PluginResult.ResultCode.OK, result().getStatus());
		charge.purchaseProduct(activity, FISH, 36, 1f, callback);
		assertEquals(PluginResult.ResultCode.OK, result().getStatus());

		// This purchase answers twice. First comes the order data, with extra_info and
		// product_identifier, then an ERROR result.
		charge.purchaseProduct(FISH, 6f, "6 fish", "Fish", "extra4", callback);
		z order = (z) result().getData();
		assertEquals("extra4", order.get("extra_info").asString());
		assertEquals(FISH, order.get("product_identifier").asString());
		assertEquals(PluginResult.ResultCode.ERROR, result().getStatus());
		// the charge page, cancelled, has finished
		charge.showChargeView(6f, "Fish", "extra5", "s9", callback);
		// The dialog opens after background work, so the test waits until it is showing. Pressing
		// its negative button then finishes the page with ERROR.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Fish", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(PluginResult.ResultCode.ERROR, result().getStatus());

		// createOrder answers with a Map whose extra_info is the extra passed in.
		charge.createOrder(activity, 36, "com.zaldelix.cats.fish300", "extra6", null, "s9", 30f, callback);
		assertEquals("extra6", ((Map<?, ?>) result().getData()).get("extra_info"));
	}

	@Test
	public void subscriptionsAgreementsAndRedeem() throws Exception
	{
		HFSWPay.result = HFSWPay.PAY_OK;
		// Subscribing answers OK. The close answer is discarded, and the query afterwards reports
		// the product as not subscribed.
		charge.subscription(activity, VIP, Ixlavik.SUBSCRIPTION_AUTO, callback);
		assertEquals(PluginResult.ResultCode.OK, result().getStatus());
		charge.subscriptionclose(activity, VIP, Ixlavik.SUBSCRIPTION_AUTO, callback);
		next();
		charge.subscriptionquery(activity, VIP, Ixlavik.SUBSCRIPTION_AUTO, callback);
		assertEquals("not subscribed", ((Map<?, ?>) result().getData()).get("errorMsg"));

		// Method 79 is one with no agreement and, in the next test, not available.
		charge.thirdpayAgreementQuery(79, callback);
		assertTrue(result().getMessage().contains("no agreement"));
		// The redeem code comes back as the message of an ERROR result.
		charge.getRedeemResult(activity, "42", callback);
		PluginResult redeem = result();
		assertEquals(PluginResult.ResultCode.ERROR, redeem.getStatus());
		assertEquals("42", redeem.getMessage());
	}

	@Test
	public void queriesAndTheChinaMobileExit() throws Exception
	{
		// The price arrives as Float data, 30f for fish300.
		charge.getPrice("com.zaldelix.cats.fish300", callback);
		assertEquals(30f, result().getData());
		charge.isSupportSms(VIP, callback);
		assertEquals(PluginResult.ResultCode.OK, result().getStatus());
		charge.isAvailablePayment(activity, 79, callback);
		assertEquals("payment 79 not available", result().getMessage());
		// FISH comes with a bell product given alongside it.
		assertTrue(charge.getGivensForProduct(FISH).contains("com.zaldelix.cats.bell"));
		assertTrue(charge.hasPaymentMethod(FISH) && charge.isSmsUser(FISH));

		// Choosing the negative button of the exit dialog answers CANCEL.
		charge.showCmExit(activity, callback);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(PluginResult.ResultCode.CANCEL, result().getStatus());
	}
}
