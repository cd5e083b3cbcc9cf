/*
 * Runs one WeChat payment at a time and reports its outcome to a PluginResultHandler. pay() checks
 * the config, network and WeChat client, then sets payFlag to 1 and calls createPreOrder.
 * createPreOrder posts the order to the server and hands the returned Payment to createOrder,
 * which sends a PayReq through the shared static wxApi. The outcome arrives in one of two ways.
 * onPayResult maps a WeChat result code and clears payFlag. If payFlag is still 1 when the
 * activity resumes, onResume calls checkOrderStatus to ask the server for the order status.
 * onInitialize must run before getString, because every user-facing message comes from the
 * ResourceManager it builds.
 */
package com.ixlavik.android.wechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlavik.android.Ixlavik;
import com.ixlavik.android.wechat.bean.Payment;
import com.ixlavik.lib.bean.PaymentMethod;
import com.ixlavik.lib.config.AppConfig;
import com.ixlavik.lib.internal.ActivityLifecycleListener;
import com.ixlavik.lib.internal.IxlavikCache;
import com.s1.lib.internal.RequestCallback;
import com.ixlavik.lib.internal.RequestExecutor;
import com.ixlavik.lib.internal.ResourceManager;
import com.s1.lib.internal.ServerError;
import com.ixlavik.lib.plugin.PluginResult;
import com.ixlavik.lib.plugin.PluginResultHandler;
import com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.ixlavik.lib.statistics.Count;
import com.ixlavik.lib.utils.DeviceUtil;
import com.ixlavik.lib.utils.LogUtil;
import com.ixlavik.lib.utils.RsaUtil;
import com.ixlavik.security.codec.base64.Base64Codec;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;

/**
 * A single shared instance. Each pay() call overwrites the per-payment fields (params, handler,
 * product, method, order id), so a second payment started before the first finishes replaces the
 * first one's state.
 */
