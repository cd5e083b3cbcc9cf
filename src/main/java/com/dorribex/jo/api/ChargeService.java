/*
 * Declares the payment entry points that a charge plug-in offers the game, with no behavior of its
 * own. Two result styles coexist: methods taking a PluginResultCallback answer asynchronously
 * through it, while the purchase methods taking a PayResultListener hand their outcome to that
 * listener. Methods that return a value, such as isProductPurchased or getCharegeOnce, answer at
 * once, while their callback twins answer later.
 */
package com.dorribex.jo.api;

import android.app.Activity;
import android.content.Context;

import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.plugin.PluginResultCallback;

import java.util.Map;

/** The "charge" plug-in: payment, charge page, queries and exit dialogs of the payment SDK. */
public interface ChargeService
{
	void initDskyPay(Activity activity, String imsi, String extraInfo, PluginResultCallback callback);

	void showChargeView(String extraInfo, String serverId, PluginResultCallback callback);

	/**
	 * This overload adds the amount needed and its description to the plain charge page call.
	 */
	void showChargeView(float needAmount, String needDescription, String extraInfo, String serverId, PluginResultCallback callback);

	/**
	 * The purchaseProduct overloads differ in what identifies the sale: a price with prompts, an
	 * identifier alone, or an identifier with a pay method id and an amount.
	 */
	void purchaseProduct(String identifier, float unitPrice, String productPrompt, String description, String extraInfo, PluginResultCallback callback);

	void purchaseProduct(Activity activity, String identifier, PluginResultCallback callback);

	void purchaseProduct(Activity activity, String identifier, int paymethodId, float amount, PluginResultCallback callback);

	/**
	 * createOrder takes every order detail at once, price and server id included, and answers only
	 * through callback.
	 */
	void createOrder(Activity activity, int paymentId, String title, String extraInfo, Map<String, Object> extraData, String serverId, float price, PluginResultCallback callback);

	void purchaseProduct(Activity activity, String identifier, PayResultListener listener);

	void purchaseProduct(Activity activity, String identifier, String extraInfo, PayResultListener listener);

	/**
	 * The dskyPay overloads take either a product code with a price or an identifier with extra
	 * info, both with a pay method id.
	 */
	void dskyPay(Activity activity, String productCode, int payMethodId, float price, PayResultListener listener);

	void dskyPay(Activity activity, String identifier, int payMethodId, String extraInfo, PayResultListener listener);

	void purchaseProductWithThirdPay(Activity activity, String identifier, PayResultListener listener);

	void purchaseProductWithThirdPay(Activity activity, String identifier, String extraInfo, PayResultListener listener);

	/**
	 * setCharegeOnce and setCharegeSuccess each pair with a getter of the same flag name.
	 */
	void setCharegeOnce(boolean order);

	boolean getCharegeOnce();

	void setCharegeSuccess(boolean order);

	boolean getCharegeSuccess();

	void orderCreated(String orderId);

	void onChargePageFinished();

	int getColor(String param);

	/**
	 * showExit answers through callback; one showCmExit overload takes no callback, so its caller
	 * gets no result.
	 */
	void showExit(Activity activity, PluginResultCallback callback);

	void showCmExit(Activity activity);

	void showCmExit(Activity activity, PluginResultCallback callback);

	/**
	 * Lifecycle hooks: onApplicationCreate takes a Context, and the others take the activity
	 * concerned.
	 */
	void onApplicationCreate(Context context);

	void setCurrentActivity(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	/**
	 * getGivensForProduct returns its answer directly, while getGivensListForProduct answers only
	 * through callback.
	 */
	String getGivensForProduct(String identifier);

	void getGivensListForProduct(PluginResultCallback callback);

	boolean isProductPurchased(String identifier);

	void isOwnProudct(String productCode, String productId, PluginResultCallback callback);

	boolean hasPaymentMethod(String paymentId);

	void getPrice(String identifier, PluginResultCallback callback);

	void showRedeemView(Activity activity, PluginResultCallback callback);

	void getRedeemResult(Activity activity, String transactionId, PluginResultCallback callback);

	boolean isSoundEnabled();

	int getSoundStatus();

	boolean isOperaterVersion();

	boolean isNeedCTPayConfirm();

	void getPredictPayment(PluginResultCallback callback);

	/**
	 * getPredictPayment comes with and without a pay method id, which is given as text.
	 */
	void getPredictPayment(String paymethodId, PluginResultCallback callback);

	void isAvailablePayment(Activity activity, int paymentId, PluginResultCallback callback);

	void getPayInfo(Activity activity, PluginResultCallback callback);

	void isSupportSms(String productIdentify, PluginResultCallback callback);

	boolean isSmsUser(String identifier);

	/**
	 * The thirdpay agreement calls all take an int operator code, while the subscription calls
	 * take a text operator code and a goods count.
	 */
	void thirdpayAgreementQuery(int operatorCode, PluginResultCallback callback);

	void thirdpayAgreementSign(int operatorCode, String flagName, String credentialInfo, PluginResultCallback callback);

	void thirdpaySignAckVerify(int operatorCode, String verifyCode, PluginResultCallback callback);

	void thirdpayAgreementunsign(int operatorCode, PluginResultCallback callback);

	void subscription(Activity activity, String operatorCode, int goodsNum, PluginResultCallback callback);

	void subscriptionclose(Activity activity, String operatorCode, int goodsNum, PluginResultCallback callback);

	void subscriptionquery(Activity activity, String operatorCode, int goodsNum, PluginResultCallback callback);
}
