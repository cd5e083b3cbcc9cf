/*
 * Drives account login for the SDK through one shared instance: username and password, stored or
 * OAuth tokens, guest, channel, phone code, background login with timed retries, and social logins
 * through classes loaded by reflection. Most token-based paths store the token and secret in
 * SdkConfig and then run a credential check on the HttpHelper executor. Each entry point first
 * writes shared fields such as loginMode, loginType, verifyCode and resultHandler, and the
 * callbacks that follow work from that state. When an account arrives, onAccountRetrieveSucceeded
 * stores it and starts the game uid check or open id request, payment group, privacy and grade
 * fetches, plus tracking events. The string actions sent to post are dispatched by their position
 * in loginActions, and runnables go to the main thread through mainHandler.
 */
package com.dorribex.android.noui.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.RequestVo;
import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.AccountEntry;
import com.dorribex.android.noui.bean.LedouAccounts;
import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PlayerGroup;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.dorribex.android.noui.storage.LedouAccountStore;
import com.dorribex.android.noui.storage.LocalTokenStore;
import com.s1.json.core.JsonMapper;
import com.s1.lib.config.AppConfig;
import com.s1.lib.internal.BaseUser;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestBuilder;
import com.s1.lib.internal.RequestFactory;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.plugin.interfaces.AdAnalysisPluginInterface;
import com.s1.lib.plugin.interfaces.PluginModule;
import com.s1.lib.plugin.interfaces.UserLoginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.utils.CacheUtil;
import com.s1.lib.utils.DeviceUtil;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.UdidUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Only one login flow is tracked at a time: starting another one replaces resultHandler,
 * loginMode, loginType and verifyCode, whatever the earlier flow still has pending.
 */
public class UserLoginPlugin extends Plugin implements UserLoginInterface
{
	static boolean initialized;
    private final String TAG = "UserLoginPlugin";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static UserLoginPlugin instance;
    /**
     * Bound to the main looper, so post, postDelayed and removeCallbacks run their runnables on
     * the UI thread whichever thread calls them.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    ResourceManager resourceManager = null;
    ResourceLoader resourceLoader = null;
    UserHelper userHelper = null;
    protected float density;
    protected User user;
    /**
     * account is the current account and is replaced in onAccountRetrieveSucceeded; lastAccount
     * gets the account it replaced.
     */
    Account account = null, lastAccount = null;
    private String userId;
    /**
     * verifyCode is overwritten from the "verifycode" parameter on every post call, including with
     * null, and is read by ledouLoginAction and ledouLoginActionByOAuth.
     */
    String gameId, gameUid, verifyCode;
    /**
     * Starts as an empty string and is passed as the open id when a logout is tracked.
     */
    String openId = "";
    PrivacyInfo privacyInfo = null;
    PlayerGroup playerGroup = null;
    private WeakReference<Activity> activityRef = null;
    String extraInfo = "";
    /**
     * Set to true once an account has been retrieved.
     */
    boolean loggedIn;
    /**
     * Holds the callback of the latest entry point; post, guestLogin, socialLogin and
     * requestUserInfo each replace it.
     */
    PluginResultCallback resultHandler = null;
    /**
     * loginType values: register writes 3, guestLogin 4 and channelLogin 5 through these
     * constants, while the other flows write plain numbers.
     */
    public static int LOGIN_TYPE_BACKGROUND = 0;
    public static int LOGIN_TYPE_LEDOU = 1;
    public static int LOGIN_TYPE_TOKEN = 2;
    public static int LOGIN_TYPE_REGISTER = 3;
    public static int LOGIN_TYPE_GUEST = 4;
    public static int LOGIN_TYPE_CHANNEL = 5;
    public final List<Dialog> dialogs = new ArrayList<Dialog>();
    /**
     * Static flags that socialInit sets for each class that loads and whose init call succeeds;
     * socialLogin checks them before calling that class.
     */
    public static boolean qqInitialized = false, sinaInitialized = false, guestFlag = false;
    public static boolean weixinInitialized = false;
    /**
     * loginMode is 1 for username and password login and for register, and 2 for the token,
     * background and guest flows; it starts at 2.
     */
    int pendingCount, loginMode = 2;
    String loginName = null;
    List<AccountEntry> accountEntries;
    int loginType = -1;
    /**
     * Zero-length array used only as the monitor in getInstance.
     */
    private static byte[] lock = new byte[0];
    /**
     * Stay null until socialInit or getQQWXUserInfo loads them by name; they are static, so all
     * instances share them.
     */
    private static Class<?> qqWxInfoClass = null, sinaClass = null, qqClass = null, weixinClass = null;
    /**
     * Key under which the guest token is stored in LocalTokenStore and loaded from it.
     */
    String defaultLoginName = "guest";
    /**
     * Stays null until a grade has been set; getExtendValue returns null for GRADE_ID while it is
     * null.
     */
    GradeInfo gradeInfo;
    private Method cachedMethod = null;
    /**
     * A single runnable instance, so removeCallbacks(retryRunnable) can cancel the one pending
     * retry before another is posted.
     */
    private Runnable retryRunnable = new RetryLoginRunnable(this);
    /**
     * Guards against registering networkReceiver twice; unregisterNetworkReceiver clears it.
     */
    private boolean receiverRegistered;
    /**
     * Exponent for the retry delay; resetLogin sets it to 1 and retryBgLogin raises it by one
     * before each delay.
     */
    private int retryCount;
    private BroadcastReceiver networkReceiver;
    /**
     * Receives the credential check result when backgroundLogin finds a stored token.
     */
    LoginCallback accountCallback = new BackgroundLoginCallback(this);
    /**
     * Taken from SdkConfig in the constructor; used for receivers, request builders and device
     * ids.
     */
    Context context;

    /**
     * Filled by post from the "username", "verify_code", "password" and "type" keys; the code here
     * comes from "verify_code", not from the "verifycode" key stored in the verifyCode field.
     */
    public static final class RegisterParams {
        public String username;
        public String password;
        public String verifyCode;
        public String type;
    }

    /**
     * Result of an account credential check: onSuccess with the account, or onError with the
     * server error.
     */
    public interface LoginCallback {
        void onSuccess(Account account);
        void onError(ServerError error);
    }

