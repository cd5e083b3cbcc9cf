/*
 * Static entry point for a payment SDK that runs nearly every request as a task on one background
 * thread, in the order the tasks were posted. initialize creates that thread and its Handler,
 * sApiHandler, then posts InitTask first. sMainHandler carries results back to the UI thread. Most
 * methods call checkInit, which only proves initialize was called; the synchronous query methods
 * also check sHasInitializingDone and return fixed defaults until it is set. Plugins are looked up
 * by name ("payment", "standard") from PluginManager, optional helpers are reached by reflection,
 * and shared values live in IxlavikCache.
 */
package com.ixlavik.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.ixlavik.android.frame.PaymentPlugin;
import com.dorribex.order.Item;
import com.dorribex.order.PaymentManager;
import com.ixlavik.android.frame.OrderManager;
import com.ixlavik.android.frame.ui.IxlavikActivity;
import com.ixlavik.lib.db.DatabaseNames;
import com.ixlavik.lib.bean.PaymentMethod;
import com.ixlavik.lib.config.AppConfig;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.internal.BaseBean;
import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.ixlavik.lib.plugin.interfaces.OnAppInitListener;
import com.ixlavik.lib.plugin.interfaces.PaymentFrameworkInterface;
import com.ixlavik.lib.plugin.interfaces.Plugin;
import com.ixlavik.lib.plugin.interfaces.StandardInterface;
import com.ixlavik.lib.statistics.Count;
import com.ixlavik.lib.utils.LogUtil;
import com.ixlavik.lib.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class Ixlavik {
    private static final String TAG = "Ixlavik";

    /**
     * Shared by every purchase call: each purchaseProduct variant overwrites it when its listener
     * also implements OrderCreatedCallback. A later call with a plain PurchaseCallback leaves the
     * previous value in place.
     */
    public static OrderCreatedCallback mOrderCreatedCallback;

    /**
     * Created lazily by initialize and never replaced, so every task posted here runs one at a
     * time on a single background thread, in posting order. A null value means initialize has not
     * been called.
     */
    protected static Handler sApiHandler;
    protected static final Handler sMainHandler;
    /**
     * InitTask sets this flag once init is done. The query methods below return fixed defaults while it
     * is false instead of touching the plugins.
     */
    protected static boolean sHasInitializingDone = false;

    public static final String KEY_HAS_PAY_METHOD = "has_pay_method";

    static {
        // Runs once, when the class is first used, so AppConfig is ready before any other member
        // of Ixlavik runs.
        AppConfig.init();

        // Bound to the main looper, so runnables posted here run on the UI thread whatever thread
        // posts them.
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only proves that initialize created the handler, not that InitTask has finished. A task
     * posted after this check still runs after InitTask, because the queue keeps posting order.
     */
    protected static void checkInit() {
        if (sApiHandler == null) {
            throw new IllegalStateException("please invoke ixlavik.initialize() first");
        }
    }

    public static abstract class IxlavikCallBack {
        public abstract void onSucceeded(String response);
        public abstract void onFailed(String response);
    }

    public static abstract class IxlavikInterface {
        public void onSdkInitializeCompleted() {
        }
    }

    public static interface PaymentListener {
        void onSuccess(String buf);
        void onFail(String buf);
    }

    public static interface ChargeCallback {
        void onOrderCreated(String orderid, String productIdentifier, String extraInfo);

        void onChargePageFinished();
    }


    public static interface PurchaseCallback {
        void onPurchaseSucceeded(String orderid);

        void onPurchaseFailed(String orderid, String error);
    }

    public static interface PurchaseCallback2 extends PurchaseCallback {
        /**
         * Result handed to onPurchaseCompleted: methodType is one of the METHOD_TYPE_ values, code
         * one of the CODE_ values, and methodId is METHOD_ID_INVALID (-1) when no method applies.
         */
        public static class PurchaseResult {
            public static final int METHOD_ID_INVALID = -1;
            public static final int METHOD_TYPE_THIRD_PARTY_PAY = 1;
            public static final int METHOD_TYPE_SMS_PAY = 2;
            public static final int CODE_SUCCESS = 1;
            public static final int CODE_FAILED = 2;
            public static final int CODE_CANCELD = 3;

            public String orderid;
            public String identifier;
            public int methodId;
            public int methodType;
            public int code;
            public String message;
        }

        void onPurchaseCompleted(PurchaseResult info);
    }

    public static interface OrderCreatedCallback extends PurchaseCallback2 {
        /**
         * Payload for onOrderCreated; orderCreatedTime is a long, so it can hold a millisecond
         * timestamp.
         */
        public static class OrderCreatedResult {
            public String identifier;
            public String orderid;
            public String extra;
            public int methodId;
            public long orderCreatedTime;
        }

        void onOrderCreated(OrderCreatedResult info);


    }

    public static interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    public static interface RedeemListener {
        void onRedeemSucceed(String code);

        void onRedeemFail(String code);
    }

    public static interface OrderCallback {
        void onOrderCreated(Map<String, Object> result);

        void onFailed(String error);
    }

    public static interface ProductListener {
        void onGetProductInfoSuccessed(Product product);

        void onGetProductInfoFail(String error);
    }

    public class Product extends BaseBean {
        public static final int TYPE_LEISURE_ACTIVATION = 0;
        public static final int TYPE_LEISURE_CONSUMABLE = 1;
        public static final int TYPE_LEISURE_SUBSCRIBE = 2;
        public static final int TYPE_ONLINE_CHARGE = 3;

        public String id;
        public String identifier;
        public String name;
        public String description;
        public String icon;
        public int type;
        public float price;

        @Override
        public String toString() {
            // Fields are separated by "\n\r", so each value is printed on its own line.
            return "Product id = " + id + "\n\r identifier = " + identifier + "\n\r name = " + name
                    + "\n\r description = " + description + "\n\r icon = " + icon + "\n\r type = " + type
                    + "\n\r price = " + price;
        }
    }

    // for soundStatus
    public static final int SOUND_STATUS_ON = 1;
    public static final int SOUND_STATUS_OFF = 2;
    public static final int SOUND_STATUS_LAST_SET = 3;

    // for subscription_ui_type
    public static final int SUBSCRIPTION_ALIPAY = 1;
    public static final int SUBSCRIPTION_WECHAT = 2;
    public static final int SUBSCRIPTION_AUTO = 3;

    public static final int PAY_BEFORE_CREATED = 1;
    public static final int PAY_AFTER_CREATED = 2;

    /**
     * The first call starts the "pay_api_call_thread" at background priority. Later calls reuse
     * that thread and post one more InitTask behind any pending tasks. initPlugin then runs right
     * away on the caller's thread, so it does not wait for InitTask to finish.
     */
    public static void initialize(Activity context, IxlavikSettings settings,
            IxlavikInterface listener) {
        if (sApiHandler == null) {
            HandlerThread handlerThread = new HandlerThread(
                    "pay_api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            sApiHandler = new Handler(handlerThread.getLooper());
        }

        sApiHandler.post(new InitTask(context, settings, listener));
        initPlugin(context);


    }

    /**
     * Initializes the optional plugin API through reflection.
     */
    public static void initPlugin(Activity context) {

        // If the plugin class or its static initialize(Activity) method is absent, the exception
        // is logged and initialization goes on without it.
        try{
            Class<?> demoPluginApi = Class
                    .forName("com.ids.plugin.API.PluginAPI");
            Method method = demoPluginApi.getDeclaredMethod("initialize",
                    Activity.class);
            method.invoke(null, context);
            LogUtil.i("plugin" ,"init plugin");
        }catch (Exception e){
            LogUtil.ew(TAG,e);
        }


    }

    public static void setCurrenyIdsActivity(Activity activity) {


        // Same reflective lookup as initPlugin, here calling the plugin's static
        // setCurrenyActivity. Any failure is only printed.
        try{
            Class<?> demoPluginApi = Class
                    .forName("com.ids.plugin.API.PluginAPI");
            Method method = demoPluginApi.getDeclaredMethod("setCurrenyActivity",
                    Activity.class);
            method.invoke(null, activity);

            LogUtil.i("va" ,"setCurrenyActivity");
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * The cache writes and commit run synchronously on the caller's thread, before the posted
     * runnable. The values are already stored when this method returns.
     */
    public static void setAccountInfo(final Activity context, final IxlavikAccount accountInfo) {
        if (sApiHandler == null) {
            throw new IllegalStateException(
                    "please invoke ixlavik.initialize() first");
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
            }

        };
        LogUtil.i(TAG,
                "setAccountInfo in thread" + Thread.currentThread().getName());
        IxlavikCache cache = IxlavikCache.get(context);
        LogUtil.i(TAG, "setAccountInfo in get cache");
        cache.put("access_token", accountInfo.accessToken);
        LogUtil.i(TAG, "setAccountInfo in put token");
        cache.put("token_secret", accountInfo.accessTokenSecret);
        LogUtil.i(TAG, "setAccountInfo in put secret");
        cache.put("user_id", accountInfo.userId);
        LogUtil.i(TAG, "setAccountInfo in put user_id");
        cache.put("game_id", accountInfo.gameId);
        LogUtil.i(TAG, "setAccountInfo in put game_id");
        // Stored after the four credential values and before commit, so it is saved in the same
        // commit as them.
        cache.put("is_token_ready", true);
        LogUtil.i(TAG, "setAccountInfo in put _token_ready");
        cache.commit();
        LogUtil.i(TAG, "setAccountInfo in commit");
        sApiHandler.post(runnable);
    }

    public static void registerPaymentPlugin(Context mContext,
            Class<? extends DynamicPaymentPlugin> pluginClass, PaymentMethod method) {
        // The plugin is registered on the API thread, so it only takes part in requests posted
        // after this call.
        checkInit();

        sApiHandler.post(new RegisterPaymentPluginTask(mContext, pluginClass, method));
    }

    /**
     * Copies the old database file to the new database name when only the old one exists.
     */
    static void initDatabase2NewVersion(Context context) {
        // The old database file name is assembled one character at a time. The new name comes from
        // DatabaseNames.
        String dbName = new StringBuilder().append("s").append("k")
                .append("y").append("n").append("e")
                .append("t").append("V").append("2").toString();
        String dataName = DatabaseNames.getNewDatabaseName();

        File oldDatabase = new File("//data/data//" + context.getPackageName()
                + File.separator + "databases" + File.separator
                + dbName);
        File newDatabase = new File("//data/data//" + context.getPackageName()
                + File.separator + "databases" + File.separator
                + dataName);
        // Copies only when the old file exists and the new one does not, so repeated calls never
        // overwrite a database already in use under the new name. The copy goes through a
        // 1024-byte buffer, so a 3000-byte file takes reads of 1024, 1024 and 952 bytes before
        // read returns -1.
        if (oldDatabase.exists() && !newDatabase.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(oldDatabase);
                outputStream = new FileOutputStream(newDatabase);

                byte[] buffer = new byte[1024];
                int length;
                while (-1 != (length = inputStream.read(buffer))) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed separately, so a failure closing the input stream still
                // lets the output stream be closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Refreshes the package metadata in the cache first. It then posts each OnAppInitListener
     * plugin's onInitReady to the main thread, so listeners run on the UI thread in the order
     * getPlugins returns them.
     */
    static void processOnAppInitListener(final Activity context) {
        initRequestApkMeta(context);
        PluginManager pm = PluginManager.getInstance(null);
        for (Plugin plugin : pm.getPlugins(OnAppInitListener.class)) {
            // Guards the cast in case getPlugins returns a plugin that does not implement the
            // interface.
            if (plugin instanceof OnAppInitListener) {
                final OnAppInitListener listener = (OnAppInitListener) plugin;
                sMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onInitReady(context);
                    }

                });
            }
        }
    }

    /**
     * Same precondition as checkInit, written inline. The flag is applied on the API thread, so it
     * affects only tasks posted after this call.
     */
    public static void setCharegeOnce(boolean ischarege){
        if (sApiHandler == null) {
            throw new IllegalStateException(
                    "please invoke ixlavik.initialize() first");
        }
        sApiHandler.post(new SetChargeOnceTask(ischarege));
    }


    /**
     * Merges into the map cached under "a_meta" rather than replacing it. The four keys pk, gv, sv
     * and ic are overwritten, and any other keys stored earlier are kept. For example, an old {pk:
     * a, x: 1} becomes {pk: current package, gv, sv, ic, x: 1}.
     */
    private static void initRequestApkMeta(Activity context) {
        Map<String, Object> apkMeta = new HashMap<String, Object>();
        apkMeta.put("pk", context.getPackageName());
        apkMeta.put("gv", AppUtils.getGameVersion(context));
        apkMeta.put("sv", IxlavikCache.get().getSdkVersion());
        apkMeta.put("ic", IxlavikCache.get().getChannelId());
        // Unchecked cast: the cache is assumed to hold a Map<String, Object> under "a_meta", or
        // nothing, in which case a fresh map is created.
        Map<String, Object> oldApkMeta = (Map<String, Object>) IxlavikCache.get().get("a_meta");
        if (oldApkMeta == null) {
            oldApkMeta = new HashMap<String, Object>();
        }
        oldApkMeta.putAll(apkMeta);
        IxlavikCache.get().put("a_meta", oldApkMeta);
    }

    /**
     * Delegates with a null extraInfo.
     */
    public static void purchaseProduct(Activity context,
                                       String productIdentifier, int point, PurchaseCallback listener) {
        purchaseProduct(context, productIdentifier, null, point, listener);

    }

    public static void purchaseProduct(Activity context,
                                       String productIdentifier, String extraInfo, int point, PurchaseCallback listener) {
        checkInit();

        // The usage event is reported on the caller's thread before the purchase task is queued.
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);

        if (listener instanceof OrderCreatedCallback) {
            mOrderCreatedCallback = (OrderCreatedCallback) listener;
        }
        sApiHandler.post(new PurchaseProductAnyMethodTask(listener, productIdentifier,
                context, extraInfo, point));
    }

    /**
     * Routes to a fixed method ID with a discount factor. The reporting and callback capture are
     * done before posting, as in the other variants.
     */
    @Deprecated
    public static void purchaseProduct(Activity context,
            String productIdentifier, int methodId, float discount,
            PurchaseCallback listener) {
        checkInit();

        LogUtil.i(TAG, "purchaseProduct by this methodId = " + methodId);

        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);

        if (listener instanceof OrderCreatedCallback) {
            mOrderCreatedCallback = (OrderCreatedCallback) listener;
        }

        sApiHandler
                .post(new PurchaseProductAtDiscountTask(listener, productIdentifier,
                        context, methodId, discount));
    }

    @Deprecated
    public static void purchaseProduct(Activity context,
            String productIdentifier, int methodId, String extraInfo,
            PurchaseCallback listener) {
        checkInit();

        if (listener instanceof OrderCreatedCallback) {
            mOrderCreatedCallback = (OrderCreatedCallback) listener;
        }

        LogUtil.i(TAG, "purchaseProduct by this methodId = " + methodId);

        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);

        sApiHandler.post(new PurchaseProductWithMethodTask(listener, productIdentifier,
                context, methodId, extraInfo));
    }

    /**
     * The ChargeCallback-based variants do not report a usage event and do not touch
     * mOrderCreatedCallback.
     */
    @Deprecated
    public static void purchaseProduct(String identify, float price,
            String desc, String extraInfo, String serverId, int payPoint,
            ChargeCallback callback) {
        checkInit();

        sApiHandler.post(new ChargeProductTask(callback, extraInfo,
                serverId, identify, price, desc, payPoint));
    }

    @Deprecated
    public static void purchaseProduct(int methodId, float price,
            String desc, String extraInfo, String serverId,
            ChargeCallback callback) {
        checkInit();

        LogUtil.i(TAG, "purchaseProduct by this methodId = " + methodId);

        sApiHandler.post(new PurchaseProductByMethodTask(callback, extraInfo,
                serverId, methodId, price, desc));
    }

    @Deprecated
    public static void purchaseProduct(String identify, float price,
            String desc, String extraInfo, String serverId, String roleId,
            int payPoint, ChargeCallback callback) {
        checkInit();

        sApiHandler.post(new ChargeProductForRoleTask(callback, extraInfo,
                serverId, identify, price, desc, roleId, payPoint));
    }



    /**
     * Queries the agreement state for the given method on the API thread. The result comes back
     * through the listener.
     */
    public static void thirdPayAgreementQuery(int methodId,
                                              PaymentListener listener) {
        checkInit();

        LogUtil.i(TAG, "isAlipayFastUser");
        sApiHandler.post(new isAlipayFastUserTask(listener, methodId));
    }

    /**
     * Starts signing an agreement for the method using the phone and login ID. The next step is
     * confirmed through thirdPaySignAckVerify with the ack number the flow returns.
     */
    public static void thirdPayAgreementSign(int methodId, String phone,
                                         String alipay_login_id, PaymentListener listener) {
        checkInit();
        sApiHandler.post(new fastPaySignRunnable(listener,methodId,phone, alipay_login_id));
    }

    public static void thirdPaySignAckVerify(int methodId, String ack_no, PaymentListener listener) {
        checkInit();
        sApiHandler.post(new fastPaySignAckVerifyRunnable(listener,methodId, ack_no));
    }



    /**
     * Cancels a signed agreement for the method, asynchronously.
     */
    public static void thirdPayAgreementunsign(int methodId,
                                               PaymentListener listener){
        checkInit();

        sApiHandler.post(new fastPayUnsignRunnable(listener,methodId));
    }

    /**
     * Delegates with a null extraInfo.
     */
    public static void purchaseProductWithThirdPay(Activity context,
                                                   String productIdentifier, PurchaseCallback listener) {
        purchaseProductWithThirdPay(context, productIdentifier, null, listener);
    }

    /**
     * 第三方支付支付借口
     */
    public static void purchaseProductWithThirdPay(Activity context,
                                                   String productIdentifier, String extraInfo,
                                                   PurchaseCallback listener) {
        checkInit();

        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);

        if (listener instanceof OrderCreatedCallback) {
            mOrderCreatedCallback = (OrderCreatedCallback) listener;
        }
        sApiHandler.post(new PurchaseProductWithThirdPayTask(listener, productIdentifier,
                context, extraInfo));
    }

    /**
     * Does nothing when initialize was never called, so no exit UI appears and no callback fires.
     * The inner checkInit always passes here.
     */
    public static void showCmExit(Activity context) {
        Log.i(TAG, "showCmExit");
        if (sApiHandler != null) {
            checkInit();

            sApiHandler.post(new ShowCmExitTask(context));
        }
    }

    public static void showCmExit(Activity context, ExitCallback callback) {
        Log.i(TAG, "showCmExit");
        if (sApiHandler != null) {
            checkInit();

            sApiHandler.post(new ShowCmExitTask(context, callback));
        }
    }

