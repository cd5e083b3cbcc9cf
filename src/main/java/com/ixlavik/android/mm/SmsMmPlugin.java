/*
 * Connects a payment plugin to the mm.purchasesdk SMS billing SDK. It reaches every SDK class
 * through reflection, so either the Purchase or the Purchase_ class variant can be the one present
 * at runtime. onAppInit sets the app credentials and starts SDK init, and the init callback sets
 * the shared initialized flag that isInitialized and shouldFilter read. pay resolves the
 * credentials, registers an SMS broadcast receiver, builds an order id and starts an order;
 * MMpayOnPurchaseListener receives the result and hands it to the UI thread. Flags in IxlavikCache
 * config switch the optional WfAPI panel calls and choose where the order id comes from, and
 * statistics events record pay clicks and send timeouts.
 */
package com.ixlavik.android.mm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.lib.config.AppConfig;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.PluginResultHandler;
import com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.ixlavik.lib.plugin.interfaces.OnAppInitListener;
import com.ixlavik.lib.plugin.interfaces.OnPauseListener;
import com.ixlavik.lib.plugin.interfaces.OnResumeListener;
import com.ixlavik.lib.plugin.interfaces.PaymentFrameAbstract;
import com.ixlavik.lib.statistics.Count;
import com.ixlavik.lib.utils.LogUtil;
import com.ixlavik.lib.utils.OrderNumWorker;
import com.ixlavik.lib.utils.SimUtils;
import com.wf.plugin.API.WfAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mm.purchasesdk.OnPurchaseListener;

/**
 * Per-payment state lives in instance fields, so one instance serves one pay flow at a time. A
 * second pay call overwrites productId, orderId, price and payActivity while the first order may
 * still be pending.
 */