public class WechatPayPlugin extends AbstractPaymentPlugin implements
		ActivityLifecycleListener {
	private static final String CHANNEL_NAME = "weixin";
	private static final String LOG_TAG = "WechatPayPlugin";
	private HashMap<String, Object> payParams;
	private HashMap<String, String> paymentConfig;
	/**
	 * Set to true after the first registration and never reset, so registration with WeChat
	 * happens at most once per process, using whatever app_id the config held at that time.
	 */
	private static boolean sdkRegistered = false;
	private Activity activity;
	private ResourceManager resourceManager;
	public static final int PAY_SUCCESS_CODE = 0;
	public static final int PAY_CANCEL_CODE = 1;
	private ProgressDialog progressDialog;
	/**
	 * Created only in registerToWeixin. pay and createOrder call it directly, so they depend on
	 * registration having run first.
	 */
	private static IWXAPI wxApi;
	/**
	 * The server order id from the last successful payments/create response. checkOrderStatus
	 * sends it, and it stays empty until an order has been created.
	 */
	String orderId = "";

	/**
	 * A zero-length array used only as the monitor object for getInstance.
	 */
	private static byte[] instanceLock = new byte[0];
	private static WechatPayPlugin instance = null;

	private String payFrom = "";
	private String productId = "";
	private String methodId = "";

	/**
	 * Set to 1 just before order creation starts. It goes back to 0 in onPayResult, onCreate,
	 * onResume and when order creation fails. A resume that finds it still at 1 triggers a server
	 * status check.
	 */
	public static int payFlag = 0;
	long progressStartTime;

	PluginResultHandler resultHandler;
	/**
	 * pay resets this to false. In this class it is otherwise only logged in onResume.
	 */
	public static boolean callbackToGame = false;

	private WechatPayPlugin() {

	}

	/**
	 * The outer null check avoids taking the lock once the instance exists. The inner check keeps
	 * two threads that both saw null from creating two instances.
	 */
	public static WechatPayPlugin getInstance() {
		long t = System.currentTimeMillis();
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new WechatPayPlugin();
				}
			}
		}
		LogUtil.d("leaderboard", "init UserPlugin take time:"
				+ (System.currentTimeMillis() - t));
		return instance;
	}

	/**
	 * Reads app_id from paymentConfig, so pay must have filled paymentConfig first. createWXAPI
	 * may return null, in which case registerApp is skipped.
	 */
	private void registerToWeixin(Context context) {
		String appID = paymentConfig.get("app_id");
		LogUtil.d(LOG_TAG, "registerToWeixin weixin_app_id: " + appID);

		WechatPayPlugin.wxApi = WXAPIFactory.createWXAPI(context, appID);

		if (WechatPayPlugin.wxApi != null) {
			WechatPayPlugin.wxApi.registerApp(appID);
		}
	}

	/**
	 * Maps a WeChat result code to a plugin result. 0 gives OK, ERR_COMM gives ERROR,
	 * ERR_USER_CANCEL gives CANCEL, and any other code gives ERROR. Each case also records a
	 * matching statistics event.
	 */
	public void onPayResult(int result) {
		LogUtil.d(LOG_TAG, "onPayResult " + result);

		// payParams is null until the first pay() call. Otherwise the raw code is kept in the
		// caller's map under third_status_code.
		if (payParams != null) {
			payParams.put("third_status_code", result);
		}

		if (resultHandler != null) {
			if (result == PAY_SUCCESS_CODE) {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.OK));
				Count.onActionReportEvent(productId, Count.WECHAT_PAY_SUCCESS, payFrom, methodId);
			} else if (result == com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_COMM) {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR,
						getString("tips_purchase_failed")));
				Count.onActionReportEvent(productId, Count.WECHAT_PAY_FAIL, payFrom, methodId);
			}  else if (result == com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL) {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.CANCEL,
						getString("tips_purchase_canceled")));
				Count.onActionReportEvent(productId, Count.WECHAT_PAY_CANCEL, payFrom, methodId);
			} else {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR,
						getString("tips_purchase_failed")));
				Count.onActionReportEvent(productId, Count.WECHAT_PAY_FAIL, payFrom, methodId);
			}
		}
		// Cleared even when there is no handler, so the next onResume does not start a status
		// check for this payment.
		payFlag = 0;
		LogUtil.i(LOG_TAG,"wechat onPayResult wechatpayFlag= "+payFlag);
	}



	/**
	 * Steps run in this order: resolve the config, persist it, register the SDK, then check
	 * network, client installation and API level. Only after all checks pass is payFlag set and
	 * the order created. Each failed check reports ERROR and stops the payment.
	 */
	@Override
	public void pay(HashMap<String, Object> data, PluginResultHandler handler) {
		LogUtil.i(LOG_TAG,"wecaht pay ");
		this.payParams = data;
		this.resultHandler = handler;

		this.productId = (String) data.get("id");
		this.methodId = (String) data.get("methodid");

		IxlavikCache.get();
		// The cached weixin payment config takes priority. When it is absent, the two plain config
		// keys are used, and both must be non-empty.
		this.paymentConfig = IxlavikCache.getPaymentConfig("weixin");

		callbackToGame = false;

		if (paymentConfig == null) {
			String wechat_partnerid = IxlavikCache.get().getConfig(
					"wechat_partnerid");
			String weixin_app_id = IxlavikCache.get().getConfig("weixin_app_id");

			if (TextUtils.isEmpty(weixin_app_id)
					|| TextUtils.isEmpty(wechat_partnerid)) {
				if (resultHandler != null) {
					resultHandler.onHandlePluginResult(new PluginResult(
							PluginResult.Status.ERROR,
							this.getString("wechat_configuration_fail")));
				}
				return;
			}
			paymentConfig = new HashMap<String, String>();
			paymentConfig.put("app_id", weixin_app_id);
			paymentConfig.put("partner_id", wechat_partnerid);

		}

		// Persists app id and partner id to the private ixlavik_p preferences with a synchronous
		// commit.
		saveWechatConfig(paymentConfig.get("app_id"),
				paymentConfig.get("partner_id"));

		saveIdentifier((String) data.get("identifier"));
		// register with WeChat once, before the first payment
		if (!sdkRegistered && this.sdkIsEnabled()) {
			// This only runs when the WeChat SDK class can be loaded. If it cannot, wxApi is never
			// created.
			this.registerToWeixin(IxlavikCache.get().getApplicationContext());
			sdkRegistered = true;
		}
		// data must contain pay_from, because equals is called on this value directly.
		this.payFrom = (String) data.get("pay_from");
		LogUtil.d(LOG_TAG, " Wechat pay_from = " + this.payFrom);
		if( this.payFrom.equals(Count.VALUE_CASUAL)){
			Count.onActionReportEvent(productId, Count.WECHAT_PAY_CLICK, payFrom, methodId);
		} 

		// The context entry must be an Activity. When it is null, the network check is skipped and
		// the flow goes straight to the installation check.
		this.activity = (Activity) data.get("context");

		if (this.activity != null
				&& !DeviceUtil.isNetworkAvailable(this.activity)) {
			this.makeToast(this.getString("wechat_network_no_good"));
			if (resultHandler != null) {
				resultHandler
						.onHandlePluginResult(new PluginResult(
								PluginResult.Status.ERROR,
								this.getString("wechat_network_error")));
			}
		} else if (!wxApi.isWXAppInstalled()) {
			this.makeToast(this.getString("wechat_dont_install"));
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR,
						this.getString("wechat_dont_install")));
			}
		} else {
			// Compares the installed client's supported API level with a fixed minimum. Only a
			// client at or above it gets an order.
			boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
			if (isPaySupported) {
				// Set before the request starts, so returning to the activity from WeChat triggers
				// a status check if no result code has arrived.
				payFlag = 1;
				this.createPreOrder(data);
			} else {
				this.makeToast(this.getString("wechat_version_small"));
				if (resultHandler != null) {
					resultHandler.onHandlePluginResult(new PluginResult(
							PluginResult.Status.ERROR,
							this.getString("wechat_version_small")));
				}
			}
		}
	}

	private void saveIdentifier(String identifier) {
		SharedPreferences preferences = IxlavikCache.get()
				.getApplicationContext()
				.getSharedPreferences("ixlavik_p", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the identifier is stored before pay continues.
		preferences.edit().putString("identifier_wechat", identifier).commit();
	}

	private void saveWechatConfig(String appid, String partnerId) {
		SharedPreferences preferences = IxlavikCache.get()
				.getApplicationContext()
				.getSharedPreferences("ixlavik_p", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("wechatappid", appid);
		editor.putString("wechatpartnerid", partnerId);
		editor.commit();
	}

	/**
	 * Builds the payments/create request and shows a blocking dialog until the server answers.
	 * data must hold price as a Float, since a missing entry fails when unboxed. A price of
	 * exactly -1 skips everything, so no request is sent and no result is reported.
	 */
	private void createPreOrder(final HashMap<String, Object> data) {
		final Activity context = (Activity) data.get("context");
		
		// An empty method id falls back to "79". String2Int also returns 79 for text it cannot
		// parse, so "abc" becomes 79.
		if(TextUtils.isEmpty(methodId)){
			methodId = "79";
		}
		final int intMethodid = String2Int(methodId);
		
		float price = (Float) data.get("price");
		if (price != -1f) {
			LogUtil.i(LOG_TAG, data.toString());
			float customDiscount = 1f;
			if (data.containsKey("customDiscount")) {
				// The value is parsed from its string form, so a Float, Double or String all work.
				// For example, "0.8" gives 0.8f. The default of 1 is sent as "1.0".
				customDiscount = Float.parseFloat("" + data.get("customDiscount"));
			}
			String productId = (String) data.get("id");
			// Cannot be cancelled by the user. Both request callbacks dismiss it.
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(this
					.getString("wechat_createorder"));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			HashMap<String, Object> optionals = new HashMap<String, Object>();
			optionals.put("product_id", productId);
			optionals.put("p_version", 1);
			optionals.put("appid", paymentConfig.get("app_id"));
			optionals.put("discount", "" + customDiscount);
			optionals.put("wx_version","v3");
			optionals.put("extral_info", data.get("extraInfo"));
			
			String gameType = IxlavikCache.get().getConfig("game_type");
			if("1".equals(gameType)) {
				optionals.put("product_name", data.get("desc"));
			}
			// typeSDK defaults to 2 and becomes 8 when data type is 3 or payFrom is an online
			// mode. In that case every extra from the activity's launching intent except price is
			// copied into the request. data must hold type as an Integer.
			int typeSDK = 2;
			if (((Integer)data.get("type")).intValue() == 3 || Count.VALUE_ONLINE_NORMAL.equals(payFrom)
					|| Count.VALUE_ONLINE_FAST.equals(payFrom)) {
				typeSDK = 8;
				
				Bundle extras = activity.getIntent().getExtras();

				if (null != extras) {
					extras.remove("price");
					for (String key : extras.keySet()) {
						Object value = extras.get(key);
						optionals.put(key, value);
						LogUtil.i(LOG_TAG, key + " = " + value);
					}
				}
			}
			// Removes isDirect, which can arrive through the copied intent extras.
			optionals.remove("isDirect");
			WechatPayHelper.prepare();
			
			// optionals are merged last with putAll, so a same-named key there overrides the base
			// field. For example, an intent extra named type would replace the computed "8".
			HashMap<String, Object> parse = new HashMap<String, Object>();
			parse.put("type", String.valueOf(typeSDK));
			// The float is sent as text, so 6.0f becomes "6.0". The same text goes into both
			// recharge and price.
			parse.put("recharge", String.valueOf(price));
			parse.put("quantity", 1);
			parse.put("channel_id", IxlavikCache.get().getChannelId());
			parse.put("paymethod", String.valueOf(intMethodid));
			parse.put("price", String.valueOf(price));
			parse.put("auth_game_type", IxlavikCache.get().getConfig("game_type"));
			parse.put("cli_ver", IxlavikCache.get().getConfig("sdk_version"));
			if (optionals != null) {
				parse.putAll(optionals);
			}
			// The response is parsed into a Payment, and success or failure comes back through the
			// callback below.
			RequestExecutor.makeRequestInBackground("POST", "payments/create",
					parse,
					1052929,
					Payment.class, new RequestCallback() {
						@Override
						public void onSuccess(Object proxy) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Payment result = (Payment) proxy;
							if (result == null) { // no payment in the answer: createOrder reports it
								payFlag = 0;
								createOrder(result);
								return;
							}
							LogUtil.d(LOG_TAG, "第0步");
							// A globally registered order-created callback is told the identifier,
							// method id, server order id, creation time and extra info before
							// WeChat is invoked.
							if (Ixlavik.mOrderCreatedCallback != null) {
								LogUtil.d(LOG_TAG, "mOrderCreatedCallback != null");
								Ixlavik.OrderCreatedCallback.OrderCreatedResult Ocreated = new Ixlavik.OrderCreatedCallback.OrderCreatedResult();
								LogUtil.d(LOG_TAG, "第一步");

								Ocreated.identifier = (String) data.get("identifier");
								LogUtil.d(LOG_TAG, "第二步");

								Ocreated.methodId = intMethodid;
								LogUtil.d(LOG_TAG, "第三步");

								Ocreated.orderid = result.id;
                                LogUtil.d(LOG_TAG, "第四步");

								Ocreated.orderCreatedTime = result.created;
                                LogUtil.d(LOG_TAG, "第五步");

								Ocreated.extra = (String) data.get("extraInfo");
                                LogUtil.d(LOG_TAG, "第六步");

								Ixlavik.mOrderCreatedCallback.onOrderCreated(Ocreated);
                                LogUtil.d(LOG_TAG, "第七步");

								LogUtil.d(LOG_TAG,
										"result.identifier=" + Ocreated.identifier + ",  result.methodId=" + Ocreated.methodId +
												",  result.orderid=" + Ocreated.orderid +
												",  result.orderCreatedTime=" + Ocreated.orderCreatedTime
												+ ", result.extra=" + Ocreated.extra);
							}
                            LogUtil.d(LOG_TAG, "第八步");

							// The order id is stored both in the caller's map and in orderId,
							// which checkOrderStatus later sends to the server.
							data.put("order.id", result.id);
							orderId = result.id;
							// Sends the PayReq to WeChat. The WeChat outcome arrives later,
							// through onPayResult or the status check in onResume.
							createOrder(result);

							// When game_type is "1", the handler also gets a CREATED_ORDER result
							// carrying extral_info, server_id and order_id. That result comes
							// before the final OK, ERROR or CANCEL.
							String gameType = IxlavikCache.get().getConfig("game_type");
							if("1".equals(gameType)) {
								JsonObject orderResult = new JsonObject();

								orderResult.addProperty("extral_info",(String) data.get("extraInfo"));

								orderResult.addProperty("server_id",(String) data.get("serverId"));
								orderResult.addProperty("order_id", result.id);
								if(resultHandler!=null){
									resultHandler.onHandlePluginResult(new PluginResult(
											PluginResult.Status.CREATED_ORDER,
											orderResult));
								}
							}
						}

						@Override
						public void onFail(ServerError err) {
							// Clearing the flag here means a later onResume does not check status
							// for an order that was never created.
							payFlag = 0;
							try {
								dialog.dismiss();
							} catch (Exception e) {

							}
							// Server error code 2 is reported as OK with the message already_paid.
							// Every other failure is ERROR with the error's text.
							if (err.err_code == 2) {
								PluginResult result = new PluginResult(
										PluginResult.Status.OK, "already_paid");
								if (resultHandler != null) {
									resultHandler.onHandlePluginResult(result);
								}
							} else {
								if (resultHandler != null) {
									resultHandler.onHandlePluginResult(new PluginResult(
											PluginResult.Status.ERROR,
											err.toString()));
								}
							}
						}
					});

		}
	}

	/**
	 * Returns 79 when methodid is null or not a number, because parseInt throws and the default is
	 * kept.
	 */
	private int String2Int(String methodid){
		int value = 79;
		try {
			value = Integer.parseInt(methodid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A null Payment is reported as ERROR. Otherwise the server fields are copied into a PayReq
	 * and sent through wxApi.
	 */
	final void createOrder(Payment payment) {
		if (payment == null) {
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR, "Payment is Empty!"));
			}

		} else {
			PayReq sitem = getPayReqfromJson(payment);
			LogUtil.d(LOG_TAG, payment.toString());
			wxApi.sendReq(sitem);
		}
	}

	/**
	 * Copies the seven signed fields field by field. Nothing is computed here, so the server's
	 * sign must match these exact values.
	 */
	private static PayReq getPayReqfromJson(Payment payment) {

		PayReq payReq = new PayReq();
		payReq.appId = payment.appid;
		payReq.nonceStr = payment.noncestr;
		payReq.packageValue = payment.packagevalue;
		payReq.partnerId = payment.partnerid;
		payReq.prepayId = payment.prepayid;
		payReq.timeStamp = payment.timestamp;
		payReq.sign = payment.sign;

		return payReq;
	}

	/**
	 * Joins the pairs in list order as name=value separated by '&', with nothing after the last
	 * pair, then hashes the string with SignUtil.sha1. For example, [(a,1),(b,2)] becomes
	 * "a=1&b=2". The list must not be empty, because the last element is read at params.size() -
	 * 1.
	 */
	private String genSign(List<NameValuePair> params) {
		StringBuilder temSign = new StringBuilder();
		for (int i = 0; i < params.size() - 1; i++) {
			temSign.append(params.get(i).getName());
			temSign.append('=');
			temSign.append(params.get(i).getValue());
			temSign.append('&');
		}
		temSign.append(params.get(params.size() - 1).getName());
		temSign.append('=');
		temSign.append(params.get(params.size() - 1).getValue());
		String temNewSign = SignUtil.sha1(temSign.toString());
		Log.d(LOG_TAG, "genSign, sha1 = " + temNewSign);
		return temNewSign;
	}

	@Override
	protected void onInitialize(Context ctx) {
		this.resourceManager = new ResourceManager(ctx);
		this.resourceManager.addStringPath("ixlavik/resouce", "string",
				"values.xml");
		this.resourceManager.commit();
	}

	public String getString(String key) {
		return this.resourceManager.getString(key);
	}

	/**
	 * Looks up the SDK class without initializing it (false). Any Throwable, such as a missing
	 * class, yields false.
	 */
	public boolean sdkIsEnabled() {
		boolean ret = false;
		try {
			ret = null != Class.forName(
					"com.tencent.mm.sdk.openapi.IWXAPI",
					false, this.getClass().getClassLoader());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean isEnabled() {
		boolean ret = false;
		try {
			ret = null != Class.forName(
					"com.tencent.mm.sdk.openapi.IWXAPI",
					false, this.getClass().getClassLoader());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean shouldFilter(HashMap<String, Object> cfg) {
		boolean isFilter = false;
		boolean isUnConnect = !DeviceUtil.isNetworkAvailable(IxlavikCache
				.get().getApplicationContext());
		// 还要判断 微信appid是否成功获取,是否安装了微信
		boolean isWeixinAppIdEmpty = false;
		IxlavikCache.get();
		this.paymentConfig = IxlavikCache.getPaymentConfig("weixin");
		if (this.paymentConfig == null
				|| this.paymentConfig.get("app_id") == null
				|| this.paymentConfig.get("partner_id") == null) {
			LogUtil.d(LOG_TAG, "wechat appid、partner_id is empty");
			isWeixinAppIdEmpty = TextUtils.isEmpty(IxlavikCache.get().getConfig("weixin_app_id"))
					|| TextUtils.isEmpty(IxlavikCache.get().getConfig("wechat_partnerid"));
		}

		isFilter = isUnConnect || isWeixinAppIdEmpty || !isWechatAvilible();
		return isFilter;
	}

	/**
	 * 微信客户端判断方法
	 */
	public boolean isWechatAvilible() {
		//检查客户端是否存在
		boolean isClientInstalled = DeviceUtil.isAppInstalled(IxlavikCache
				.get().getApplicationContext(), "com.tencent.mm");
		LogUtil.i(LOG_TAG, "isWechatAvilible" + isClientInstalled);
		return isClientInstalled;
	}

	@Override
	public int getCreateOrderPoint(PaymentMethod method) {
		return 4;
	}

	@Override
	public void onCreate(Activity act, Bundle bundle) {
		// A newly created activity starts with the flag cleared, so a status check for an earlier
		// payment is not run.
		payFlag = 0;
		LogUtil.i(LOG_TAG,"wechat onCreate = " + payFlag);
	}

	@Override
	public void onResume(Activity act) {
		LogUtil.i(LOG_TAG,"wechat onResume = " + payFlag);
		// The flag is still 1 only if a pay request went ahead and no result code or order failure
		// has cleared it. It is cleared right after the check starts, so later resumes do not
		// repeat it.
		if (payFlag == 1) {
			checkOrderStatus(act);
			payFlag = 0;
			LogUtil.i(LOG_TAG,"isCallbackToGameNoByWechat = "+callbackToGame);
		} else {
			payFlag = 0;
		}
		super.onResume(act);
	}

	/**
	 * Sends order_id, pay method 79 and the current time in seconds, encrypted and Base64-encoded
	 * as sign. environment 3 or 4 selects the test URL key, 2 selects the ts URL key, and anything
	 * else selects payment_status_url. new Handler() binds to the calling thread's Looper, which
	 * must exist, and both callbacks post their handling to it after a one-second delay.
	 */
	final void checkOrderStatus(Activity act) {
		showProgress(act);
		final Handler handler = new Handler();
		HashMap<String, Object> optionals = new HashMap<String, Object>();
		JsonObject json = new JsonObject();
		// Integer division turns milliseconds into whole seconds. For example, 12345678 ms becomes
		// 12345.
		json.addProperty("date", System.currentTimeMillis() / 1000);
		json.addProperty("order_id", orderId);
		json.addProperty("pay_method", 79);

		LogUtil.i(LOG_TAG,"json" + json);
		Base64Codec codec = new Base64Codec();
		String sign = new String(codec.encode(rsaSign(json.toString())));
		LogUtil.i(LOG_TAG,"sign = " + sign);
		optionals.put("sign", sign);

		RequestExecutor.makeRequestInBackground("POST",
				IxlavikCache.get().getConfig(AppConfig.environment == 3 || AppConfig.environment == 4 ? "payment_status_test_url"
						: (AppConfig.environment == 2 ? "payment_status_ts_url" : "payment_status_url")), optionals,
				android.R.raw.nodomain, String.class,
				new RequestCallback() {

					@Override
					public void onSuccess(final Object proxy) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
									dismissProgress();
									if (!TextUtils
											.isEmpty((String) proxy)) {
										LogUtil.i(LOG_TAG,"check_order (String) proxy"
														+ ((String) proxy));
										JsonObject ret = null;
										try {
											JsonElement element = new JsonParser()
													.parse((String) proxy);
											if (element != null && element.isJsonObject()) {
												ret = element.getAsJsonObject();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										boolean has = ret != null
												&& ret.has("result");

										// Only a JSON object whose result field equals "success"
										// counts as paid. An empty body, unparsable text, a
										// non-object, a missing field or any other value all
										// report failure.
										if (has) {
											// 将订单支付结果和订单ID上报
											if ("success".equals(ret.get("result")
													.getAsString())) {
												notifypaySuccess();
											} else {
												notifypayFail();
											}
										} else {
											notifypayFail();
										}
									} else {
										notifypayFail();
									}

							}
						}, 1000);
					}

					@Override
					public void onFail(ServerError err) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								// A failed request is reported as a failed payment, after the same
								// one-second delay as the success path.
								notifypayFail();
							}
						}, 1000);
					}

				});
	}

	/**
	 * Both the result and the statistics event are sent only when a handler exists.
	 */
	final void notifypaySuccess() {
		LogUtil.i(LOG_TAG,"notify pay success");
		if (resultHandler != null) {
			resultHandler.onHandlePluginResult(new PluginResult(
					PluginResult.Status.OK));
			Count.onActionReportEvent(productId, Count.WECHAT_PAY_SUCCESS, payFrom, methodId);
		}
	}
	
	final void notifypayFail() {
		LogUtil.i(LOG_TAG,"notify pay fail");
		if (resultHandler != null) {
			resultHandler.onHandlePluginResult(new PluginResult(
					PluginResult.Status.ERROR,
					getString("tips_purchase_failed")));
			Count.onActionReportEvent(productId, Count.WECHAT_PAY_FAIL, payFrom, methodId);
		}
	}
	
	/**
	 * Encrypts the default-charset bytes of the JSON with the embedded X.509 RSA public key using
	 * PKCS#1 padding. Mode 1 is Cipher.ENCRYPT_MODE. Any failure, including input longer than the
	 * key allows, returns null.
	 */
	private byte[] rsaSign(String jsonstr) {
		byte[] encryptedData = null;
		try {
			LogUtil.i(LOG_TAG,"jsonArray = " + jsonstr);
			byte[] outputData = jsonstr.getBytes();

			Base64Codec codec = new Base64Codec();
			byte[] keyBytes = codec
					.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDczwo3vjIb+Xa9+xfOxzkODhAakss39GubdgPLyl+XPmCkwCc53htPsfWdV2EqHA9AK4T/gPcXPgxniaguNrGGaUn9s+jliMF88O3aR68rAC/CgxdvEkapAH34qtrRrV4TTSdiXIOQmwS9u+3O4wteHbZ2S/9vBBMIbRh3RIgDpQIDAQAB");
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(1, publicKey);
			encryptedData = cipher.doFinal(outputData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	/**
	 * Base64-decodes the input and decrypts it with RsaUtil using the same embedded public key.
	 * Any exception returns null.
	 */
	final String decode(String pkey) {
		String result = null;
		try {
			result = new String(RsaUtil.decryptByPublicKey(Base64Codec.decodeBase64(pkey),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDczwo3vjIb+Xa9+xfOxzkODhAakss39GubdgPLyl+XPmCkwCc53htPsfWdV2EqHA9AK4T/gPcXPgxniaguNrGGaUn9s+jliMF88O3aR68rAC/CgxdvEkapAH34qtrRrV4TTSdiXIOQmwS9u+3O4wteHbZ2S/9vBBMIbRh3RIgDpQIDAQAB"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A non-cancellable alert. Its confirm button also dismisses the status-check progress dialog.
	 */
	private void showResultDialog(Activity act, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(act)
				.setTitle(this.getString("third_pay_result"))
				.setMessage(msg)
				.setPositiveButton(getString("third_pay_result_certain"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dismissProgress();
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Must run on a thread that has a Looper, because myLooper() is dereferenced for the log. A
	 * null or finishing activity gets no dialog, and progressDialog keeps whatever it held before.
	 */
	private void showProgress(Activity act) {
		LogUtil.d(LOG_TAG, "showProgress main thread" + Looper.getMainLooper().getThread().getId());
		LogUtil.d(LOG_TAG, "showProgress thread" + Looper.myLooper().getThread().getId());
		
		if (act == null) {
			LogUtil.d(LOG_TAG, "showProgress activity is null");
			return;
		} else if (act.isFinishing()) {
			LogUtil.d(LOG_TAG, "showProgress activity is finish");
			return;
		}
		
		// Read only by the log in dismissProgress.
		progressStartTime = System.currentTimeMillis();
		progressDialog = new ProgressDialog(act);
		progressDialog.setMessage(this.getString("third_pay_result_wait"));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		LogUtil.d(LOG_TAG, "showProgress check_order_progress" + progressDialog);

	}

	/**
	 * Dismisses the last dialog that showProgress created. The logged value is the start time
	 * minus now, so a dialog shown at 1000 ms and dismissed at 2500 ms logs -1500.
	 */
	final void dismissProgress() {
		LogUtil.d(LOG_TAG, "dismissProgress check_order_progress" + progressDialog);
		
		if (progressDialog != null) {
			LogUtil.d(LOG_TAG, "delay time:" + (progressStartTime - System.currentTimeMillis()));
			progressDialog.dismiss();
		}
	}
}
