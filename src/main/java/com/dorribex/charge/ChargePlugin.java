/*
 * Forwards the app's charge, purchase, redeem, subscription, query and exit requests to the
 * payment SDK's static API. Small callback objects, one per call, turn each SDK outcome into a
 * PluginResult or a PayResultListener call. Most callback-style methods answer at once with ERROR
 * and the text "pay sdk jar no found!" when the SDK is absent; initDskyPay answers OK instead, and
 * the query methods return false, null or -1. Several overloads check by reflection whether the
 * SDK has a newer method signature and otherwise fall back to an older overload. The singleton,
 * the log tag read by the callback classes and the chargeOnce flag mirrored into the SDK are the
 * shared state.
 */
package com.dorribex.charge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.android.Ixlavik;
import com.ixlavik.android.IxlavikAccount;
import com.ixlavik.android.IxlavikSettings;
import com.ixlavik.lib.bean.PaymentMethod;
import com.ixlavik.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.dorribex.jo.api.ChargeApi;
import com.dorribex.jo.api.ChargeService;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginInfo;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.plugin.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * adapts the Ixlavik payment SDK to ChargeService; most entry points first check isEnable so the app
 * still runs when the SDK jar is absent.
 */
public class ChargePlugin extends Plugin implements ChargeService, OnLoginListener{

	private static ChargePlugin instance;
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ChargePlugin getInstance(){
		if(instance == null){
			instance = new ChargePlugin();
		}
		return instance;
	}
		
	/**
	 * The callback classes read this field as their log tag through the plugin reference they
	 * hold.
	 */
	String tag = "DefrayPlugin";
	
	/**
	 * Holds a local copy of the last value given to setCharegeOnce. getCharegeOnce returns this
	 * copy rather than asking the SDK, and it stays false until setCharegeOnce is called.
	 */
	private boolean chargeOnce = false;
	
	@Override
	protected void onInitialize(Context ctx) {
	}

	@Override
	public void onUserLoggedIn(Activity activity) {
		// Does nothing when the SDK is missing or the activity is null, so the SDK gets no account
		// on that login.
		if(isEnable() && activity != null){
			// the login's token signs the payment SDK's orders
			String token = SdkConfig.getInstance().getConfigValue("access_token");
			String secret = SdkConfig.getInstance().getConfigValue("token_secret");
			// Both values are cast to String, so a non-String stored under Userid or Gameid throws
			// ClassCastException here.
			String userId = (String)SdkConfig.getInstance().getValue("Userid");
			String gameId = (String)SdkConfig.getInstance().getValue("Gameid");
			Log.e("DefrayPlugin", userId+","+gameId);
			Ixlavik.setAccountInfo(activity, new IxlavikAccount(token, secret, userId, gameId));
		}
	}
	
