/*
 * Tests the Ixlavik static API on top of a started app. startApp builds CATSActivity, drains
 * SdkState, resets Ixlavik's static flag and callback, marks the build as SMS in IxlavikCache, and
 * waits until initialize reports completion. SDK callbacks put strings, result objects or errors
 * into one blocking queue. next() takes them in order while running the main looper, so every call
 * is followed by one next() per result it produces. Tests that need an account call signIn first,
 * which gets a guest token and hands it to Ixlavik.setAccountInfo.
 */
package com.ixlavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dorribex.order.OrderPlugin;
import com.ixlavik.lib.internal.IxlavikCache;
import com.s1.lib.internal.AuthHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenTask;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.secneo.mmb.Helper;
import com.umpay.huafubao.HFSWPay;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.SdkState;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The Ixlavik API's jobs, with the SMS plug-ins and the payment frame that the app's start creates. */
@RunWith(RobolectricTestRunner.class)
public class IxlavikTest {
    /**
     * A blocking queue lets the test thread poll while callbacks arrive from elsewhere; results
     * must be consumed in the order produced, or a later assertion reads an earlier result.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private Activity activity;

    /** Each result as "name:value", or the object itself. */
    private final Ixlavik.OrderCreatedCallback purchase = new Ixlavik.OrderCreatedCallback() {
        public void onPurchaseSucceeded(String orderid) {
            results.add("succeeded:" + orderid);
        }

        public void onPurchaseFailed(String orderid, String error) {
            results.add("failed:" + error);
        }

        // Result objects are queued as they are, and tests cast them to the type they expect, so a
        // result read out of order shows up as a ClassCastException.
        public void onPurchaseCompleted(PurchaseResult info) {
            results.add(info);
        }

        public void onOrderCreated(OrderCreatedResult info) {
            results.add(info);
        }
    };
    /**
     * Answers are queued with a "success:" or "fail:" prefix; the queries test strips the prefix
     * and parses the rest as JSON.
     */
    private final Ixlavik.PaymentListener payment = new Ixlavik.PaymentListener() {
        public void onSuccess(String buf) {
            results.add("success:" + buf);
        }

        public void onFail(String buf) {
            results.add("fail:" + buf);
        }
    };

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        PluginManager.reset();
        activity = Robolectric.buildActivity(CATSActivity.class).setup().get();
        SdkState.drain();
        // Both are static, so each test resets them; otherwise initialize would see the previous
        // test's flag and callback.
        Ixlavik.sHasInitializingDone = false;
        Ixlavik.mOrderCreatedCallback = null;
        // Carrier pay fails unless a test says otherwise, as the subscription test does.
        HFSWPay.result = HFSWPay.PAY_FAIL;
        // An SMS build: MM's SDK starts when the SDK's init is done.
        IxlavikCache.get().put("pay_type", "sms");
        Ixlavik.initialize(activity, new IxlavikSettings("key", "secret", "1001"), new Ixlavik.IxlavikInterface() {
            public void onSdkInitializeCompleted() {
                results.add("initialized");
            }
        });
        // Nothing runs until initialize has finished; if the callback never comes, setUp ends with
        // "no result" after about 15 seconds.
        assertEquals("initialized", next());
    }

    /** Signs in as a guest, as the login plug-in does, and hands the account to the SDK. */
    private void signIn() throws Exception {
        // The same token task the login plug-in uses; its callback both stores the account in the
        // SDK and queues the token, so signIn can wait for it.
        TokenTask task = AuthHelper.createTokenTask(RuntimeEnvironment.getApplication(), 4);
        task.setCallback(new TokenTask.Callback() {
            public void onTokenReceived(String token, String secret) {
                Ixlavik.setAccountInfo(activity, new IxlavikAccount(token, secret, "u1", "g1"));
                results.add(token);
            }

            public void onTokenError(ServerError error) {
                results.add(error);
            }
        });
        task.start();
        // Waiting here makes sign-in complete before signIn returns, and the cached access_token
        // must equal the token received, which shows setAccountInfo stored it.
        assertEquals(next(), IxlavikCache.get().get("access_token"));
    }

    /** The next result, letting the UI thread run meanwhile. */
    private Object next() throws InterruptedException {
        // Each of up to 600 rounds runs pending main-thread work, then waits up to 25 ms on the
        // queue, about 15 seconds in all before failing.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(25, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result");
    }

    private AlertDialog dialog() throws InterruptedException {
        // Returns as soon as any alert dialog exists, so a test that waits for a second dialog
        // must reset ShadowAlertDialog first, as exitDialogs does.
        for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void end() throws Exception {
        SdkState.end();
    }

    @Test
    public void initAccountAndLifecycle() throws Exception {
        assertTrue(Ixlavik.isSdkInitCompleted());
        // initialize records the app's package name in the cache under a_meta's "pk".
        assertEquals(activity.getPackageName(), ((Map) IxlavikCache.get().get("a_meta")).get("pk"));
        signIn();
        assertEquals("u1", IxlavikCache.get().get("user_id"));
        // is_token_ready is true only once setAccountInfo has run.
        assertEquals(true, IxlavikCache.get().get("is_token_ready"));

        // A second activity, so that the check below can tell whether onResume recorded it as
        // current.
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        Ixlavik.onResume(resumed);
        Ixlavik.onPause(resumed);
        // A query whose answer is awaited after onResume and onPause, so work they posted has run
        // before the current activity is read.
        Ixlavik.getPredictPayment(payment);
        next();
        // onPause does not clear the current activity: the activity last resumed is still held.
        assertSame(resumed, IxlavikCache.get().getCurrentActivity());

        Ixlavik.onApplicationCreate(RuntimeEnvironment.getApplication());
        // onApplicationCreate passes the application on to Helper, which records it in installed.
        assertSame(RuntimeEnvironment.getApplication(), Helper.installed);
    }

    @Test
    public void casualPurchaseCreatesTheOrderThenPaysByMmSms() throws Exception {
        signIn();
        // PAY_AFTER_CREATED reports the created order first and the payment result second, hence
        // the two next() calls in that order.
        Ixlavik.purchaseProduct(activity, "com.zaldelix.cats.fish60", "extra1", Ixlavik.PAY_AFTER_CREATED, purchase);
        Ixlavik.OrderCreatedCallback.OrderCreatedResult created = (Ixlavik.OrderCreatedCallback.OrderCreatedResult) next();
        assertEquals("extra1", created.extra);
        // Method 37 matches the method_id that getPredictPayment reports in the queries test.
        assertEquals(37, created.methodId);
        Ixlavik.PurchaseCallback2.PurchaseResult result = (Ixlavik.PurchaseCallback2.PurchaseResult) next();
        // The payment ends as failed, yet it still names the created order and the SMS method
        // type.
        assertEquals(Ixlavik.PurchaseCallback2.PurchaseResult.CODE_FAILED, result.code);
        assertEquals(created.orderid, result.orderid);
        assertEquals(Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_SMS_PAY, result.methodType);
        // The pay code handed to the MM purchase SDK is read back from its instance.
        assertEquals("30000800100101", Purchase.getInstance().payCode);
        assertTrue(StubServer.requests.toString().contains("POST /s1/payments/create"));

        Ixlavik.purchaseProduct(activity, "com.zaldelix.cats.none", 2, purchase);
        // An unknown identifier ends in a result whose message is "product no found".
        assertEquals("product no found", ((Ixlavik.PurchaseCallback2.PurchaseResult) next()).message);
    }

    @Test
    public void thirdPartyPurchaseFindsNoThirdPartyMethod() throws Exception {
        // Runs without signing in; the only answer is the failure "no payment method".
        Ixlavik.purchaseProductWithThirdPay(activity, "com.zaldelix.cats.fish60", new Ixlavik.PurchaseCallback() {
            public void onPurchaseSucceeded(String orderid) {
                results.add(orderid);
            }

            public void onPurchaseFailed(String orderid, String error) {
                results.add(error);
            }
        });
        assertEquals("no payment method", next());
    }

    @Test
    public void onlineChargeAndCreateOrderMakeOnlineOrders() throws Exception {
        signIn();
        // Method 36, price 6 and name "Fish" are given without an identifier; the identifier
        // reported back is not among the arguments, and extra2 passes through.
        Ixlavik.purchaseProduct(36, 6f, "Fish", "extra2", "s9", new Ixlavik.ChargeCallback() {
            public void onOrderCreated(String orderid, String productIdentifier, String extraInfo) {
                results.add(productIdentifier + " " + extraInfo);
            }

            public void onChargePageFinished() {
                results.add("finished");
            }
        });
        assertEquals("com.talvetro.online.charge.product.1409536810446 extra2", next());
        // onChargePageFinished comes after the order report.
        assertEquals("finished", next());

        // The created map holds the pay parameters under "mapkey"; their order.id must equal the
        // order id reported, and extraInfo and serverId pass through unchanged.
        Ixlavik.createOrder(activity, 36, "com.zaldelix.cats.fish300", "extra3", null, "s9", 30f, new Ixlavik.OrderCallback() {
            public void onOrderCreated(Map<String, Object> result) {
                results.add(result);
            }

            public void onFailed(String error) {
                results.add(error);
            }
        });
        Map<String, Object> order = (Map<String, Object>) next();
        Map<String, Object> payParams = (Map<String, Object>) order.get("mapkey");
        assertEquals(order.get(CreatedOrderInfo.CreatedOrderKey.KEY_ORDER_ID), payParams.get("order.id"));
        assertEquals("extra3", payParams.get("extraInfo"));
        assertEquals("s9", payParams.get("serverId"));
    }

    @Test
    public void subscriptionIsHeldUntilClosed() throws Exception {
        signIn();
        // Carrier pay succeeds for this test only; startApp sets it back to PAY_FAIL.
        HFSWPay.result = HFSWPay.PAY_OK;
        Ixlavik.subscription(activity, "com.zaldelix.cats.vip", Ixlavik.SUBSCRIPTION_AUTO, purchase);
        assertEquals(Ixlavik.PurchaseCallback2.PurchaseResult.CODE_SUCCESS, ((Ixlavik.PurchaseCallback2.PurchaseResult) next()).code);
        // A successful auto subscription marks the product as purchased.
        assertTrue(Ixlavik.isProductPurchased("com.zaldelix.cats.vip"));
        Ixlavik.subscriptionclose(activity, "com.zaldelix.cats.vip", Ixlavik.SUBSCRIPTION_AUTO, purchase);
        // The close result is consumed so that the query's answer is the next one read.
        next();
        Ixlavik.subscriptionquery(activity, "com.zaldelix.cats.vip", Ixlavik.SUBSCRIPTION_AUTO, purchase);
        assertEquals("not subscribed", ((Ixlavik.PurchaseCallback2.PurchaseResult) next()).message);
    }

    @Test
    public void queries() throws Exception {
        // Called without signing in; the success string carries JSON whose method_id is "37" for
        // this SMS build.
        Ixlavik.getPredictPayment(null, payment);
        assertEquals("37", new JSONObject(((String) next()).substring("success:".length())).getString("method_id"));
        Ixlavik.isSupportSms("com.zaldelix.cats.vip", payment);
        assertTrue(((String) next()).startsWith("success:"));
        // Method 79 is reported as not available here, and its agreement query finds none.
        Ixlavik.isAvailablePayment(activity, 79, payment);
        assertEquals("fail:payment 79 not available", next());
        Ixlavik.thirdPayAgreementQuery(79, payment);
        assertTrue(((String) next()).contains("no agreement"));
        Ixlavik.getProductInfoByIdentifier("com.zaldelix.cats.fish300", new Ixlavik.ProductListener() {
            public void onGetProductInfoSuccessed(Ixlavik.Product product) {
                results.add(product.price);
            }

            public void onGetProductInfoFail(String error) {
                results.add(error);
            }
        });
        // The listener boxes the price as a Float, so it is compared with 30f and not with 30.
        assertEquals(30f, next());
        // fish60's givens include bell, and the list call answers with JSON keyed by product
        // identifier.
        assertTrue(Ixlavik.getGivensForProduct("com.zaldelix.cats.fish60").contains("com.zaldelix.cats.bell"));
        Ixlavik.getGivensListForProduct(new Ixlavik.IxlavikCallBack() {
            public void onSucceeded(String response) {
                results.add(response);
            }

            public void onFailed(String response) {
                results.add(response);
            }
        });
        assertTrue(new JSONObject((String) next()).has("com.zaldelix.cats.fish60"));
        assertTrue(Ixlavik.hasPaymentMethod("com.zaldelix.cats.fish60"));
        assertTrue(Ixlavik.isSmsUser("com.zaldelix.cats.fish60"));
        assertFalse(Ixlavik.isProductPurchased("com.zaldelix.cats.fish300"));
        assertTrue(Ixlavik.isSoundEnabled());
        assertEquals(Ixlavik.SOUND_STATUS_LAST_SET, Ixlavik.getSoundStatus());
        assertFalse(Ixlavik.isOperaterVersion());
    }

    @Test
    public void redeemCodeIsAPaidOrder() throws Exception {
        signIn();
        // Only the method, product and price are given; the string arguments after the product are
        // null.
        Ixlavik.createOrder(activity, 36, "com.zaldelix.cats.fish60", null, null, null, 6f, new Ixlavik.OrderCallback() {
            public void onOrderCreated(Map<String, Object> result) {
                results.add(result.get(CreatedOrderInfo.CreatedOrderKey.KEY_ORDER_ID));
            }

            public void onFailed(String error) {
                results.add(error);
            }
        });
        String orderId = (String) next();
        ((OrderPlugin) PluginManager.getInstance(null).getPlugin("order")).loopingUpdateState(orderId, new PluginResultCallback() {
            public void onHandlePluginResult(PluginResult result) {
                results.add(result.getStatus());
            }
        });
        assertEquals(PluginResult.ResultCode.OK, next());
        Ixlavik.RedeemListener redeem = new Ixlavik.RedeemListener() {
            public void onRedeemSucceed(String code) {
                results.add("redeemed " + code);
            }

            public void onRedeemFail(String code) {
                results.add("not redeemed " + code);
            }
        };
        Ixlavik.showRedeemView(activity, redeem);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(orderId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("redeemed " + orderId, next());
        // A code that is not a paid order ends in onRedeemFail with that code.
        Ixlavik.getRedeemResult(activity, "42", redeem);
        assertEquals("not redeemed 42", next());
    }

    @Test
    public void exitDialogs() throws Exception {
        Ixlavik.ExitCallback exit = new Ixlavik.ExitCallback() {
            public void onExitConfirmed() {
                results.add("confirmed");
            }

            public void onExitCanceled() {
                results.add("canceled");
            }
        };
        Ixlavik.showExit(activity, exit);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("confirmed", next());
        // Clears the first dialog so dialog() waits for the second instead of returning the old
        // one.
        ShadowAlertDialog.reset();
        Ixlavik.showCmExit(activity, exit);
        // showCmExit's negative button cancels, just as showExit's positive button confirms.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("canceled", next());
    }
}