public class SmsMmPlugin extends AbstractPaymentPlugin implements
                OnAppInitListener, OnPauseListener, OnResumeListener {

        private static final String LOG_TAG = "SmsMmPlugin";

        /**
         * Key passed to the payment frame's getPayConfig in onAppInit to fetch this plugin's appId
         * and appKey outside any pay request.
         */
        private static final int PAY_TYPE_ID = 37;

        /**
         * Static, so every instance shares it. Only MMinitOnPurchaseListener.onInitFinish sets it,
         * nothing here resets it, and it becomes true whatever status the SDK reports.
         */
        private static boolean initialized = false;
        /**
         * Created lazily by registerSmsReceiver and set back to null by unregisterSmsReceiver,
         * which is what the null checks in both methods depend on.
         */
        private BroadcastReceiver smsReceiver;
        /**
         * Copied from payConfig in pay and sent with each statistics event, including the
         * send-timeout event raised in unregisterSmsReceiver.
         */
        String productId = "";
        String methodId = "";
        /**
         * Order id handed to the SDK order call; pay decides whether it comes from the caller,
         * OrderNumHelper or OrderNumWorker.
         */
        String orderId;
        /**
         * Raw is_wfsdk config value; only the exact string "true" enables the WfAPI start and stop
         * calls.
         */
        private String wfEnabledConfig = null;
        /**
         * Raw is_mmparam_fix config value; any value other than "false", null included, makes pay
         * generate its own order id.
         */
        private String mmParamFix = null;
        private Activity payActivity = null;
        /**
         * Set from payConfig in pay; a missing price entry makes the Float unboxing throw
         * NullPointerException out of pay before the click event is reported.
         */
        float price = 0;

        /**
         * Starts at 888, and both flags below start false. unregisterSmsReceiver reports a send
         * timeout only while all three still hold these initial values.
         */
        int sendStatus = 888;
        boolean smsDelivered = false;
        boolean smsFailed = false;

        // 初始化计费SDK的回调
        private class MMinitOnPurchaseListener implements OnPurchaseListener {

                public MMinitOnPurchaseListener() {
                        LogUtil.i(LOG_TAG, "MMinitOnPurchaseListener ");
                }

                @Override
                public void onAfterApply() {
                }

                @Override
                public void onAfterDownload() {
                }

                @Override
                public void onBeforeApply() {
                }

                @Override
                public void onBeforeDownload() {
                }

                @Override
                public void onBillingFinish(String sId, HashMap arg1) {
                }

                @Override
                public void onInitFinish(String status) {
                        // Set before the status is examined, so a failed init also makes
                        // isInitialized return true.
                        initialized = true;
                        LogUtil.d(LOG_TAG, "Init finish, status code(317) = " + status);
                        String message = "初始化结果：";
                        boolean getFlag = true;
                        try {
                                LogUtil.d(LOG_TAG, "Init finish, status code(3510) = " + status);

                                // The reason text is looked up first through getReason on
                                // Purchase_ and, if anything in that attempt throws, through
                                // Purchase. It is only logged and changes no state.
                                Class mM_PurchaseClass = Class
                                                .forName("mm.purchasesdk.Purchase_");
                                // 使用反射获取需要的方法
                                Method getReasonMethod = mM_PurchaseClass
                                                .getMethod("getReason", String.class);
                                // 调用方法，返回值即为原方法的返回值
                                Object reason = getReasonMethod.invoke(
                                                mM_PurchaseClass, status);
                                message = "初始化结果(3510)：" + reason;

                        } catch (Exception ex) {
                                // A missing class, a missing method or a failing invoke all land
                                // here and trigger the Purchase attempt below.
                                getFlag = false;
                                LogUtil.d(LOG_TAG, "Init 3510  = Exception");
                        }
                        try {
                                if (!getFlag) {
                                        LogUtil.d(LOG_TAG, "Init finish, status code(317) = "
                                                        + status);

                                        Class mM_PurchaseClass = Class
                                                        .forName("mm.purchasesdk.Purchase");
                                        // 使用反射获取需要的方法
                                        Method getReasonMethod = mM_PurchaseClass
                                                        .getMethod("getReason", String.class);
                                        // 调用方法，返回值即为原方法的返回值
                                        Object reason = getReasonMethod.invoke(
                                                        mM_PurchaseClass, status);
                                        message = "初始化结果(317)：" + reason;
                                }

                        } catch (Exception ex) {
                                LogUtil.d(LOG_TAG, "Init 317  = Exception");
                        }
                        // If both lookups fail, message still holds only its prefix, and the raw
                        // status appears only in the earlier debug lines.
                        LogUtil.d(LOG_TAG, message);

                }

                @Override
                public void onQueryFinish(String sId, HashMap<String, Object> arg1) {
                }

                @Override
                public void onUnsubscribeFinish(String sId) {
                }

        }

        // pay的时候调
        class MMpayOnPurchaseListener implements OnPurchaseListener {
                /**
                 * Gives code that holds only this listener, such as the task posted from
                 * onBillingFinish, a handle on the enclosing plugin's order and SMS state.
                 */
                final SmsMmPlugin plugin = SmsMmPlugin.this;
                String appId;

                /**
                 * Int result codes read from PurchaseCode by initCode; any that the reflection
                 * does not reach stay 0.
                 */
                private int ORDER_OK;
                private int AUTH_OK;// 已订购关系
                private int WEAK_ORDER_OK;// 补录订购关系
                private int BILL_CANCEL_FAIL;

                /**
                 * String result codes read from PurchaseCode by initCode317; any that are not read
                 * stay empty.
                 */
                String BILL_ORDER_OK_V317 = "";
                String AUTH_OK_V317 = "";// 已订购关系
                String WEAK_ORDER_OK_V317 = "";// 补录订购关系
                String BILL_CANCEL_FAIL_V317 = "";

                /**
                 * The same string codes read from PurchaseCode_, the class variant that goes with
                 * Purchase_; they stay empty when that class is absent.
                 */
                String BILL_ORDER_OK_V3510 = "";
                String AUTH_OK_V3510 = "";// 已订购关系
                String WEAK_ORDER_OK_V3510 = "";// 补录订购关系
                String BILL_CANCEL_FAIL_V3510 = "";

                /**
                 * Used for runOnUiThread when billing finishes; it is the activity pay received as
                 * "context".
                 */
                Activity activity;
                /**
                 * Receives the plugin result; pay passes it through unchecked, so it may be null.
                 */
                PluginResultHandler handler;

                /**
                 * pay builds one listener per order attempt, so the three reflective lookups run
                 * each time. The logging afterwards shows which code set was actually filled on a
                 * given device.
                 */
                public MMpayOnPurchaseListener(Activity activity,
                                PluginResultHandler handler, String appId) {
                        this.activity = activity;
                        this.handler = handler;
                        this.appId = appId;

                        // Each init method fills only its own fields and catches its own failures,
                        // so a failure in one does not stop the next.
                        initCode();
                        initCode317();
                        initCode3510();

                        LogUtil.i(LOG_TAG, "ORDER_OK = " + ORDER_OK);
                        LogUtil.i(LOG_TAG, "AUTH_OK = " + AUTH_OK);// 已订购关系
                        LogUtil.i(LOG_TAG, "WEAK_ORDER_OK = " + WEAK_ORDER_OK);// 补录订购关系
                        LogUtil.i(LOG_TAG, "BILL_CANCEL_FAIL = " + BILL_CANCEL_FAIL);

                        LogUtil.i(LOG_TAG, "BILL_ORDER_OK_V317 = " + BILL_ORDER_OK_V317);
                        LogUtil.i(LOG_TAG, "AUTH_OK_V317 = " + AUTH_OK_V317);
                        LogUtil.i(LOG_TAG, "WEAK_ORDER_OK_V317 = " + WEAK_ORDER_OK_V317);
                        LogUtil.i(LOG_TAG, "BILL_CANCEL_FAIL_V317 = " + BILL_CANCEL_FAIL_V317);

                        LogUtil.i(LOG_TAG, "BILL_ORDER_OK_V3510 = " + BILL_ORDER_OK_V3510);
                        LogUtil.i(LOG_TAG, "AUTH_OK_V3510 = " + AUTH_OK_V3510);
                        LogUtil.i(LOG_TAG, "WEAK_ORDER_OK_V3510 = "
                                        + WEAK_ORDER_OK_V3510);
                        LogUtil.i(LOG_TAG, "BILL_CANCEL_FAIL_V3510 = "
                                        + BILL_CANCEL_FAIL_V3510);

                }

                /**
                 * Fields are read in order and the first failure ends the try. For example, if
                 * AUTH_OK is absent, ORDER_OK is set while AUTH_OK, WEAK_ORDER_OK and
                 * BILL_CANCEL_FAIL stay 0.
                 */
                private void initCode() {
                        try {
                                Class PurchaseCode_Class = Class
                                                .forName("mm.purchasesdk.core.PurchaseCode");

                                ORDER_OK = getCodebyreflect(PurchaseCode_Class, "ORDER_OK");

                                AUTH_OK = getCodebyreflect(PurchaseCode_Class, "AUTH_OK"); // 已订购关系

                                WEAK_ORDER_OK = getCodebyreflect(PurchaseCode_Class,
                                                "WEAK_ORDER_OK"); // 补录订购关系

                                BILL_CANCEL_FAIL = getCodebyreflect(PurchaseCode_Class,
                                                "BILL_CANCEL_FAIL");

                        } catch (ClassNotFoundException | NoSuchFieldException
                                        | IllegalAccessException | IllegalArgumentException e) {
                        }

                }

                /**
                 * Reads a named declared field, with setAccessible allowing non-public ones.
                 * getInt ignores the passed Class object for a static field and throws
                 * IllegalArgumentException for a non-numeric one, which initCode catches.
                 */
                private int getCodebyreflect(Class PurchaseCode_Class, String string)
                                throws IllegalAccessException, NoSuchFieldException {
                        Field f = PurchaseCode_Class.getDeclaredField(string);
                        f.setAccessible(true);
                        int id = f.getInt(PurchaseCode_Class);
                        return id;
                }

                /**
                 * Reads the string codes from PurchaseCode, the class used with Purchase. As in
                 * initCode, the first failure ends the reads and leaves the later fields empty.
                 */
                private void initCode317() {
                        try {
                                Class PurchaseCode_Class_V207 = Class
                                                .forName("mm.purchasesdk.core.PurchaseCode");

                                BILL_ORDER_OK_V317 = getCode317byreflect(PurchaseCode_Class_V207,
                                                "BILL_ORDER_OK");

                                AUTH_OK_V317 = getCode317byreflect(PurchaseCode_Class_V207,
                                                "AUTH_OK"); // 已订购关系

                                WEAK_ORDER_OK_V317 = getCode317byreflect(PurchaseCode_Class_V207,
                                                "WEAK_ORDER_OK"); // 补录订购关系

                                BILL_CANCEL_FAIL_V317 = getCode317byreflect(
                                                PurchaseCode_Class_V207, "BILL_CANCEL_FAIL");

                        } catch (ClassNotFoundException | NoSuchFieldException
                                        | IllegalAccessException | IllegalArgumentException e) {
                        }

                }

                /**
                 * Reads the same four string codes from PurchaseCode_. If that class cannot be
                 * found, all four V3510 fields stay empty.
                 */
                private void initCode3510() {
                        try {
                                Class PurchaseCode_Class_V207 = Class
                                                .forName("mm.purchasesdk.core.PurchaseCode_");

                                BILL_ORDER_OK_V3510 = getCode317byreflect(
                                                PurchaseCode_Class_V207, "BILL_ORDER_OK");

                                AUTH_OK_V3510 = getCode317byreflect(PurchaseCode_Class_V207,
                                                "AUTH_OK"); // 已订购关系

                                WEAK_ORDER_OK_V3510 = getCode317byreflect(
                                                PurchaseCode_Class_V207, "WEAK_ORDER_OK"); // 补录订购关系

                                BILL_CANCEL_FAIL_V3510 = getCode317byreflect(
                                                PurchaseCode_Class_V207, "BILL_CANCEL_FAIL");

                        } catch (ClassNotFoundException | NoSuchFieldException
                                        | IllegalAccessException | IllegalArgumentException e) {
                        }

                }

                /**
                 * Returns the field's value cast to String, or null when the field holds null.
                 */
                private String getCode317byreflect(Class PurchaseCode_Class,
                                String string) throws IllegalAccessException,
                                NoSuchFieldException {
                        Field f = PurchaseCode_Class.getDeclaredField(string);
                        f.setAccessible(true);
                        String id = (String) f.get(PurchaseCode_Class);
                        return id;
                }

                @Override
                public void onAfterApply() {
                }

                @Override
                public void onAfterDownload() {
                }

                @Override
                public void onBeforeApply() {
                }

                @Override
                public void onBeforeDownload() {
                }

                // sId 计费的code, arg1 返回信息
                @Override
                public void onBillingFinish(String sId, HashMap arg1) {
                        // Result handling runs later on the activity's UI thread. The task gets
                        // this listener, so it can reach the code fields, the handler and the
                        // plugin, along with the SDK code and result map.
                        activity.runOnUiThread(new BillingFinishTask(this, sId, arg1));
                }

                @Override
                public void onInitFinish(String arg0) {
                }

                @Override
                public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
                }

                @Override
                public void onUnsubscribeFinish(String arg0) {
                }

        }

        /**
         * SDK setup needs an Activity and happens in onAppInit, so nothing is done here.
         */
        @Override
        protected void onInitialize(Context context) {
        }

        @Override
        public void pay(HashMap<String, Object> payConfig, PluginResultHandler handler) {
                // Every entry is read by a cast, so an entry of the wrong type throws
                // ClassCastException out of pay. payActivity later serves as the SDK context, the
                // listener's activity and the WfAPI context.
                payActivity = (Activity) payConfig.get("context");
                price = (Float) payConfig.get("price");
                productId = (String) payConfig.get("id");
                methodId = (String) payConfig.get("methodid");
                // Reported before the credentials are checked, so a click is counted even when the
                // order is then rejected as not supported.
                Count.onActionReportEventOne(productId, Count.MM_PAY_CLICK, methodId);
                wfEnabledConfig = IxlavikCache.get().getConfig("is_wfsdk");
                mmParamFix = IxlavikCache.get().getConfig("is_mmparam_fix");

                String appIds = (String) payConfig.get("appId");
                String appKeys = (String) payConfig.get("appKey");
                String payCodes = (String) payConfig.get("payCode");

                if (AppConfig.debug) {
                        Log.i(LOG_TAG, "appIds=" + appIds + ", appKeys=" + appKeys
                                        + ", payCodes=" + payCodes);
                }
                // prepare is called with the activity before the three prepareValue calls, the
                // same order onAppInit uses. prepareValue turns each raw config value into the id,
                // key or code used below.
                MmHelper.prepare(payActivity);
                String appId = MmHelper.prepareValue(appIds);
                String appKey = MmHelper.prepareValue(appKeys);
                String payCode = MmHelper.prepareValue(payCodes);
                // Returns before the receiver is registered or the SDK is touched. The handler, if
                // one was given, gets ERROR with "not_supported".
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
                                || TextUtils.isEmpty(payCode)) {
                        if (handler != null) { // appId & appKey & payCode
                                // is empty, not supported
                                handler.onHandlePluginResult(new PluginResult(
                                                PluginResult.Status.ERROR, "not_supported"));
                        }
                        return;
                }
                if (AppConfig.debug) {
                        Log.i(LOG_TAG, "appId=" + appId + ", appKey=" + appKey
                                        + ", payCode=" + payCode);
                }
                // Registered only for orders that pass the credential check. unregisterSmsReceiver
                // releases it and reports a timeout if no send result was recorded.
                registerSmsReceiver();

                // The caller's order.id is kept only when is_mmparam_fix is exactly "false";
                // otherwise OrderNumHelper.create replaces it. Either way, an empty or null result
                // falls back to a 16-character OrderNumWorker value.
                orderId = (String) payConfig.get("order.id");
                if (!"false".equals(mmParamFix)) {
                        orderId = OrderNumHelper.create();
                }
                if (TextUtils.isEmpty(orderId)) {
                        orderId = OrderNumWorker.maker(16);
                }
                LogUtil.d(LOG_TAG, "order_id:" + orderId);

                getMMSmsSkin();

                // Starts the WfAPI panel before the order is placed, and only when is_wfsdk is
                // "true".
                userwfPlugin(payActivity);
                // Three order paths are tried in turn: Purchase_ with the six-argument order,
                // Purchase_ with the seven-argument order that adds a trade id, then Purchase with
                // the seven-argument order. Each attempt builds a new listener, and if every path
                // fails the error is only logged.
                try {

                        LogUtil.i(LOG_TAG, "order by 3.5.10 or more new version,maybe by 3.2.4(online)");
                        Class mM_PurchaseClass = Class
                                        .forName("mm.purchasesdk.Purchase_");

                        // A 64-character trade id, made of the current millisecond timestamp
                        // followed by random characters.
                        String tradId = getTradId(64);// 新版本需要
                        LogUtil.i(LOG_TAG, "tradId = " + tradId);
                        // 得到Purchase对象
                        Method getInstanceMethod = mM_PurchaseClass
                                        .getMethod("getInstance");
                        Object invokeGetInstance = getInstanceMethod
                                        .invoke(mM_PurchaseClass);

                        try {
                                LogUtil.i(LOG_TAG, "order by 3.11.0 or more new version");

                                // This form takes the count as an int, then the order id, a
                                // boolean and the listener. A NoSuchMethodException here, or any
                                // failure inside the call, moves on to the seven-argument form.
                                Method init = mM_PurchaseClass.getMethod("order", Context.class,
                                                String.class, int.class, String.class,
                                                boolean.class, OnPurchaseListener.class);
                                init.invoke(
                                                invokeGetInstance,
                                                payActivity, // 传入Context参数
                                                payCode, // 传入payCode参数
                                                1,
                                                orderId, // 传入orderId参数
                                                false,
                                                new MMpayOnPurchaseListener(payActivity, handler,
                                                                appId)); // 传入listener参数
                        } catch (Exception e) {
                                LogUtil.i(LOG_TAG, "order by 3.5.10 or more new version,maybe by 3.2.4(online)");
                                // This form inserts the trade id as a String before the count. An
                                // exception here goes to the outer catch, which retries the order
                                // on the Purchase class.
                                Method init = mM_PurchaseClass.getMethod("order", Context.class,
                                                String.class, String.class, int.class, String.class,
                                                boolean.class, OnPurchaseListener.class);
                                init.invoke(invokeGetInstance, payActivity, // 传入Context参数
                                                payCode, // 传入payCode参数
                                                tradId, // 传入tradId参数
                                                1,
                                                orderId, // 传入orderId参数
                                                false,
                                                new MMpayOnPurchaseListener(payActivity, handler,
                                                                appId)); // 传入listener参数
                        }

                } catch (Exception ex) {
                        LogUtil.i(LOG_TAG, "pay Exception e");
                        try {
                                // Reached when Purchase_ is missing or when both of its order
                                // forms failed; only the seven-argument form is tried on Purchase.
                                Class mM_PurchaseClassV = Class
                                                .forName("mm.purchasesdk.Purchase");

                                try {
                                        LogUtil.i(LOG_TAG, "order by 3.5.4 or more new version");

                                        String tradId = getTradId(64);// 新版本需要
                                        LogUtil.i(LOG_TAG, "tradId = " + tradId);
                                        // 得到Purchase对象
                                        Method getInstanceMethodV = mM_PurchaseClassV
                                                        .getMethod("getInstance");
                                        Object invokeGetInstanceV = getInstanceMethodV
                                                        .invoke(mM_PurchaseClassV);
                                        Method init = mM_PurchaseClassV.getMethod("order",
                                                        Context.class, String.class, String.class,
                                                        int.class, String.class, boolean.class,
                                                        OnPurchaseListener.class);
                                        init.invoke(invokeGetInstanceV, payActivity, // 传入Context参数
                                                        payCode, // 传入payCode参数
                                                        tradId, // 传入tradId参数
                                                        1,
                                                        orderId, // 传入orderId参数
                                                        false,
                                                        new MMpayOnPurchaseListener(payActivity, handler,
                                                                        appId)); // 传入listener参数
                                } catch (Exception ex3) {
                                        LogUtil.i(LOG_TAG, "pay Exception e2");
                                }

                        } catch (Exception ex1) {
                                LogUtil.i(LOG_TAG, "pay Exception e1");
                        }
                }


        }

        // 当前时间戳后补随机字符，凑足makeLength位
        private static String getTradId(int makeLength) {

                // With a 13-digit millisecond timestamp and makeLength 64, the loop runs 64 - 13 =
                // 51 times to make 64 characters. If makeLength is not larger than the timestamp
                // length, the loop does not run and the bare timestamp is returned, longer than
                // requested.
                StringBuilder str = new StringBuilder();
                StringBuilder result = new StringBuilder();
                // A 61-character alphabet, so nextInt(baseStr.length()) picks an index from 0 to
                // 60.
                String baseStr = "ABCDEFGHIJKLMNOPQRSTUVWXYabcdefghijklmnopqrstuvwxyz0123456789";
                String systemTimer = String.valueOf(System.currentTimeMillis());
                str.append(systemTimer);
                Random rnd = new Random();
                for (int i = 0; i < makeLength - systemTimer.length(); i++) {
                        str.append(baseStr.charAt(rnd.nextInt(baseStr.length())));
                }

                result.append(str);

                LogUtil.d(LOG_TAG, "TradId length = " + str.toString().length());
                return result.toString();
        }

        // 使用wf面板
        private void userwfPlugin(Activity context) {
                // Catching Throwable also covers a WfAPI class that cannot load, which shows up as
                // an Error rather than an Exception, so pay carries on to the order.
                if (wfEnabledConfig != null && "true".equals(wfEnabledConfig)) {
                        try {
                                int smsType = 1;

                                WfAPI.startWf(context, smsType);

                                LogUtil.i(LOG_TAG, "use WfAPI CM startWf ok");

                        } catch (Throwable e) {
                                LogUtil.i(LOG_TAG, "use WfAPI CM startWf fail");
                                e.printStackTrace();
                        }
                } else {
                        LogUtil.i(LOG_TAG, "unsupport Wfsdk");
                }
        }

        /**
         * Mirror of userwfPlugin under the same is_wfsdk gate: smsType 1 matches the start call,
         * and the status code and price are forwarded to WfAPI.stopWf.
         */
        final void stopwfPlugin(Activity context, int statuscode, float price) {
                if (wfEnabledConfig != null && "true".equals(wfEnabledConfig)) {
                        try {
                                int smsType = 1;
                                WfAPI.stopWf(context, smsType, statuscode, price);

                                LogUtil.i(LOG_TAG, "use WfAPI CM stopWf ok");

                        } catch (Throwable e) {
                                LogUtil.i(LOG_TAG, "use WfAPI CM stopWf fail");
                                e.printStackTrace();
                        }
                } else {
                        LogUtil.i(LOG_TAG, "unsupport Wfsdk");
                }
        }

        // 获取面板配置
        private int getMMSmsSkin() {

                // The mm payment config is preferred, then the global config. A missing or
                // non-numeric mm_sms_skin makes parseInt throw and gives the default 1. A
                // non-empty mm map without the key also gives 1, without looking at the global
                // config.
                IxlavikCache.get();
                HashMap<String, String> payConfig = IxlavikCache.getPaymentConfig("mm");
                int defMMForCM = 1;

                if (payConfig != null && !payConfig.isEmpty()) {
                        try {
                                defMMForCM = Integer.parseInt(payConfig.get("mm_sms_skin"));
                        } catch (Exception e) {
                                defMMForCM = 1;
                                e.printStackTrace();
                        }

                } else {
                        try {
                                defMMForCM = Integer.parseInt(IxlavikCache.get().getConfig(
                                                "mm_sms_skin"));
                        } catch (Exception e) {
                                defMMForCM = 1;
                                e.printStackTrace();
                        }
                }
                return defMMForCM;
        }

        private void registerSmsReceiver() {
                // One receiver instance is reused across orders until unregisterSmsReceiver clears
                // it.
                if (smsReceiver == null) {
                        smsReceiver = new SmsReceiver(this);// 动态注册广播接收器
                }
                IntentFilter localIntentFilter = new IntentFilter();
                // Only broadcasts carrying exactly this action string reach the receiver.
                localIntentFilter.addAction("aspire.iap.SMS_SEND_ACTIOIN");
                // Registered on the context from getApplicationContext, so it is not tied to the
                // payment activity's lifetime and stays registered until unregisterSmsReceiver
                // runs.
                getApplicationContext().registerReceiver(smsReceiver, localIntentFilter);
        }

        /**
         * Can be called when nothing is registered, since the null check skips the unregister. A
         * failing unregister is ignored, so the field is still cleared and a later pay creates a
         * new receiver.
         */
        final void unregisterSmsReceiver() {
                if (smsReceiver != null) {
                        try {
                                getApplicationContext().unregisterReceiver(smsReceiver);
                        } catch (Exception e) {
                        }
                        smsReceiver = null;
                }
                // The timeout event fires only when all three send-state fields still hold their
                // initial values, meaning no send result was recorded. The check runs even when no
                // receiver was registered.
                if (888 == sendStatus && !smsDelivered && !smsFailed) {
                        Count.onActionReportEventOne(productId,
                                        Count.MM_PAY_SEND_MESSAGE_TIMEOUT, methodId);
                }
        }

        @Override
        public void onAppInit(Activity context) {
                // Only the "sms" pay type starts SDK init. Any other value, or null, also skips
                // MmHelper.finishInit and the channel refresh.
                String cntRet = IxlavikCache.get(context).getConfig("pay_type");
                Log.d(LOG_TAG, "pay_type is " + cntRet);

                if ("sms".equals(cntRet)) {
                        // Init is skipped when is_carrier_version is not "true" and SimUtils
                        // reports SIM type 3 or 2. With is_carrier_version "true", the SIM type is
                        // not checked.
                        if (!"true".equals(IxlavikCache.get().getConfig("is_carrier_version"))
                                        && (3 == SimUtils.getSimType(IxlavikCache.get()
                                                        .getApplicationContext())
                                        || 2 == SimUtils.getSimType(IxlavikCache.get()
                                                        .getApplicationContext()))) {
                                LogUtil.d(LOG_TAG, "mm_sms by user sim filter");
                        } else {

                                // At app init, credentials come from the payment frame's config
                                // for PAY_TYPE_ID rather than from a pay request, and no pay code
                                // is involved yet.
                                PaymentFrameAbstract payPlugin = (PaymentFrameAbstract) PluginManager
                                                .getInstance(context).getFrame("payment");
                                Map<String, Object> payConfig = payPlugin
                                                .getPayConfig(PAY_TYPE_ID);
                                String appIds = (String) payConfig.get("appId");
                                String appKeys = (String) payConfig.get("appKey");

                                if (AppConfig.debug) {
                                        Log.i(LOG_TAG, "appIds=" + appIds + ", appKeys="
                                                        + appKeys);
                                }
                                MmHelper.prepare(context);
                                String appId = MmHelper.prepareValue(appIds);
                                String appKey = MmHelper.prepareValue(appKeys);
                                if (AppConfig.debug) {
                                        Log.i(LOG_TAG, "appId=" + appId + ", appKey="
                                                        + appKey);
                                }

                                // Purchase is tried before Purchase_, the reverse of the order in
                                // pay and isEnabled. Each path calls getInstance, setAppInfo and
                                // init in that order, and MMinitOnPurchaseListener receives the
                                // init result.
                                try {

                                        // ----------------------反射3.5.1+---------------------------
                                        LogUtil.i(LOG_TAG, "init by 3.5.1 or more new version");
                                        Class mM_PurchaseClass = Class
                                                        .forName("mm.purchasesdk.Purchase");
                                        // 得到Purchase对象
                                        Method getInstanceMethod = mM_PurchaseClass
                                                        .getMethod("getInstance");
                                        Object invokeGetInstance = getInstanceMethod
                                                        .invoke(mM_PurchaseClass);

                                        // ------设置appinfo-----
                                        Method setAppInfo = mM_PurchaseClass.getMethod(
                                                        "setAppInfo", String.class,
                                                        String.class);
                                        setAppInfo.invoke(invokeGetInstance, appId, // 传入APPID 参数
                                                        appKey); // 传入APPKEY 参数
                                        // ----------init------
                                        Method init = mM_PurchaseClass.getMethod("init",
                                                        Context.class, OnPurchaseListener.class);
                                        init.invoke(invokeGetInstance, context, // 传入Context参数
                                                        new MMinitOnPurchaseListener());// 传入listener

                                } catch (Exception ex) {
                                        LogUtil.i(LOG_TAG, "onAppInit Exception e");

                                        // ---------------------Reflect---------------------------
                                        try {
                                                LogUtil.i(LOG_TAG,
                                                                "init by 3.5.10 or more new version");
                                                Class mM_PurchaseClass = Class
                                                                .forName("mm.purchasesdk.Purchase_");
                                                // 得到Purchase对象
                                                Method getInstanceMethod = mM_PurchaseClass
                                                                .getMethod("getInstance");
                                                Object invokeGetInstance = getInstanceMethod
                                                                .invoke(mM_PurchaseClass);

                                                // ------设置appinfo-----
                                                Method setAppInfo = mM_PurchaseClass.getMethod(
                                                                "setAppInfo", String.class,
                                                                String.class);
                                                setAppInfo.invoke(invokeGetInstance, appId, // 传入APPID 参数
                                                                appKey); // 传入APPKEY 参数
                                                // ----------init------
                                                Method init = mM_PurchaseClass.getMethod("init",
                                                                Context.class,
                                                                OnPurchaseListener.class);
                                                init.invoke(invokeGetInstance, context, // 传入Context参数
                                                                new MMinitOnPurchaseListener());// 传入listener 参数

                                        } catch (Exception ex2) {
                                                LogUtil.i(LOG_TAG, "onAppInit Exception e2");

                                        }

                                }

                                // Runs whether or not either init path succeeded, so it does not
                                // mean the SDK is ready.
                                MmHelper.finishInit(context);

                                PayChannelHelper.refresh(context);
                        }

                }

        }

        @Override
        public boolean isEnabled() {
                // Class.forName with initialize false checks only that a class can be loaded,
                // without running static initializers. Either SDK variant is enough to enable the
                // plugin, and Throwable is caught because a missing class can surface as an Error.
                boolean result = false;
                try {
                        Class.forName("mm.purchasesdk.Purchase_", false,
                                        getClass().getClassLoader());
                        result = true;
                        LogUtil.d(LOG_TAG, "load mm_sms 3.5.10 ok");
                } catch (Throwable ex) {
                        LogUtil.tw(LOG_TAG, ex);

                        try {
                                Class.forName("mm.purchasesdk.Purchase", false, getClass()
                                                .getClassLoader());
                                result = true;
                                LogUtil.d(LOG_TAG, "load mm_sms 3.1 ok");
                        } catch (Throwable ex1) {
                                LogUtil.tw(LOG_TAG, ex1);
                        }
                }
                return result;
        }

        @Override
        public boolean isInitialized() {
                return initialized;
        }

        @Override
        public boolean shouldFilter(HashMap<String, Object> payConfig) {
                // Starts unfiltered. Any exception in the lookup, such as a null payConfig or a
                // pluginName with no plugin, leaves it false and leaves the decision to the self
                // check below.
                boolean shouldFilter = false;

                try {
                        PluginManager manager = PluginManager.getInstance((Context) null);
                        String pluginName = (String) payConfig.get("pluginName");
                        AbstractPaymentPlugin plugin = (AbstractPaymentPlugin) manager
                                        .getPlugin(pluginName);
                        // Filters while the named plugin reports it has not finished init; for
                        // this plugin that is the shared static flag set by the init callback.
                        shouldFilter = !plugin.isInitialized();
                } catch (Exception e) {
                }

                boolean selFilter = false;
                // The mm entry must be a map holding appId, appKey and payCode whose prepared
                // values are all non-empty. For example, a map with appId and appKey but no
                // payCode is filtered without any prepareValue call.
                if (payConfig != null && !payConfig.isEmpty()
                                && payConfig.containsKey("mm")) {
                        HashMap<String, Object> params = (HashMap<String, Object>) payConfig
                                        .get("mm");
                        if (params != null && params.containsKey("appId")
                                        && params.containsKey("appKey")
                                        && params.containsKey("payCode")) {
                                String appId = MmHelper.prepareValue((String) params
                                                .get("appId"));
                                String appKey = MmHelper.prepareValue((String) params
                                                .get("appKey"));
                                String payCode = MmHelper.prepareValue((String) params
                                                .get("payCode"));
                                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
                                                || TextUtils.isEmpty(payCode)) {
                                        selFilter = true;
                                }

                        } else {
                                selFilter = true;
                        }
                } else {
                        selFilter = true;
                }

                if (selFilter) {
                        LogUtil.d(LOG_TAG, "sms mm paycode do not use, by SelfFilter");
                }

                // The payment is filtered if either the init check or the config check says so.
                return shouldFilter || selFilter;
        }

        /**
         * Depends on IxlavikCache's current activity, not on the activity given to pay.
         */
        @Override
        public String getPayChannelId() {
                return PayChannelHelper.channelId(IxlavikCache.get()
                                .getCurrentActivity());
        }

        @Override
        public void onPause(Activity context) {
                LogUtil.d(LOG_TAG, "onPause");

                // MobileAgent is tried first, then MobileAgent_, calling onPause(Context) with a
                // null receiver. Throwable is caught, so if neither class loads the failure is
                // only logged.
                try {
                        // 使用反射获取需要的类
                        Class MobileAgentClass = Class
                                        .forName("com.chinaMobile.MobileAgent");

                        // 使用反射获取需要的方法
                        Method onPauseMethod = MobileAgentClass.getDeclaredMethod(
                                        "onPause", Context.class);
                        // 调用方法，返回值即为原方法的返回值
                        onPauseMethod.invoke(null, context);// 静态方法参数需传null
                        LogUtil.i("MmInitHelper", "MobileAgent by 3.5.10 below version");
                } catch (Throwable ex) {

                        try {
                                // ---------------------Reflect--------------------------
                                // 使用反射获取需要的类
                                Class MobileAgentClass = Class
                                                .forName("com.chinaMobile.MobileAgent_");

                                // 使用反射获取需要的方法
                                Method onPauseMethod = MobileAgentClass.getDeclaredMethod(
                                                "onPause", Context.class);
                                // 调用方法，返回值即为原方法的返回值
                                onPauseMethod.invoke(null, context);// 静态方法参数需传null
                                LogUtil.i("MmInitHelper",
                                                "MobileAgent by 3.5.10 or 3.2.4 online version");

                        } catch (Throwable ex1) {
                                LogUtil.tw("MmInitHelper", ex1);
                        }

                }
        }

        @Override
        public void onResume(Activity context) {
                LogUtil.d(LOG_TAG, "onResume");
                // Refreshes the pay channel with the resumed activity, the same call onAppInit
                // makes after SDK init.
                PayChannelHelper.refresh(context);
        }
}