/**
 * Without initialize, the exit is confirmed at once on the caller's thread, so the game can still
 * quit. A null callback is allowed in that branch.
 */
public static void showExit(final Activity context, ExitCallback callback) {
  Log.i(TAG, "showExit");
  if (sApiHandler == null) {
      if (callback != null) { 
          callback.onExitConfirmed();
      }
  } else {
      checkInit();

      sApiHandler.post(new ShowExitTask(context, callback));
  }

}

    /**
     * Online-game variants report a different event and call Count.record before queueing the
     * charge page task.
     */
    @Deprecated
    public static void showChargePage(String extraInfo,
                                      String serverId, final int point, final ChargeCallback listener) {
        checkInit();

        Count.onActionReportEventSingle(Count.ONLINE_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        Count.record();

        sApiHandler.post(new FillChargePageDataTask(listener, extraInfo,
                serverId, point));
    }

    @Deprecated
    public static void showChargePage(float cost, String productName,
                                      String extraInfo, String serverId, int point, final ChargeCallback listener) {
        checkInit();

        Count.onActionReportEventSingle(Count.ONLINE_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        Count.record();

        sApiHandler.post(new FillChargePageDataTask(listener, cost,
                productName, extraInfo, serverId, point));
    }

    /**
     * Before init completes this returns the literal "[]", an empty JSON array, instead of asking
     * the payment plugin.
     */
    public static String getGivensForProduct(String identifier) {
        checkInit();

        if (!sHasInitializingDone) {
            printUninitWarning();
            return "[]";
        }

        return ((PaymentFrameworkInterface) (PluginManager.getInstance(null))
                .getPlugin("payment"))
                .getGivensForProduct(identifier);
    }

    /**
     * Before init, onFailed("") is called synchronously on the caller's thread. Otherwise the
     * callback is invoked later from the posted task.
     */
    public static void getGivensListForProduct(IxlavikCallBack callback) {
        checkInit();

        if (!sHasInitializingDone) {
            printUninitWarning();
            callback.onFailed("");
        } else {
            sApiHandler.post(new GetGivenListForProductTask(callback));
        }

    }

    /**
     * Returns false until init completes, so a caller cannot tell "not purchased" from "not ready"
     * without isSdkInitCompleted.
     */
    public static boolean isProductPurchased(String identifier) {
        checkInit();

        if (!sHasInitializingDone) {
            printUninitWarning();
            return false;
        }

        return ((PaymentFrameworkInterface) (PluginManager.getInstance(null))
                .getPlugin("payment"))
                .isProductPurchased(identifier);
    }


    /**
     * Runs on the caller's thread with no init check. The payment plugin's answer is adapted to
     * the PaymentListener by IsOwnProudctCallback.
     */
    public static void isOwnProudct(String playerId, String productIdentifier,
                                    Ixlavik.PaymentListener paymentListener) {

        PaymentFrameworkInterface paymentPlugin = ((PaymentFrameworkInterface) (PluginManager
                .getInstance(null).getPlugin("payment")));

        paymentPlugin.isOwnProudct(playerId, productIdentifier, new IsOwnProudctCallback(paymentListener));

    }

    private static void printUninitWarning() {
        Log.w(TAG,
                "should call this method after isSdkInitCompleted() returned true");
    }

    /**
     * The lifecycle observer is refreshed on the API thread, so the refresh waits behind any tasks
     * already queued.
     */
    public static void setCurrentActivity(final Activity context) {
        checkInit();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ActivityLifeCycleObserver.getInstance().refrush(context);
            }
        };
        sApiHandler.post(runnable);
    }

    public static boolean isSdkInitCompleted() {
        return sHasInitializingDone;
    }

    @Deprecated
    public static boolean isRedeemEnabled() {
        return true;
    }

    public static void showRedeemView(final Activity context,
                                      RedeemListener listener) {
        checkInit();

        Log.i(TAG, "showRedeemView was called!");
        LogUtil.i(TAG, "showRedeemView showRedeemView");
        sApiHandler.post(new ShowRedeemViewTask(listener, context));
    }

    public static void showRedeemView(final Activity context, String uid,
                                      String serverID, RedeemListener listener) {
        checkInit();

        Log.i(TAG, "showRedeemView was called!");
        LogUtil.i(TAG, "showRedeemView showRedeemView");
        sApiHandler.post(new ShowRedeemViewTask(listener, context, uid,
                serverID));
    }

    public static void getRedeemResult(final Activity context, String code,
                                       RedeemListener listener) {
        checkInit();

        Log.i(TAG, "getRedeemResult was called!");
        LogUtil.i(TAG, "getRedeemResult showRedeemView");
        sApiHandler.post(new GetRedeemResultTask(listener, context, code));
    }

    /**
     * Posts without checkInit, so initialize must already have run for sApiHandler to exist. The
     * version is set on the API thread after earlier tasks.
     */
    public static void setCustomVersion(final String version) {
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "set sdk version to  " + version);
                IxlavikCache.get().setSdkVersion(version);

            }
        });
    }

    @Deprecated
    public static boolean isSoundEnabled() {
        checkInit();

        // Reports sound as enabled until init completes.
        if (!sHasInitializingDone) {
            printUninitWarning();
            return true;
        }

        StandardInterface stdPlugin = (StandardInterface) PluginManager
                .getInstance(null).getPlugin("standard");
        return stdPlugin.isSoundEnabled();
    }

    /**
     * Returns SOUND_STATUS_ON or SOUND_STATUS_OFF only after init and only when the cached "pay"
     * config equals "cm", ignoring case. For example, with "CM" and sound enabled it returns 1.
     * Before init, or with any other config value, it returns SOUND_STATUS_LAST_SET (3).
     */
    public static int getSoundStatus() {
        checkInit();

        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            if (IxlavikCache.get().getConfig("pay")
                    .equalsIgnoreCase("cm")) {
                StandardInterface stdPlugin = (StandardInterface) PluginManager
                        .getInstance(null).getPlugin("standard");
                return stdPlugin.isSoundEnabled() ? SOUND_STATUS_ON
                        : SOUND_STATUS_OFF;
            }
        }
        return SOUND_STATUS_LAST_SET;
    }

    public static void onApplicationCreate(Context context) {
        Log.i(TAG, "onApplicationCreateIxlavik");

        // Calls the static onApplicationCreate(Context) of PaymentPlugin by reflection. Catching
        // Throwable also absorbs linkage errors when that class cannot be loaded.
        try {
            Class<?> standardClz = Class
                    .forName("com.ixlavik.android.frame.PaymentPlugin");
            Method constructor = standardClz.getDeclaredMethod("onApplicationCreate",Context.class);

            constructor.invoke(null, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    public static boolean isOperaterVersion() {
        checkInit();

        // Returns false until init completes.
        if (!sHasInitializingDone) {
            printUninitWarning();
            return false;
        }

        StandardInterface stdPlugin = (StandardInterface) PluginManager
                .getInstance(null).getPlugin("standard");
        return stdPlugin.isOperaterVersion();
    }

    /**
     * Calls made before init completes are dropped, not queued, so a resume that happens before
     * that point is never delivered.
     */
    public static void onResume(Activity context) {
        Runnable runnable = new ResumeTask(context);
        if (sHasInitializingDone) {
            sApiHandler.post(runnable);
        }
    }

    public static void onPause(Activity context) {
        if (sHasInitializingDone) {
            Runnable runnable = new PauseTask(context);
            sApiHandler.post(runnable);
        }
    }

    /**
     * The product is looked up on the API thread, and the answer comes back through
     * ProductListener.
     */
    public static void getProductInfoByIdentifier(String productIdentifier,
                                                  ProductListener listener) {
        checkInit();

        sApiHandler.post(new GetProductInfoByIdentifierTask(listener,
                productIdentifier));
    }

    public static void getPayPreInfo(Context context, PaymentListener cb) {
        checkInit();

        sApiHandler.post(new GetPayPreInfoTask(context, cb));
    }



    /**
     * The item is looked up synchronously on the caller's thread. An unknown identifier fails
     * through callback.onFailed before any request is made. On success the order result is turned
     * into a map and delivered on the main thread.
     */
    public static void createOrder(Activity activity,int methodId,final String productIdentifier,final String extral_info,
                                   Map<String, Object> params,final String server_id,final float discount,final OrderCallback callback) {
        checkInit();

        final Item item = PaymentPlugin.getInstance().findItemByIdentifier(productIdentifier);
        if (null == item) {
            callback.onFailed("product no found");
            return;
        }
        // Base pay parameters describing the product. They are filled in further once the order ID
        // is known.
        final HashMap<String, Object> payParams=preparePayParams(activity,item, methodId, productIdentifier, extral_info, server_id, discount);

        HashMap<String, Object> realParams = new HashMap<String, Object>();
        realParams.put("product_id", item.product.id);
        // The request body always carries discount 1. The caller's discount is passed separately
        // as an argument to requestOrder.
        realParams.put("discount", 1);
        realParams.put("extral_info", extral_info);
        realParams.put("server_id", server_id);
        // Caller-supplied params are copied last, so a key such as "product_id" or "server_id" in
        // params replaces the default set just above.
        if(params!=null){
            for (String key : params.keySet()) {
                realParams.put(key, params.get(key));
            }
        }

        // OrderManager is initialised right before each request.
        OrderManager.init();
        OrderManager.requestOrder(methodId, PaymentManager.PAY_TYPE_PRODUCT, discount, realParams,false, new IxlavikOrderCreatedCallback() {


            @Override
            public void onOrderCreated(final CreatedOrderInfo result) {


                Map<String, Object> mapData = new HashMap<String, Object>();
                LogUtil.i("OrderCreat", "" + result.orderId);

                // Runs once the order exists: the order ID, method ID and charge options from the
                // server result are added to payParams.
                payParams.put(KeyConstants.KEY_PAY_INFO_ORDERID, result.orderId);
                payParams.put(KeyConstants.KEY_PAY_INFO_PRODUCT_ID, item.product.identifier);
                payParams.put(KeyConstants.KEY_PAY_INFO_EXTRAINFO, extral_info);
                payParams.put(KeyConstants.KEY_PAY_INFO_SERVERID, server_id);
                payParams.put(KeyConstants.KEY_PAY_INFO_METHODID, "" + result.payMothodId);
                payParams.put(KeyConstants.KEY_PAY_CHARGE_PAGE_OPTIONS, result.chargInfo.payPageOpts);
                payParams.put(KeyConstants.KEY_PAY_RECHARGE_ACCOUNT_OPTIONS, result.chargInfo.payAccountOpts);

                payParams.put(KeyConstants.KEY_PAY_CHARGE_ACCOUNT_ID, result.chargInfo.payAccountId);
                payParams.put(KeyConstants.KEY_PAY_FROM, Count.VALUE_ONLINE);
                payParams.put(KeyConstants.KEY_PAY_ORDER_ID, result.orderId);
                payParams.put(KeyConstants.KEY_PAY_IS_QUICK_ORDER,DEF.isQUICKORDER);
                // The "e" value joins product ID, order ID and the current time in milliseconds
                // with underscores, for example "12_A100_1700000000000".
                mapData.put(KeyConstants.KEY_PAY_INFO_E, item.product.id + "_"
                        + result.orderId + "_" + System.currentTimeMillis());
                mapData.put(KeyConstants.KEY_PAY_INFO_METHODID, "" + result.payMothodId);
                mapData.put(KeyConstants.KEY_PAY_INFO_PRODUCT_ID,
                        item.product.identifier);
                mapData.put(KeyConstants.KEY_PAY_INFO_ORDERID, result.orderId);
                mapData.put(KeyConstants.KEY_PAY_INFO_PRICE, result.fee);
                mapData.put(KeyConstants.KEY_PAY_INFO_EXTRAINFO,
                        extral_info);
                mapData.put(KeyConstants.KEY_PAY_INFO_SERVERID, server_id);
                // The order summary is nested inside payParams under KEY_PAY_PARAMS, so the caller
                // gets it through the "mapkey" entry below.
                payParams.put(KeyConstants.KEY_PAY_PARAMS, mapData);

                sMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        {
                            // This local map shadows the outer mapData. It is the result handed to
                            // the caller, holding the full payParams under "mapkey" plus the order
                            // ID, product identifier, extra info and method ID.
                            Map<String, Object> mapData = new HashMap<String, Object>();
                            mapData.put("mapkey", payParams);
                            mapData.put(CreatedOrderInfo.CreatedOrderKey.KEY_ORDER_ID, result.orderId);
                            mapData.put(CreatedOrderInfo.CreatedOrderKey.KEY_PRODUCT_IDENTIFIER, item.product.identifier);
                            mapData.put(CreatedOrderInfo.CreatedOrderKey.KEY_EXTRA_INFO, extral_info);
                            mapData.put(CreatedOrderInfo.CreatedOrderKey.KEY_METHOD_ID, result.payMothodId);
                            callback.onOrderCreated(mapData);
                        }
                    }

                });

            }

            @Override
            public void onFailed(String error) {
                // The failure is passed on directly, on whatever thread OrderManager reports it,
                // without a hop to the main thread.
                callback.onFailed(error);
            }
        });
    }

    /**
     * Builds the product description map for a payment from the item's product fields and the app
     * name. The method ID is stored as a string and the discount as a float.
     */
    static HashMap<String, Object> preparePayParams(
            Activity activity,Item item,int methodId ,String productIdentifier, String extraInfo, String serverId, float discount) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("context", activity);
        params.put("tel", "4000000000");
        params.put("company", IxlavikActivity.COMPANY);
        params.put("name", item.product.name);
        params.put("desc", item.product.description);
        params.put("id", item.product.id);
        params.put("identifier", item.product.identifier);
        params.put("icon", item.product.icon);
        params.put("type", item.product.type);
        params.put("price", item.product.price);
        params.put("game.name", AppUtils.getAppName(activity));
        // extraInfo and serverId start as null here. createOrder adds the extra info and server ID
        // later under separate KeyConstants keys.
        params.put("extraInfo", null);
        params.put("serverId", null);
        params.put("methodid", "" + methodId);
        params.put("customDiscount", discount);
        params.put("pay_from", Count.VALUE_CASUAL);
        return params;
    }

    /**
     * The online subscription start, query and close calls share a pattern: report the usage
     * event, then post a task carrying the caller's params map.
     */
    public static void subscriptionOnline(final Activity activity,HashMap<String, Object> params,
                                          final PurchaseCallback listener){
        checkInit();
        LogUtil.i(TAG, "subscriptionOnline1");
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new SubscriptionOnlineTask(listener,activity,params));

    }

    public static void subscriptionOnlineQuery(final Activity activity,HashMap<String, Object> params,
                                          final PurchaseCallback listener){
        checkInit();
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new SubscriptionOnlineQueryTask(listener,activity,params));

    }

    public static void subscriptionOnlineclose(final Activity activity,HashMap<String, Object> params,
                                               final PurchaseCallback listener){
        checkInit();
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new SubscriptionOnlineCloseTask(listener,activity,params));

    }

    /**
     * Runs synchronously on the caller's thread with no init check, asking the payment plugin
     * directly.
     */
    public static boolean isSmsUser(String paymentInfo){
        return ((PaymentFrameworkInterface)(PluginManager.getInstance(null))
                .getPlugin("payment"))
                .isSmsUser(paymentInfo);
    }



    /**
     * The product-based subscription start, query and close calls take a subscription_ui_type, one
     * of the SUBSCRIPTION_ values (1, 2 or 3), and post the matching task.
     */
    public static void subscription(final Activity activity,
                                    String productIdentifier, int subscription_ui_type,
                                    final PurchaseCallback listener){
        checkInit();
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new PurchaseSubscriptionTask(listener,productIdentifier,activity,subscription_ui_type));

    }
    public static void subscriptionquery(final Activity activity,
                                         String productIdentifier, int subscription_ui_type,
                                         final PurchaseCallback listener){
        checkInit();
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new PurchaseSubscriptioQueryTask(listener,productIdentifier,activity,subscription_ui_type));

    }
    public static void subscriptionclose(final Activity activity,
                                         String productIdentifier, int subscription_ui_type,
                                         final PurchaseCallback listener){
        checkInit();
        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE,
                Count.VALUE_EMPTY);
        sApiHandler.post(new PurchaseSubscriptiocloseTask(listener,productIdentifier,activity,subscription_ui_type));
    }


    /**
     * Checks only that initialize was called, not that init completed, then asks the payment
     * plugin synchronously and logs the plugin and result.
     */
    public static boolean hasPaymentMethod(String productIdentifier) {
        Log.i(TAG, "hasPaymentMethod");

        checkInit();
        PluginManager pm = PluginManager.getInstance(null);
        PaymentFrameworkInterface paymentplugin = ((PaymentFrameworkInterface) pm
                .getPlugin("payment"));
        Log.i(TAG, "hasPaymentMethod pm:" + pm +",paymentplugin:" +paymentplugin);
        boolean status = paymentplugin.hasPaymentMethod(productIdentifier);
        Log.i(TAG, "hasPaymentMethod status:" + status);
        return status;
    }

    /**
     * Synchronous query of the payment plugin, logged before returning.
     */
    public static boolean isNeedCTPayConfirm() {
        checkInit();
        boolean needCTPayConfirm = ((PaymentFrameworkInterface) (PluginManager.getInstance(null))
                .getPlugin("payment"))
                .isNeedCTPayConfirm();
        Log.i(TAG, "isNeedCTPayConfirm = " + needCTPayConfirm);
        return needCTPayConfirm;
    }

    /**
     * Without initialize and with a listener, this fails synchronously with a JSON error whose
     * error_code is "404".
     */
    public static void getPredictPayment(PaymentListener listener){
        if (sApiHandler == null && listener != null) {
            Log.e(TAG, "please invoke ixlavik.initialize() first");
            listener.onFail("{\"error_code\":\"404\",\"error_msg\":\"payment not found\"}");
            return;
        }
        sApiHandler.post(new GetPredictPaymentTask(listener));

    }
    public static void getPredictPayment(String idenfiter,PaymentListener listener){
        if (sApiHandler == null && listener != null) {
            Log.e(TAG, "please invoke ixlavik.initialize() first");
            listener.onFail("{\"error_code\":\"404\",\"error_msg\":\"payment not found\"}");
            return;
        }
        sApiHandler.post(new GetPredictPaymentTask(listener,idenfiter));

    }

    /**
     * Same early failure as getPredictPayment, but with a plain-text message instead of JSON.
     */
    public static void isSupportSms(String idenfiter,PaymentListener listener){
        if (sApiHandler == null && listener != null) {
            Log.e(TAG, "please invoke ixlavik.initialize() first");
            listener.onFail("payment sdk not init finish");
            return;
        }
        sApiHandler.post(new isSupportSmsTask(listener,idenfiter));
    }

    /**
     * The availability check for the method runs on the API thread and reports through the
     * listener.
     */
    public static void isAvailablePayment(Context context,int methodId,PaymentListener listener){
        checkInit();
        sApiHandler.post(new isAvailablePaymentTask(context,listener,methodId));

    }

}