    /**
     * Player grade returned by get_player_grade; gradeId is what getExtendValue returns for
     * GRADE_ID.
     */
    class GradeInfo
    {
    	public int gradeId;
    	public String gradeName;
    }

	public static class User extends BaseUser
	{
		public String avatarUrl, username, userID;
	}

    /**
     * LOGIN_MODE_ONE and LOGIN_MODE_TWO hold the same values, 1 and 2, that the login flows write
     * to loginMode.
     */
    public interface LoginStateListener {
        int LOGIN_MODE_ONE = 1;
        int LOGIN_MODE_TWO = 2;
        int LOGIN_MODE_NONE = -1;

        void onLoginStateChanged();
    }

    /**
     * Private, so getInstance is the only way in; SdkConfig must already hold a context, because
     * the UserHelper is built from it here.
     */
    private UserLoginPlugin()
    {
    	context = SdkConfig.getInstance().getContext();
        userHelper = new UserHelper(context);
    }

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock keeps two threads from both creating one.
     */
    public static UserLoginPlugin getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                    instance = new UserLoginPlugin();
            }
        }

        return instance;
    }

    /**
     * Sends the casualGuestLogin event, starts listening for connectivity changes, then starts a
     * new retry cycle that posts the first attempt at once.
     */
    public void backgroundLogin(PluginResultCallback callback) {
        onSessionStartEvent("casualGuestLogin");
        registNetworkReceiver();
        resetLogin();
    }

    /**
     * The receiver is created on first use and reused after that; the flag keeps the same receiver
     * from being registered twice.
     */
    private void registNetworkReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            if (networkReceiver == null) {
                networkReceiver = new NetworkChangeReceiver(this);
            }
            // Listens for the connectivity change broadcast through NetworkChangeReceiver.
            context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * Unregisters only when both the receiver and the context exist; the receiver is dropped so
     * the next registration makes a new one, and any exception from unregistering, such as the
     * IllegalArgumentException Android throws for a receiver that is not registered, is only
     * logged.
     */
    final void unregisterNetworkReceiver() {
        try {
            if (null != networkReceiver && null != context) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
                receiverRegistered = false;
            } else {
                LogUtil.d(TAG, "unregisterNetworkReceiver mNetworkReceiver:" + networkReceiver + ",mContext:" + context);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Starts a fresh retry cycle: the count goes back to 1, any pending attempt is cancelled so
     * only one stays queued, and a new attempt is posted to run at once on the main thread.
     */
    final void resetLogin()
    {
    	retryCount = 1;
    	Log.i(TAG, "reset login");
    	removeCallbacks(retryRunnable);
        post(retryRunnable);
    }

    public void removeCallbacks(final Runnable r)
    {
        mainHandler.removeCallbacks(r);
    }

    /**
     * Runs one background login attempt: with a stored token and secret it checks the account at
     * once, otherwise it first asks the server for a new token.
     */
    final void backgroundLogin()
    {
    	Log.i(TAG, "begins to login in background...");
        loginMode = 2;
        loginType = 1;
        // Both values must be present; if either is null, a new token is requested instead.
        String token = userHelper.getToken(), tokenSecret = userHelper.getTokenSecret();

		if (null != token && null != tokenSecret)
		{
			// Copies the stored credentials into SdkConfig and marks them ready, so the credential
			// check that follows sends them.
			SdkConfig prefs = SdkConfig.getInstance();
			prefs.put("access_token", token);
			prefs.put("token_secret", tokenSecret);
			prefs.put("is_token_ready", true);
			prefs.save();
            getAccountInfo(accountCallback, true, true);
        } else {
            // Request type 4 is the same one ledouGuestLogin sends; the result goes to
            // BackgroundRequestCallback.
            final RequestBuilder tokenRequest = RequestFactory.create(context, 4);
            tokenRequest.setCallback(new BackgroundRequestCallback(this));
            tokenRequest.execute();
        }
    }

    /**
     * Schedules the next background attempt with a delay that doubles on each call.
     */
    final void retryBgLogin()
    {
    	LogUtil.d(TAG, "retryBgLogin");
        retryCount++;
		// Delay is 15 * 2^retryCount seconds, capped at 3600: the first retry after resetLogin has
		// count 2, so 60 s, then 120, 240, 480, 960, 1920, and from count 8 (3840 s) the cap of
		// 3600 s applies.
		final int delay = (int) Math.min(Math.pow(2, retryCount) * 15, 3600);

        if (delay > 3600) {
            Log.i(TAG, "Login progress failed too many times, stop trying.");
		} else {
            LogUtil.e(TAG, "background login times " + retryCount + " and delay " + delay + " s");
            postDelayed(retryRunnable, delay * 1000);
		}
	}

    /**
     * Runs the runnable on the main thread after delayMillis milliseconds.
     */
    public void postDelayed(final Runnable r, final long delayMillis)
    {
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Password login: request type 0 carries the name and password, plus the verify code from the
     * last post call when it is not empty.
     */
    public void ledouLoginAction(String username, String password) {
        LogUtil.i(TAG, "ledouLoginAction");
        loginMode = 1;
        loginName = username;
        loginType = 2;
        RequestBuilder builder = RequestFactory.create(context, 0);
        builder.addParam("login_name", username);
        builder.addParam("login_password", password);
        // TextUtils.isEmpty is also true for null, so the parameter is left out whenever no code
        // was supplied.
        if (null != verifyCode && !TextUtils.isEmpty(verifyCode)) {
            builder.addParam("verifycode", verifyCode);
        }

        builder.setCallback(new LoginTokenCallback(this));
        builder.execute();
    }

    /**
     * Login with a saved token account: the token is stored, then the account is checked, with
     * LoginTokenCallback handling the result through LoginAccountCallback.
     */
    public void ledouLoginActionByToken(LedouAccounts ledouAccounts) {
    	LogUtil.i(TAG, "ledouLoginActionByToken");
        loginMode = 2;
        loginType = 4;
        if (ledouAccounts != null) {
            String token = ledouAccounts.token, secret = ledouAccounts.secret;
            // Stores the token in UserHelper and in SdkConfig before the check, because the
            // credential task sends what is in SdkConfig.
            saveToken(token, secret);
            LogUtil.d(TAG, "token and secret saved");
            getAccountInfo(new LoginAccountCallback(new LoginTokenCallback(this)), true, true);
        } else {
            // A null account only logs; no callback is called and no result is reported.
            LogUtil.d(TAG, "账号为空！");
        }
    }

    /**
     * OAuth login with a saved account: request type 15 sends the app key, access token and open
     * id; ledouAccounts must not be null, because its fields are read without a check.
     */
    public void ledouLoginActionByOAuth(LedouAccounts ledouAccounts) {
        LogUtil.i(TAG, "ledouLoginActionByOAuth");
        loginMode = 2;
        loginType = 5;
        RequestBuilder builder = RequestFactory.create(context, 15);
        builder.addParam("app_key", ledouAccounts.appkey);
        builder.addParam("access_token", ledouAccounts.token);
        builder.addParam("open_id", ledouAccounts.openid);
        if (null != verifyCode && !TextUtils.isEmpty(verifyCode)) {
            builder.addParam("verifycode", verifyCode);
        }
        builder.setCallback(new LoginTokenCallback(this));
        builder.execute();
    }

    /**
     * Reports an event with the player id through reflection: the session start event when
     * onlyLogin is false and the register event when it is true.
     */
    protected void setTrackEvent(Account account, boolean onlyLogin)
    {
    	try
    	{
    		// A player id that is not numeric throws NumberFormatException here, and the empty
    		// catch drops it, so no event is sent.
    		Integer playerId = Integer.valueOf(account.player.id);

	    	if (!onlyLogin)
	    	{
	    		invoke("com.calbedex.track.CalbeDexAPI", "onSessionStartEvent", new Class<?>[] { Integer.class }, new Object[] { playerId });
	    	}

	    	else
	    	{
	    		invoke("com.calbedex.track.CalbeDexAPI", "onRegisterEvent", new Class<?>[] { Integer.class }, new Object[] { playerId });
	    	}
    	}

    	catch (Exception e)
    	{
    	}
    }

    /**
     * Fetches the player's payment group with a GET request; PaymentGroupCallback gets the result.
     */
    private void delayedShowWindown()
    {
	    HttpHelper.request("GET", "get_player_payment_group", null, 257, null, new PaymentGroupCallback(this));
    }

    /**
     * Sets the password login state (mode 1, register type), then sends the registration on the
     * background executor, with the result going to RegisterResultCallback and then to cb.
     */
    public void register(final RegisterParams params, final PluginResultCallback cb) {
        loginMode = 1;
        loginName = params.username;
        loginType = LOGIN_TYPE_REGISTER;
        registerUser(params.username, params.password, params.verifyCode, params.type, true, new RegisterResultCallback(this, cb));
    }

    /**
     * 在后台线程执行注册请求，结果通过RequestCallback 返回
     */
    private void registerUser(final String username, final String password, final String verifyCode, final String type, final boolean registerFlag, RequestCallback callback)
    {
        HttpHelper.getExecutor().execute(new RegisterRequest(this, type, username, verifyCode, password, callback));
    }

    /**
     * Order matters. this.account still holds the previous account when it is compared with
     * the new one, so a logout is tracked for it before it is replaced.
     */
    public void onAccountRetrieveSucceeded(Account account)
    {
		// Reports action event 1102 through reflection; invoke drops any failure, so a missing
		// tracking class does not stop the login.
		invoke("com.calbedex.track.CalbeDexAPI", "onActionReportEvent", new Class<?>[] { Integer.class }, new Object[] { Integer.valueOf(1102) });
        // Queued on the main thread, so it runs after this method has returned when this method is
        // itself called on the main thread.
        post(new AccountRetrieveRunnable(this));
		loggedIn = true;
		// Marks the session as authorized in SdkConfig before the follow-up requests below start.
		SdkConfig.getInstance().put("IsAuthorized", true);
		final Player player = account.player;

        if (this.account != null)
        {
            // A logout is tracked for the previous account when the new one has another player
            // id, compared case-insensitively.
            if (!(account.player.id.equalsIgnoreCase(this.account.player.id)))
            {
                dlogLogoutTrack(this.account.player.id, openId, this.account.game.id);
            }

            // lastAccount is only updated when an earlier account existed; on the first login it
            // stays null.
            lastAccount = this.account;
        }

        this.account = account;
		// userId must be set here before checkGameUid and requestOpenId, because requestOpenId
		// writes the userId field, not the account's id, to SdkConfig.
		userId = player.id;
		gameId = account.game.id;

        // With game uids on, the open id request waits for the checkGameUid result. The other
        // fetches start right away.
        if (!AppConfig.isGameUidDisabled()) {
			checkGameUid(userId, new CheckUidResultHandler(this, account));
		} else {
			requestOpenId(account);
        }
		// The payment group, analysis, privacy and grade calls do not wait for one another or for
		// the open id; each one reports through its own callback.
		delayedShowWindown();
        analysisStartApp();
		getPrivacy(player);//获取 Privacy
        getPlayerGrade();//获取玩家等级
	}

    /**
     * Stores the login ids and nickname in SdkConfig, saves the login info in UserHelper, then
     * asks for the player's open id.
     */
    final void requestOpenId(final Account account)
    {
		SdkConfig.getInstance().put("Userid", userId);
		// gameUid is whatever the field holds at this point; with game uids turned on, this runs
		// only after checkGameUid has returned its result.
		SdkConfig.getInstance().put("GameUid", gameUid);
		SdkConfig.getInstance().put("Gameid", account.game.id);
		SdkConfig.getInstance().put("Username", account.player.nickname);
		SdkConfig.getInstance().save();

		LogUtil.d(TAG, "onAccountRetrieveSucceeded userId:" + userId + ",gameUid:" + gameUid);
		// With a phone number, the phone is saved both as the display name and as the second
		// value; without one, the nickname is saved with an empty second value.
		if (!TextUtils.isEmpty(account.player.phone)) {
			userHelper.saveLoginInfo(account.player.phone, account.player.phone, userId, gameUid);
		} else {
			userHelper.saveLoginInfo(account.player.nickname, "", userId, gameUid);
		}

        // Sends extraInfo with the player id; OpenIdCallback gets the account, so it can go on
        // from the result.
        OpenIdRequest.send(account.player.id, extraInfo, new OpenIdCallback(this, account));
    }

    /**
     * Sends the PlayerLogin event only when CalbeDexV2API can be found, after caching the user and
     * game ids under fixed keys.
     */
    final void dlogLoginTrack(String userId, String openId, String gameId)
    {
    	if (dlogIsEnable())
    	{
    		LogUtil.d(TAG, "onPlayerLoginTack playerId:" + userId + " gameId:" + gameId + "GameUid:" + SdkConfig.getInstance().get("GameUid")
    				+ "userProperty:" + SdkConfig.getInstance().get("userProperty"));
    	    // 保存userId和gameId值
    	    CacheUtil.remove("skynet_sdk_user_id_cache");
    	    // Each cache entry is removed before it is written, so the new id replaces any old
    	    // value.
    	    CacheUtil.put("skynet_sdk_user_id_cache", userId);
    	    CacheUtil.remove("skynet_sdk_game_id_cache");
    	    CacheUtil.put("skynet_sdk_game_id_cache", gameId);

    		//获取玩家属性
    		String userProperty = (String) SdkConfig.getInstance().get("userProperty");
    		// userProperty is added only when SdkConfig holds one; a null value leaves the field
    		// unset.
    		RequestVo requestVo = new RequestVo();
    		requestVo.setvUsersid(userId);
    		requestVo.setvGameId(gameId);
    		requestVo.setvOpenId(openId);
    		// The game uid is pushed to CalbeDexV2API before PlayerLogin so the login event carries
    		// it.
    		if(!AppConfig.isGameUidDisabled()){
    			CalbeDexV2API.setGameUid((String) SdkConfig.getInstance().get("GameUid"));
    		}
    		if (null != userProperty)
    		{
    			requestVo.setUserProperty(userProperty);
    		}
    		CalbeDexV2API.PlayerLogin(requestVo);
    	}
    }

    /**
     * Same gating and game uid step as the login event, but sends PlayerLogout and neither reads
     * nor caches anything else.
     */
    private void dlogLogoutTrack(String userId, String openId, String gameId)
    {
    	if (dlogIsEnable())
    	{
    		RequestVo requestVo = new RequestVo();
			requestVo.setvUsersid(userId);
			requestVo.setvGameId(gameId);
			requestVo.setvOpenId(openId);
    		if(!AppConfig.isGameUidDisabled()){
    				CalbeDexV2API.setGameUid((String) SdkConfig.getInstance().get("GameUid"));
    			}
    		CalbeDexV2API.PlayerLogout(requestVo);
    	}
    }

    /**
     * Sends PlayerRegister in the same way as dlogLogoutTrack, with the game uid set first unless
     * game uids are disabled.
     */
    final void dlogRegisterTrack(String userId, String openId, String gameId)
    {
    	if (dlogIsEnable())
    	{
    		RequestVo requestVo = new RequestVo();
			requestVo.setvUsersid(userId);
			requestVo.setvGameId(gameId);
			requestVo.setvOpenId(openId);
    			if(!AppConfig.isGameUidDisabled()){
    				CalbeDexV2API.setGameUid((String) SdkConfig.getInstance().get("GameUid"));
    			}
    			CalbeDexV2API.PlayerRegister(requestVo);
    	}
    }

    /**
     * Sends a custom event through the "dlog" plugin with the fixed id "event_id_custom" and the
     * given event id in the third slot, unlike onSessionStartEvent, which puts the event id first.
     */
    private void dlogCustomTrack(final String eventId)
    {
    	if (dlogIsEnable())
    	{
    		PluginManager.getInstance(null).getPlugin("dlog").invoke("CustomEvent", new Class[] { String.class, String.class, String.class },
                    new Object[] { "event_id_custom", "url_suffix", eventId });
    	}
    }

    /**
     * Looks the class up without initializing it (the false argument); any Throwable, including
     * linkage errors, counts as absent, and the lookup runs again on every call.
     */
    private static boolean dlogIsEnable()
    {
    	try
    	{
			// 检测是否能找到 CalbeDexV2API这个类
    		Class.forName("com.calbedex.v2.CalbeDexV2API", false, UserLoginPlugin.class.getClassLoader());
    		return true;
    	}

    	catch (Throwable e)
    	{
    		LogUtil.e("SkynetDlog", "dlog jar is no found!");
    		return false;
    	}
    }

    /**
     * POSTs for privacy settings with response format 4353; the result goes to PrivacyInfoCallback
     * with the player.
     */
    private void getPrivacy(Player player) {
        HttpHelper.request("POST", "accounts/getPrivacy", null, 4353, PrivacyInfo.class, new PrivacyInfoCallback(this, player));
    }

    /**
     * GETs the player grade, parsed into GradeInfo by HttpHelper.
     */
    private void getPlayerGrade()
    {
    	HttpHelper.request("GET", "game/v2/get_player_grade", null, 257, GradeInfo.class, new GradeInfoCallback(this));
    }

    /**
     * Passes the app's version name to the "analysis" plugin; a missing plugin, a failed cast or a
     * failed package lookup is dropped silently.
     */
    private void analysisStartApp()
    {
    	try
    	 {
    		AdAnalysisPluginInterface analysisPlugin = (AdAnalysisPluginInterface)PluginManager.getInstance(null).getPlugin("analysis");
    		final Context context = SdkConfig.getInstance().getContext();
			analysisPlugin.analysisStartApp(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		 }
		 catch (Exception e) {}
    }

    /**
     * Checks the account with a stored token; mode is not used here.
     */
    public void loginDirectly(LoginCallback callback, int mode) {
        LogUtil.i(TAG, "loginDirectly");
        loginMode = 2;
        String token = userHelper.getToken(), tokenSecret = userHelper.getTokenSecret();

        if (null != token && null != tokenSecret) {
            SdkConfig prefs = SdkConfig.getInstance();
            prefs.put("access_token", token);
            prefs.put("token_secret", tokenSecret);
            prefs.put("is_token_ready", true);
            prefs.save();
            LogUtil.d(TAG, "token and secret restored");
            getAccountInfo(callback, true, true);
        } else {
            // With no stored token, the callback gets a made-up error with code -1 and the
            // localized "unmatched_username_pwd" message; a null callback is skipped.
            ServerError error = new ServerError();
            error.err_code = -1;
            error.err_detail = getString("unmatched_username_pwd");

            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    @Override
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public UserHelper getUserHelper() {
        return userHelper;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Runs VerifyCredentialsTask on the HttpHelper executor, so the network check stays off the
     * calling thread; the flags are passed to it unchanged.
     */
    public void getAccountInfo(LoginCallback cb, boolean renewLogin, boolean forceLogin) {
        HttpHelper.getExecutor().execute(new VerifyCredentialsTask(this, renewLogin, forceLogin, cb));
    }

    /**
     * Writes the token both to UserHelper, so later background and direct logins can find it, and
     * to SdkConfig, which the current session's requests use.
     */
    public void saveToken(String token, String secret) {
        userHelper.saveToken(token, secret);
        SdkConfig prefs = SdkConfig.getInstance();
        prefs.put("access_token", token);
        prefs.put("token_secret", secret);
        prefs.put("is_token_ready", true);
        prefs.save();
    }

    /**
     * Returns null when onCreate has not run yet or when the activity has been collected.
     */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public Account getAccount() {
        return account;
    }

    /**
     * resourceManager is created in onInitialize, so this, getDrawable and getColor need that to
     * have run first.
     */
    @Override
    public String getString(final String name) {
        return resourceManager.getString(name);
    }

    @Override
    public Drawable getDrawable(final String key) {
        return resourceManager.getDrawable(key);
    }

    public int getColor(final String key) {
        return resourceManager.getColor(key);
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    public PlayerGroup getPlayerGroup() {
        return playerGroup;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Requests a new guest token with request type 4; GuestTokenCallback handles it.
     */
    final void ledouGuestLogin()
    {
        LogUtil.d(TAG, "ledouGuestLogin()");
    	loginMode = 2;
    	final RequestBuilder builder = RequestFactory.create(context, 4);
    	builder.setCallback(new GuestTokenCallback(this));
    	builder.execute();
    }

    /**
     * Works the same way as getAccountInfo, running VerifyCredentialsTask on the executor with the
     * given flags and callback.
     */
    public void getGuestAccountInfo(LoginCallback cb, boolean renewLogin, boolean forceLogin) {
        HttpHelper.getExecutor().execute(new VerifyCredentialsTask(this, renewLogin, forceLogin, cb));
    }

    /**
     * Reuses the guest token saved under defaultLoginName when there is one, and otherwise asks
     * the server for a new guest token; a null cb throws before any state changes.
     */
    @Override
    public void guestLogin(PluginResultCallback cb) {
        LogUtil.d(TAG, "guestLogin");
        if (cb == null) {
            LogUtil.e(TAG, "bindLedouAcount->PluginResultHandler is null!");
            throw new RuntimeException("PluginResultHandler is null !");
        }

        resultHandler = cb;
        loginType = LOGIN_TYPE_GUEST;
        Map<String, String> user = LocalTokenStore.getInstance(context).load(defaultLoginName);
        if (user != null) {
            String token = user.get("token"), secret = user.get("secret");
            saveToken(token, secret);
            // forceLogin is false here, unlike the other flows, which pass true.
            getGuestAccountInfo(new GuestAccountCallback(new GuestTokenCallback(this)), true, false);
        } else {
            ledouGuestLogin();
        }
    }

    /**
     * Loads the string resources, then builds loginActions, whose order post depends on.
     */
    @Override
    protected void onInitialize(Context context)
    {
        resourceManager = new ResourceManager(context);
        resourceManager.loadResources("dorribex/noui", "string", new String[]{"values.xml"});
        resourceManager.init();
        // post switches on the index in this list (login 0, register 1, getCode 2, realnameauth 3,
        // bindphone 4, loginbyphone 5, binduserinfo 6), so inserting or reordering entries sends
        // actions to the wrong case.
        loginActions = new ArrayList<String>();
        loginActions.add("login");
        loginActions.add("register");
        loginActions.add("getCode");
        loginActions.add("realnameauth");
        loginActions.add("bindphone");
        loginActions.add("loginbyphone");
        loginActions.add("binduserinfo");
    }

    /**
     * Posts one LoginStateNotifier to the main thread for each registered plugin that implements
     * OnLoginListener.
     */
    final void invokeOnLoginListener()
    {
        for (PluginModule p : PluginManager.getInstance(null).getPlugins(OnLoginListener.class))
        {
            if (p instanceof OnLoginListener)
            {
            	post(new LoginStateNotifier(this, p));
            }
        }
    }

    /**
     * Calls a method by name on a plugin from PluginManager and returns what it returns.
     */
    private static Object invokePluginMethod(final String plugin, final String method, final Class<?>[] paramTypes, final Object[] args) {
        return PluginManager.getInstance(null).getPlugin(plugin).invoke(method, paramTypes, args);
    }

    private ArrayList<String> loginActions;

    /**
     * Sends a GET with the shared device parameters added.
     */
    @Override
    public void get(String path, HashMap<String, Object> params, PluginResultCallback cb) {
        RequestManager("GET", path, params, cb);
    }

    /**
     * Runs a known action by its index in loginActions; an unknown action has index -1 and goes to
     * RequestManager as a plain POST; params must not be null.
     */
    @Override
    public void post(String action, HashMap<String, Object> params, PluginResultCallback cb) {
        LogUtil.d(TAG, "action=" + action);

        // Read before the dispatch, so every action, known or not, replaces verifyCode.
        verifyCode = (String) params.get("verifycode");

        switch (loginActions.indexOf(action)) {
            case 0: // 登录回调，登录、填写用户名密码，渠道登录
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }

                resultHandler = cb;
                String username = (String) params.get("username");
                String password = (String) params.get("password");
                int type = -1;

                // A missing type unboxes from null and throws NullPointerException, and a
                // non-Integer type throws ClassCastException; both are reported to cb as "params
                // error!".
                try {
                    type = (Integer) params.get("type");
                } catch (Exception e) {
                    PluginResult resultMessage = new PluginResult(ResultCode.ERROR, "params error!");
                    cb.onHandlePluginResult(resultMessage);
                    e.printStackTrace();
                    break;
                }

                switch (type) {
                    case 1:
                        backgroundLogin(cb);
                        break;

                    case 2:
                        ledouLoginAction(username, password);
                        break;

                    // Saved-account login: the token store is tried first, then the OAuth store,
                    // and cb gets ERROR only when neither has the username.
                    case 3: {
                        if (username == null) {
                            cb.onHandlePluginResult(new PluginResult(ResultCode.ERROR));
                            break;
                        }

                        LedouAccounts tokenAccount = LedouAccountStore.getInstance().getAccount(context, username);
                        if (tokenAccount == null) {
                            LedouAccounts oauthAccount = LedouAccountStore.getInstance().getOAuthAccount(username);
                            if (oauthAccount == null) {
                                cb.onHandlePluginResult(new PluginResult(ResultCode.ERROR));
                                break;
                            } else {
                                ledouLoginActionByOAuth(oauthAccount);
                            }
                        } else {
                            ledouLoginActionByToken(tokenAccount);
                        }
                        break;
                    }

                    case 4:
                        guestLogin(cb);
                        break;

                    case 5:
                        channelLogin(params, cb);
                        break;

                    default:
                        cb.onHandlePluginResult(new PluginResult(ResultCode.ERROR));
                        break;
                }
                break;

            case 1: // 注册接口
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                RegisterParams registerParams = new RegisterParams();
                registerParams.username = (String) params.get("username");
                // The register path reads "verify_code", while the verifyCode field above was read
                // from "verifycode".
                registerParams.verifyCode = (String) params.get("verify_code");
                registerParams.password = (String) params.get("password");
                registerParams.type = (String) params.get("type");
                register(registerParams, cb);
                break;

            case 2: // 获取验证码
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                LogUtil.i(TAG, "getCode");
                getCode(params,cb);
                break;

            case 3: //实名认证
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                LogUtil.i(TAG, "realnameauth");
                realnameauth(params,cb);
                break;

            case 4: //手机绑定
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                LogUtil.i(TAG, "bindingPhone");
                bindingPhone(params, cb);
                break;

            case 5: //手机验证码登录
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                LogUtil.i(TAG, "loginByPhone");
                loginByPhone(params, cb);
                break;

            case 6: //更新用户信息
                if (cb == null) {
                    throw new RuntimeException("PluginResultHandler is null !");
                }
                resultHandler = cb;
                LogUtil.i(TAG, "binduserinfo");
                bindingUserInfo(params, cb);
                break;

            default: {
                RequestManager("POST", action, params, cb);
                break;
            }
        }
    }

    /**
     * Logs in through a channel: GETs loginUrl with all the params, including loginUrl itself, and
     * ChannelLoginCallback gets the params and cb.
     */
    @Override
    public void channelLogin(HashMap<String, Object> params, PluginResultCallback cb) {
        String loginUrl = (String) params.get("loginUrl");
        LogUtil.d(TAG, "channelLogin:" + loginUrl);
        loginType = LOGIN_TYPE_CHANNEL;
        HttpHelper.request("GET", loginUrl, params, 257, null, new ChannelLoginCallback(this, params, cb));
    }

    /**
     * Sends casualGetLoginCode for type "login" and casualGetBindCode for "bindPhone", and no
     * event for other types, before requesting the code.
     */
    private void getCode(HashMap<String, Object> params,PluginResultCallback cb)
    {
        if ("login".equals(params.get("type"))) {
            onSessionStartEvent("casualGetLoginCode");
        } else
        if ("bindPhone".equals(params.get("type"))) {
            onSessionStartEvent("casualGetBindCode");
        }
        LogUtil.i(TAG, "getCode = " + params);
        HttpHelper.requestRaw("GET", "accounts/getCode", params, 257, new PluginLoginCallback(this, cb));
    }

    /**
     * Sends the real-name event, then POSTs the params raw; PluginAuthCallback reports to cb.
     */
    private void realnameauth(HashMap<String, Object> params, PluginResultCallback cb)
    {
        LogUtil.i(TAG, "realnameauth = " + params);
        onSessionStartEvent("casualReadName");
        HttpHelper.requestRaw("POST", "account/real_name_auth", params, 257, new PluginAuthCallback(this, cb));
    }

    /**
     * Sends the bind-phone event, then POSTs the params raw; PluginPhoneCallback gets the params
     * too.
     */
    private void bindingPhone(HashMap<String, Object> params, PluginResultCallback cb)
    {
        LogUtil.i(TAG, "bindingPhone" + params);
        onSessionStartEvent("casualBindPhone");
        HttpHelper.requestRaw("POST", "account/binding", params, 257, new PluginPhoneCallback(this, cb, params));
    }

    /**
     * Phone code login with request type 16; the result goes through LoginTokenCallback as in
     * password login.
     */
    private void loginByPhone(HashMap<String, Object> params, PluginResultCallback cb) {
        onSessionStartEvent("casualLoginByPhone");
        RequestBuilder builder = RequestFactory.create(context, 16);
        String phone = (String) params.get("phone");
        String code = (String) params.get("code");
        builder.addParam("phone", phone);
        builder.addParam("code", code);
        builder.setCallback(new LoginTokenCallback(this));
        builder.execute();
    }

    /**
     * Sends an event for the "qq" or "weixin" bind type only, then POSTs the profile update raw
     * with PluginBindTypeCallback.
     */
    private void bindingUserInfo(HashMap<String, Object> params, PluginResultCallback cb)
    {
        LogUtil.i(TAG, "bindingUserInfo" + params);

        if ("qq".equals(params.get("bind_type"))) {
            onSessionStartEvent("casualQQBindInfo");
        } else if ("weixin".equals(params.get("bind_type"))) {
            onSessionStartEvent("casualWechatBindInfo");
        }
        HttpHelper.requestRaw("POST", "account/update_profile", params, 257, new PluginBindTypeCallback(this, cb, params));
    }

    /**
     * Adds the channel and device ids to the caller's own params map, picks a response format, and
     * sends the request raw or parsed depending on the noui_form marker.
     */
    public void RequestManager(String methodName, final String url, HashMap<String, Object> params, PluginResultCallback cb)
    {
        params.put("channel_id", SdkConfig.getInstance().getChannelId());
        params.put("udid", DeviceUtil.getUdid(context));
        params.put("nudid", UdidUtil.getNudid(context));
        params.put("device_identifier", DeviceUtil.getUdid(context));
        params.put("sign_version", 0);
        // GET uses format 257 and every other method 4353; a URL containing "/v1/bbs/plugin"
        // always uses 257, so a POST to "x/v1/bbs/plugin/y" ends up with 257.
        int responseFormat = "GET".equals(methodName) ? 257 : 4353;

        if (url.contains("/v1/bbs/plugin")) {
            responseFormat = 257;
        }

        // Only for an exact "accounts/accountBind" URL, the open_id and platform stored in
        // SdkConfig are added; either can be null.
        if ("accounts/accountBind".equals(url)) {
            String open_id = (String) SdkConfig.getInstance().get("open_id");
            String platform = (String) SdkConfig.getInstance().get("platform");
            LogUtil.d(TAG, "accounts/accountBind platform:" + platform + ",open_id:" + open_id);
            params.put("open_id", open_id);
            params.put("platform", platform);
        }

        // A "noui_form" value equal to "noui_form" sends the request raw through
        // StringResponseCallback; anything else, including no value, goes through
        // HttpHelper.request with StringResponseRetryCallback.
        if (params.get("noui_form") != null && params.get("noui_form").equals("noui_form")) {
            HttpHelper.requestRaw(methodName, url, params, responseFormat, new StringResponseCallback(this, cb));
        } else {
            HttpHelper.request(methodName, url, params, responseFormat, null, new StringResponseRetryCallback(this, cb));
        }
    }

    /**
     * 获取已保存账号的用户名列表
     */
    @Override
    public ArrayList<String> getAccountList() {
        // Turns each saved JSON entry into LedouAccounts and collects the usernames in stored
        // order.
        LedouAccountStore store = LedouAccountStore.getInstance();

        List<LedouAccounts> ledouAccountsList = new ArrayList<LedouAccounts>();

        JSONArray jsonArray = store.getAccountArray();
        if (jsonArray != null) {
            JsonMapper mapper = new JsonMapper();
            for (int i = 0; i < jsonArray.length(); i++) {
                LedouAccounts login = (LedouAccounts) mapper.fromJson(jsonArray.optString(i), LedouAccounts.class);
                ledouAccountsList.add(login);
            }
        }

        // Stays null when no accounts are saved, so callers get null, not an empty list.
        ArrayList<String> names = null;
        if (!ledouAccountsList.isEmpty()) {
            names = new ArrayList<String>();
            for (LedouAccounts ledouAccounts : ledouAccountsList) {
                names.add(ledouAccounts.username);
            }
        }
        return names;
    }

    /**
     * Types 0, 1 and 2 map to QQ, WeChat and Sina. Any other type does nothing and cb is never
     * called. If the reflective call fails, the error is logged and cb gets an ERROR.
     */
    @Override
    public void socialLogin(Activity activity, int type, HashMap<String, Object> map, PluginResultCallback cb) {
        // Stored before the switch, so the failure paths below report to the caller's cb.
        resultHandler = cb;
        // The social SDKs get this handler, not cb.
        SocialLoginResultHandler handler = new SocialLoginResultHandler(this);
        switch(type)
        {
            case 0: //QQ
                if(qqInitialized)
                {
                    SdkConfig.getInstance().put("LoginType", "qqlogin");
                    try {
                        // 反射调用QQ SDK登录方法
                        qqClass.getDeclaredMethod("login", Activity.class, String.class, PluginResultCallback.class).invoke(qqClass.newInstance(), activity, "", handler);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "调用QQ openSDK登录失败" + e);
                        resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    }
                }
                else
                {
                    resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    LogUtil.e(TAG, "qq openSDK未初始化或初始化失敗");
                }
                break;

            case 1: //微信
                if(weixinInitialized)
                {
                    SdkConfig.getInstance().put("LoginType", "wechatlogin");
                    try {
                        weixinClass.getDeclaredMethod("login", Activity.class, String.class, PluginResultCallback.class).invoke(weixinClass.newInstance(), activity, "", handler);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "调用微信 libammSDK登录失败" + e);
                        resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    }
                }
                else
                {
                    resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    LogUtil.e(TAG, "微信 libammSDK未初始化或初始化失敗");
                }
                break;

            // Unlike types 0 and 1, this branch stores no LoginType in SdkConfig.
            case 2: //新浪
                if(sinaInitialized)
                {
                    try {
                        sinaClass.getDeclaredMethod("showLoginView", Activity.class, PluginResultCallback.class).invoke(sinaClass.newInstance(), activity, handler);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "调用Sina登录失败" + e);
                        resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    }
                }
                else
                {
                    resultHandler.onHandlePluginResult(new PluginResult(ResultCode.ERROR,getString("sdkinit_fail")));
                    LogUtil.e(TAG, "新浪插件未初始化或初始化失敗");
                }
                break;
        }
    }

    /**
     * Takes a token from a login module, stores it and checks the account in the same way as
     * ledouLoginActionByToken.
     */
    public void onModulePluginSuccessAction(String token, String tokenSecret,int flag)
    {
        loginMode = 2;
        loginType = 6;
        saveToken(token, tokenSecret);
        getAccountInfo(new LoginAccountCallback(new LoginTokenCallback(this)), true, true);
    }

    /**
     * Loads and initializes three social-login classes on their own, so a failure in one only logs
     * and leaves its flag false without stopping the others. Each call makes a new instance with
     * newInstance.
     */
    @Override
    public void socialInit(Activity activity, HashMap<String, Object> map) {
        // QQ
        try
        {
            qqClass = Class.forName("com.dorribex.tencent.qq.TencentUserPlugin");
            qqClass.getMethod("init", Activity.class, Map.class).invoke(qqClass.newInstance(), activity, map);
            qqInitialized = true;
        }
        catch (Exception e)
        {
            LogUtil.e("QQ openSDK 初始化:", "第三方登录插件初始化异常,异常信息："+e);
        }

        //微信
        try
        {
            weixinClass = Class.forName("com.dorribex.weixin.WeixinPlugin");
            weixinClass.getMethod("init", Activity.class, Map.class).invoke(weixinClass.newInstance(), activity, map);
            weixinInitialized = true;
        }
        catch (Exception e)
        {
            LogUtil.e("微信 libammSDK 初始化:", "第三方登录插件初始化异常,异常信息："+e);
        }

        //新浪
        try
        {
            sinaClass = Class.forName("com.sina.talvetro.plugin.SDKPluginSina");
            sinaClass.getMethod("init", Activity.class, Map.class).invoke(sinaClass.newInstance(), activity, map);
            sinaInitialized = true;
        }
        catch (Exception e)
        {
            LogUtil.e("Sina第三方登录初始化:", "第三方登录插件初始化异常,异常信息："+e);
        }

    }

    /**
     * Loads its class again on every call and asks for the user info; any failure only logs, and
     * cb is not called.
     */
    @Override
    @Deprecated
    public void getQQWXUserInfo(PluginResultCallback cb)
    {
        try
        {
            qqWxInfoClass = Class.forName("com.yyb.talvetro.plugin.SdkPluginMSDK");
            qqWxInfoClass.getMethod("queryMyInfo", PluginResultCallback.class).invoke(qqWxInfoClass.newInstance(), cb);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "获取用户登录信息失败：" + e);
        }
    }

    /**
     * Runs OauthRequestTask on the HttpHelper executor with the given token, URL and params.
     */
    public void requestOauth(final String accessToken, final String url, final HashMap<String, ?> params, final RequestCallback callback)
    {
        HttpHelper.getExecutor().execute(new OauthRequestTask(this, accessToken, url, params, callback));
    }

    /**
     * Keeps the activity only weakly, so holding it here does not keep it from being collected.
     */
    @Override
    public void onCreate(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        try
        {
            // Before socialInit has loaded the class, sinaClass is null, and the exception is
            // caught and printed.
            sinaClass.getMethod("onCreate", Activity.class).invoke(sinaClass.newInstance(), activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart(Context activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * Forwards the intent to a new instance of the class loaded into sinaClass; failures are
     * printed and ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try
        {
            sinaClass.getMethod("onNewIntent", Intent.class).invoke(sinaClass.newInstance(), intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Forwards the activity result to a new instance of the class loaded into qqClass; failures,
     * including qqClass still being null, are printed and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            qqClass.getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(qqClass.newInstance(), requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs getQQWXUserInfo to have loaded its class first; otherwise the exception is printed and
     * cb is not called.
     */
    @Override
    @Deprecated
    public void socialLogout(Context context, PluginResultCallback cb) {
        try
        {
            qqWxInfoClass.getMethod("logout", Context.class, PluginResultCallback.class).invoke(qqWxInfoClass.newInstance(), context, cb);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs VerifyCodeTask on the HttpHelper executor; the task reports to cb.
     */
    @Override
    public void getVerifyCode(PluginResultCallback cb)
    {
        HttpHelper.getExecutor().execute(new VerifyCodeTask(this, cb));
    }

    /**
     * Runs AccountLogoutTask on the HttpHelper executor; the task reports to cb.
     */
    @Override
    public void ledouNoUiAccountLogout(PluginResultCallback cb)
    {
        HttpHelper.getExecutor().execute(new AccountLogoutTask(this, cb));
    }

    /**
     * Writes the given token only to SdkConfig, not to UserHelper as saveToken does, so it lasts
     * only for this session's requests, then checks the account with AccountErrorCallback.
     */
    @Override
    public void requestUserInfo(String token, String secret, PluginResultCallback cb) {
        SdkConfig prefs = SdkConfig.getInstance();
        prefs.put("access_token", token);
        prefs.put("token_secret", secret);
        prefs.put("is_token_ready", true);
        prefs.save();

        this.resultHandler = cb;
        getAccountInfo(new AccountErrorCallback(this), true, true);
    }

	//获取扩展值
    @Override
    public Object getExtendValue(String key)
    {
    	// Every lookup is wrapped, so asking for an account field before login (account null) or
    	// GRADE_ID before a grade arrives returns null instead of throwing; unknown or empty keys
    	// also return null.
    	try
    	{
    		if (!TextUtils.isEmpty(key))
	    	{
		    	if (key.equals("GID"))
		    	{
		    		return getAccount().game.id;
		    	}

		    	else if (key.equals("PID"))
		    	{
		    		return getAccount().player.id;
		    	}

		    	else if (key.equals("GAME_UID"))
		    	{
		    		return SdkConfig.getInstance().get("GameUid");
		    	}

		    	else if (key.equals("NICK_NAME"))
		    	{
		    		return getAccount().player.nickname;
		    	}

		    	else if (key.equals("PLAYER_PAYMENT_GROUP"))
		    	{
		    		return getAccount().paymentGroup;
		    	}

		    	else if (key.equals("LAST_LOGIN_NICK_NAME"))
		    	{
		    		return userHelper.getLastLoginNickName();
		    	}

		    	else if (key.equals("LAST_LOGIN_USER_ID"))
		    	{
		    		return userHelper.getLastLoginUserId();
		    	}

		    	else if (key.equals("GRADE_ID"))
		    	{
		    		// The int is boxed to Integer for the Object return.
		    		return gradeInfo.gradeId;
		    	}

		    	else if (key.equals("PLAYER_PHONE_NUMBER"))
		    	{
		    		return userHelper.getPhoneNumber();
		    	}

                else if (key.equals("OPEN_ID"))
                {
                    return openId;
                }
	    	}
    	}

    	catch (Exception e)
    	{
    	}

    	return null;
    }

    /**
     * Runs CheckUidTask on the HttpHelper executor with the given uid and callback.
     */
    @Override
    public void checkGameUid(String uid, PluginResultCallback cb) {
        HttpHelper.getExecutor().execute(new CheckUidTask(this, uid, cb));
    }

    /**
     * Calls a public method found by class name and parameter types, on no instance for a static
     * method and on a new instance from the no-arg constructor otherwise; every exception is
     * dropped, so a missing class does nothing.
     */
    static void invoke(final String cls, final String method, final Class<?>[] types, final Object[] args)
    {
        try
        {
            final Class<?> c = Class.forName(cls);
            final Method m = c.getMethod(method, types);
            m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.newInstance(), args);
        }

        catch(Exception e)
        {
        }
    }

    /**
     * Sends the event through the "dlog" plugin, with the event id as the first argument and two
     * empty strings, only when CalbeDexV2API can be found.
     */
    public static void onSessionStartEvent(String eventId)
    {
    	if (dlogIsEnable())
    	{
    		PluginManager.getInstance(null).getPlugin("dlog").invoke("CustomEvent", new Class[] { String.class, String.class, String.class },
                    new Object[] { eventId, "", "" });
    	}
    }
}