	@Override
	public void initDskyPay(Activity act, String imsi, String extraInfo,final PluginResultCallback callback) {
		// When the SDK is absent this reports OK rather than ERROR, so the caller's init flow
		// continues as if initialization had succeeded.
		if(!isEnable()){
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK));
			}
		}else{
			String key = SdkConfig.getInstance(act).getConsumerKey();
			String secret = SdkConfig.getInstance(act).getConsumerSecret();
			String channelId = SdkConfig.getInstance(act).getChannelId();
			LogUtil.d(tag, "initDskyPay,  consumerKey: "+key
					+" channelId: "+channelId);
			// Initialization completes asynchronously. SdkInitCallback reports OK only when the
			// SDK signals completion, and it checks the callback for null.
			Ixlavik.initialize(act, new IxlavikSettings(key, secret, channelId), new SdkInitCallback(this, callback));
		}
	}

	@Override
	public void showChargeView(String extraInfo, String serverId, PluginResultCallback callback) {
		// Each charge-page and unit-price purchase entry points the SDK at the activity SdkConfig
		// holds before opening the SDK's UI.
		Ixlavik.setCurrentActivity(SdkConfig.getInstance().getActivity());
		// passes -1 and a null description where the other overload passes the caller's amount and
		// description.
		Ixlavik.showChargePage(-1, null, extraInfo, serverId, 1, new ChargeOrderCallback(this,callback));
	}

	@Override
	public void showChargeView(float needAmount,
			String needDescription, String extraInfo, String serverId, PluginResultCallback callback) {
		Log.e("DefrayPlugin", "调用支付接口");
		Ixlavik.setCurrentActivity(SdkConfig.getInstance().getActivity());
						
		// Orders created on this page reach the caller as OK through ChargeOrderCallback, and
		// closing the page reports ERROR.
		Ixlavik.showChargePage(needAmount, needDescription, extraInfo, serverId, 1, new ChargeOrderCallback(this,callback));
	}

	@Override
	public void purchaseProduct(String identifier, float unitPrice, String productPrompt,
			String description, String extraInfo, PluginResultCallback callback) {
		Ixlavik.setCurrentActivity(SdkConfig.getInstance().getActivity());
		Ixlavik.purchaseProduct(identifier, unitPrice, description, extraInfo, null, 1, new ChargeOrderCallback(this, callback));
	}

	@Override
	public void setCharegeOnce(boolean order) {
		// The value is kept locally and also forwarded, so the SDK's setting and getCharegeOnce
		// stay in step as long as changes go through this method.
		chargeOnce = order;
		Ixlavik.setCharegeOnce(order);
	}

	@Override
	public boolean getCharegeOnce() {
		return chargeOnce;
	}

	@Override
	public void setCharegeSuccess(boolean order) {
	}
	
	@Override
	public boolean getCharegeSuccess() {
		return false;
	}
	
	@Override
	public void orderCreated(String orderId) {
	}
	
	@Override
	public void onChargePageFinished() {
	}
	@Override
	public int getColor(String param) {
		return 0;
	}
	
    @Override
    public void showExit(Activity act, PluginResultCallback callback) {
    	// The exit outcome reaches the caller through ExitResultCallback. Unlike the guarded
    	// methods, this calls the SDK without an isEnable check.
    	Ixlavik.showExit(act, new ExitResultCallback(this,callback));
    }
    
	@Override
	public void onApplicationCreate(Context context)
	{
		// The application-level hook is forwarded only when the SDK class can be found.
		if(isEnable()){
			Ixlavik.onApplicationCreate(context);
		}
	}

	
	/**
	 * Registers an extra payment plugin named by the config key openJointOperatePay. A null or
	 * empty value skips the whole step.
	 */
	private void jointOperatingPay(Context context){
		String paymethodId = SdkConfig.getInstance().getString("openJointOperatePay");
		if(!TextUtils.isEmpty(paymethodId)){
			PluginInfo pli = PluginManager.getInstance(null).getPluginInfo(paymethodId);
			if(pli!=null){
				try {
					// The class is loaded with initialize set to false, so its static initializers
					// do not run during the lookup.
					Class<?> cls = Class.forName(pli.className, false, getClass().getClassLoader());
					Method mPayMethod = cls.getDeclaredMethod("getPayMethod", Context.class);
					mPayMethod.setAccessible(true);
					// Invoking with a null receiver means getPayMethod must be a static method
					// taking one Context.
					PaymentMethod payMethod = (PaymentMethod)mPayMethod.invoke(null, context);
					// asSubclass throws when the class is not a DynamicPaymentPlugin. Like a
					// missing method or a failed invoke, that lands in the catch below, which logs
					// and skips registration.
					Ixlavik.registerPaymentPlugin(SdkConfig.getInstance().getContext(), cls.asSubclass(DynamicPaymentPlugin.class), payMethod);
				} catch (Exception e) {
					Log.e(tag, "class ["+pli.className+"] not found");
					e.printStackTrace();
				}
			}else{
				Log.e(tag, "class ["+paymethodId+"] not found");
			}
		}
	}
	
	
	/**
	 * Builds the SDK account from the account channel and extension in SdkConfig plus the user id
	 * and game id held by the "user" plugin. onUserLoggedIn instead uses the access token, token
	 * secret and the Userid and Gameid values.
	 */
	public void setAccountInfo(){
		if(isEnable()){
			// Requires a plugin registered under "user" that implements UserInterface, because the
			// cast and the getExtendValue calls depend on it.
			UserInterface userInterface = (UserInterface) PluginManager.getInstance(SdkConfig.getInstance().getActivity()).getPlugin("user");
			String channelId = SdkConfig.getInstance().getAccountChannel();
			String extension = SdkConfig.getInstance().getAccountExtension();
			String userId = (String)userInterface.getExtendValue("LAST_LOGIN_USER_ID");
			String gameId = (String)userInterface.getExtendValue("GID");
			Ixlavik.setAccountInfo(SdkConfig.getInstance().getActivity(), new IxlavikAccount(channelId, extension, userId, gameId));
		}
	}
	
	@Override
	public void purchaseProduct(final Activity activity, String identifier,
			final PluginResultCallback callback) {
		// Every guarded callback-style method answers immediately with ERROR and this message when
		// the SDK is absent. A null callback is skipped.
		if(!isEnable()){
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
			}
		} else{
			// PAY_AFTER_CREATED selects the SDK's purchase mode for this call, and the outcome is
			// relayed to the callback by PluginPurchaseForwarder.
			Ixlavik.purchaseProduct(activity, identifier,Ixlavik.PAY_AFTER_CREATED, new PluginPurchaseForwarder(this, callback));
		}
		
		
	}
	
    @Override
    public String getGivensForProduct(String identifier) {
    	if(!isEnable()){
			// A missing SDK yields null, so callers must handle a null givens string.
			return null;
		}
        return Ixlavik.getGivensForProduct(identifier);
    }
    
    @Override
    public void getGivensListForProduct(final PluginResultCallback callback) {
    	if(!isEnable()){
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	}else{
    		Ixlavik.getGivensListForProduct(new PaymentResultCallback(this, callback));
    	}
    }

    @Override
    public boolean isProductPurchased(String identifier) {
    	if(!isEnable()){
			// A missing SDK reports the product as not purchased.
			return false;
		}
    	return Ixlavik.isProductPurchased(identifier);
    }
    
    @Override
    public void setCurrentActivity(final Activity activity) {
    	if(isEnable()){
    		Ixlavik.setCurrentActivity(activity);
    	}
    }
    
    @Override
    public void showRedeemView(final Activity activity,final PluginResultCallback callback) {
    	if(!isEnable()){
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	}else{
    		Ixlavik.showRedeemView(activity, new PaymentResultCallback(this, callback));
    	}
    }
    
    @Override
    public void getRedeemResult(Activity activity, String transactionId,
			final PluginResultCallback callback) {
		if (!isEnable()) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
			}
		} else {
			Ixlavik.getRedeemResult(activity, transactionId, new PaymentResultCallback(this,
					callback));
		}
    }

	@Override
	public boolean isSoundEnabled() {
		if(!isEnable()){
			return false;
		}
		return Ixlavik.isSoundEnabled();
	}
	
	@Override
	public int getSoundStatus() {
		if(!isEnable()){
			// -1 is what this method returns when the SDK is absent. Any other value comes
			// straight from the SDK.
			return -1;
		}
		return Ixlavik.getSoundStatus();
	}

	@Override
	public boolean isOperaterVersion() {
		if(!isEnable()){
			return false;
		}
		return Ixlavik.isOperaterVersion();
	}
	
	@Override
	public void onResume(Activity activity){
		if(isEnable()){
			Ixlavik.onResume(activity);
		}
	}
	
	@Override
	public void onPause(Activity activity){
		if(isEnable()){
			Ixlavik.onPause(activity);
		}
	}
	
	// the payment SDK is optional; check whether its jar is on the class path
	private boolean isEnable(){
		// Uses initialize false so the probe does not run the SDK's static initializers. Catching
		// Throwable covers NoClassDefFoundError and other linkage errors as well as
		// ClassNotFoundException. The lookup runs again on every call and prints a stack trace
		// each time the class is missing.
		boolean result = false;
		try {
			Class.forName("com.ixlavik.android.Ixlavik", false, getClass().getClassLoader());
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
    public void getPredictPayment (final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.getPredictPayment (new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void getPredictPayment (String paymethodId, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.getPredictPayment (paymethodId, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void purchaseProduct(Activity ctx, String identifier, int paymethodId, float amount, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		// The paymethodId and amount overload goes through the same forwarder as the
    		// identifier-only purchase.
    		Ixlavik.purchaseProduct(ctx, identifier, paymethodId, amount, new PluginPurchaseForwarder(this, callback));
    	}
    }
	
	@Override
    public void isAvailablePayment (Activity act, int paymentId, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.isAvailablePayment (act, paymentId, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void getPayInfo (Activity act, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		// The public name getPayInfo maps to the SDK's getPayPreInfo.
    		Ixlavik.getPayPreInfo(act, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void thirdpayAgreementQuery(int operatorCode, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.thirdPayAgreementQuery(operatorCode, new PaymentResultCallback(this, callback));
    	}
    }
	
	
	@Override
    public void thirdpayAgreementSign(int operatorCode, String flagName, String credential_info, 
    		final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.thirdPayAgreementSign(operatorCode, flagName, credential_info, new PaymentResultCallback(this, callback));
    	}
    }
	
	
	@Override
    public void thirdpaySignAckVerify(int operatorCode, String verifyCode, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.thirdPaySignAckVerify(operatorCode, verifyCode, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void thirdpayAgreementunsign(int operatorCode, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.thirdPayAgreementunsign(operatorCode, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void isSupportSms(String productIdentify,final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.isSupportSms(productIdentify, new PaymentResultCallback(this, callback));
    	}
    }
	
	
	@Override
    public void isOwnProudct (String productCode, String productId, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		Ixlavik.isOwnProudct(productCode, productId, new PaymentResultCallback(this, callback));
    	}
    }
	
	@Override
    public void createOrder (Activity act, int paymentId, String title, String extraInfo, Map<String, Object> extraData, 
    		String serverId, float price, final PluginResultCallback callback) {
    	if (!isEnable()) {
    		if (callback != null) {
    			callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
    		}
    	} else {
    		try {
				// The asynchronous outcome arrives through CreateOrderCallback. An exception
				// thrown synchronously by createOrder is turned into an ERROR whose data is the
				// exception's toString text.
				Ixlavik.createOrder(act, paymentId, title, extraInfo, extraData, serverId, price, new CreateOrderCallback(this, callback));
			} catch (Exception e) {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, e.toString()));
				}
			}
    	}
    }

	@Override
	public boolean isSmsUser(String identifier) {
		// Has no isEnable guard, so it needs the SDK on the class path to run.
		return Ixlavik.isSmsUser(identifier);
	}

	/*
	 * 购买接口
	 */
	@Override
	public void purchaseProduct(final Activity context, final String identifier,
			final PayResultListener listener){
		LogUtil.d(tag, "purchaseProduct(final Activity context, final String identifier, final PayResultListener listener)");
		// SmsPurchaseHandler receives the activity and identifier along with the listener, so it
		// can act on this product after the SDK replies.
		Ixlavik.purchaseProduct(context, identifier, Ixlavik.PAY_AFTER_CREATED, new SmsPurchaseHandler(this, context, identifier, listener));	
	}
	
	
	@Override
	public void dskyPay(Activity activity,String productCode, int payMethodId,
			float price, final PayResultListener listener) {
		// The price overload reports to a PayResultListener through PriceOrderCallback, which is
		// also given the product code and activity.
		Ixlavik.purchaseProduct(activity, productCode, payMethodId, price, new PriceOrderCallback(this, listener, productCode, activity));
		
	}

	@Override
	public void subscription(Activity activity, String operatorCode,
			int goodsNum, PluginResultCallback callback) {
		if (!isEnable()) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
			}
		} else {
			// Subscribe, close and query all relay the SDK's reply through
			// PluginPurchaseForwarder, the same path the purchase methods use.
			Ixlavik.subscription(activity, operatorCode, goodsNum, new PluginPurchaseForwarder(this, callback));
		}
	}
	@Override
	public void subscriptionclose(Activity activity, String operatorCode,
			int goodsNum, PluginResultCallback callback) {
		if (!isEnable()) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
			}
		} else {
			Ixlavik.subscriptionclose(activity, operatorCode, goodsNum, new PluginPurchaseForwarder(this, callback));
		}
	}
	@Override
	public void subscriptionquery(Activity activity, String operatorCode,
			int goodsNum, PluginResultCallback callback) {
		if (!isEnable()) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "pay sdk jar no found!"));
			}
		} else {
			Ixlavik.subscriptionquery(activity, operatorCode, goodsNum, new PluginPurchaseForwarder(this, callback));
		}
	}
	@Override
	public boolean hasPaymentMethod(String paymentID) {
		// Calls the SDK directly with no isEnable guard.
		return Ixlavik.hasPaymentMethod(paymentID);
	}


	@Override
	public void purchaseProductWithThirdPay(final Activity context,
			final String idf, final PayResultListener listener) {
		LogUtil.d(tag, "purchaseProductWithThirdPay(final Activity activity,final String idf, final PayResultListener listener)");
		Ixlavik.purchaseProductWithThirdPay(context, idf, new PriceOrderCallback(this,listener,idf, context));
	}

	@Override
	public void showCmExit(Activity activity) {
		try {
			// Resolves showCmExit(Activity) by reflection, loading the class with the default
			// loader. Any lookup or invocation failure is printed and ignored, so the call then
			// has no effect.
			Class.forName("com.ixlavik.android.Ixlavik").getMethod("showCmExit", Activity.class).invoke(null,activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isNeedCTPayConfirm(){
		return Ixlavik.isNeedCTPayConfirm();
	}
	
	final void submitSMS(final Context context, String identifier, final int payType) {
		// Requires a plugin registered under "jo" that implements ChargeApi. The result is cast
		// and used directly.
		final ChargeApi chargeApi = (ChargeApi)PluginManager.getInstance(null).getPlugin("jo");
		
		// proceeds only when the "jo" plugin reports function 112 as supported; otherwise there is
		// no price lookup. The looked-up price reaches SmsReportCallback together with payType.
		if(chargeApi.isFunctionSupported(ChargeApi.SMS_PAY_REPORT)) {
			// The report is made inside the price callback, so nothing is submitted until getPrice
			// answers.
			PluginResultCallback callback = new SmsReportCallback(this,payType,chargeApi,context);
			getPrice(identifier, callback);
		}
	}
	
	@Override
	public void purchaseProduct(final Activity activity, final String identifier, String extraInfo,
			final PayResultListener listener) {
		Log.d(tag, "purchaseProduct(final Activity context, final String identifier,final String extraInfo, final PayResultListener listener)");
		// When the SDK declares purchaseProduct(Activity, String, String, int, PurchaseCallback),
		// extraInfo is passed through. Otherwise the call falls back to the overload without it,
		// and extraInfo is dropped. For example, with an SDK that lacks that signature, the
		// purchase proceeds with the identifier only.
		if(isSupportExtraInfoMethod()){
			Ixlavik.purchaseProduct(activity, identifier,extraInfo, Ixlavik.PAY_AFTER_CREATED, new SmsPurchaseHandler(this, activity, identifier, listener));
		}else{
			purchaseProduct(activity, identifier, listener);
		}
	}
	/*
	 * 含有附加信息的第三方购买接口
	 */
	@Override
	public void purchaseProductWithThirdPay(final Activity activity,final String idf, String extraInfo, final PayResultListener listener) {
		LogUtil.d(tag, "purchaseProductWithThirdPay(final Activity activity, final String idf,final String extraInfo, final PayResultListener listener)");
		// Same probe-and-fall-back pattern as the purchase above: the fallback overload takes no
		// extraInfo, so the value is lost in that case.
		if(isSupportExtraInfoMethodThirdPay()){
			Ixlavik.purchaseProductWithThirdPay(activity, idf,extraInfo, new PriceOrderCallback(this, listener, idf, activity));
		}else{
			purchaseProductWithThirdPay(activity, idf, listener);
		}
	}
	

	@Override
	public void getPrice(String idf, final PluginResultCallback callback) {
		// The SDK's product lookup result is relayed to the callback by ProductInfoCallback.
		// submitSMS relies on this for its price.
		Ixlavik.getProductInfoByIdentifier(idf, new ProductInfoCallback(this, callback));
	}
	
	/**
	 * Returns null instead of throwing when the method is absent. getDeclaredMethod sees only
	 * methods declared on the class itself, not inherited ones, and parameter types must match
	 * exactly.
	 */
	private Method getDeclaredMethod(Class<?> clazz,String methodName,Class<?>... parameterTypes){
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return method;
	}
	private boolean isSupportExtraInfoMethod(){
		boolean support = true;
		// Parameter order String, String, int marks the extraInfo variant. The probe in
		// isSupportPurchaseProduct uses the order int, String.
		Method	method = getDeclaredMethod(Ixlavik.class, "purchaseProduct", Activity.class, String.class, String.class, int.class, Ixlavik.PurchaseCallback.class);
		if(method == null){
			support = false;
		}
		LogUtil.i(tag, "isSupportExtraInfoMethod  = "+support);
		return support;
	}
	
	private boolean isSupportExtraInfoMethodThirdPay(){
		boolean support = true;
		Method	method = getDeclaredMethod(Ixlavik.class, "purchaseProductWithThirdPay", Activity.class, String.class, String.class, Ixlavik.PurchaseCallback.class);
		if(method == null){
			support = false;
		}
		LogUtil.i(tag, "isSupportExtraInfoMethodThirdPay  = "+support);
		return support;
	}
	
	private boolean isSupportPurchaseProduct(){
		boolean support = true;
		// Matches purchaseProduct(Activity, String, int, String, PurchaseCallback), the
		// pay-method-id plus extraInfo form used by the extraInfo dskyPay.
		Method	method = getDeclaredMethod(Ixlavik.class, "purchaseProduct", Activity.class, String.class, int.class, String.class, Ixlavik.PurchaseCallback.class);
		if(method == null){
			support = false;
		}
		LogUtil.i(tag, "isSupportPurchaseProduct  = "+support);
		return support;
	}
	
	/**
	 * getField finds only public fields, including inherited ones, and returns true when the named
	 * field exists, whatever that name is.
	 */
	final boolean isResultHasOrderId(Class<?> clazz , String field){
		Field f = null;
		try {
			f = clazz.getField(field);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return !(f==null);
	}
	
	@Override
	public void dskyPay(Activity activity, String identifier, int payMethodId,
			String extraInfo, PayResultListener listener) {
		// When the SDK lacks the int-then-String purchaseProduct, this falls back to the price
		// overload with amount 1.0f and no extraInfo. For example, dskyPay(a, "p", 3, "x", l) then
		// becomes dskyPay(a, "p", 3, 1.0f, l).
		if(isSupportPurchaseProduct()){
			Ixlavik.purchaseProduct(activity, identifier, payMethodId, extraInfo, new PriceOrderCallback(this, listener, identifier, activity));
		}else{
			dskyPay(activity, identifier, payMethodId, 1.0f, listener);
		}
	}

	
	@Override
	public void showCmExit(Activity activity,final PluginResultCallback callback) {
		Log.d(tag, "showCmExit");
		try {
			// Referencing Ixlavik.ExitCallback in the lookup below also requires that nested type
			// to be present in the SDK.
			ExitResultCallback exitCallback = new ExitResultCallback(this,callback);
			// the two-argument showCmExit is looked up at run time; if the lookup fails, the stack
			// trace is printed and exitCallback is never handed to the SDK.
			Class.forName("com.ixlavik.android.Ixlavik").getMethod("showCmExit", Activity.class,Ixlavik.ExitCallback.class).invoke(null,activity,exitCallback);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
		
}
