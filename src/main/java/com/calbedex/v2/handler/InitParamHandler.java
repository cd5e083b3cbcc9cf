/*
 * Builds the terminal, SDK, game, user and common beans that later events reuse. init validates
 * its arguments, then creates all five beans afresh, replacing any from an earlier call. The event
 * handlers copy references to the game, user, common and SDK beans each time they run and write
 * into them, so those objects hold the current state. setGameUid updates the current game bean in
 * place. A failed validation only logs and keeps whatever beans existed before.
 */
package com.calbedex.v2.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.TerminalBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 初始化终端信息，游戏信息
 */
public class InitParamHandler {

    private static GameInfoBean gameInfoBean;
    private static SDKParamBean sdkParamBean;
    private static CommonParamBean commonParamBean;
    private static TerminalBean terminalBean;
    private static UserParamBean userParamBean;
    public static final String TAG="Dsv2Trackstat";
    /**
     * Rejects a null context and an empty appKey, channelID, deviceId or sdkVersion with an
     * exception whose message init logs; gameID is not checked, so it may be null or empty.
     */
    private static void checkInitParam(Context context, String gameID, String appKey, String channelID, String deviceId, String sdkVersion) throws Exception {
        if (context == null) {
            throw new Exception("init CalbeDexAPI error !!!  context is null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new Exception("init CalbeDexAPI error !!!   appKey is null");
        }
        if (TextUtils.isEmpty(channelID)) {
            throw new Exception("init CalbeDexAPI error !!!   channelID is null");
        }
        if (TextUtils.isEmpty(deviceId)) {
            throw new Exception("init CalbeDexAPI error !!!   deviceId is null");
        }

        if (TextUtils.isEmpty(sdkVersion)) {
            throw new Exception("init CalbeDexAPI error !!!   sdkVersion is null");
        }

    }

    public static CommonParamBean getCommonParamBean() {
        return commonParamBean;
    }

    public static GameInfoBean getGameInfoBean() {
        return gameInfoBean;
    }

    public static SDKParamBean getSdkParamBean() {
        return sdkParamBean;
    }

    public static TerminalBean getTerminalBean() {
        return terminalBean;
    }

    public static UserParamBean getUserParamBean() {
        return userParamBean;
    }

    /**
     * 设置可变参数
     *
     * @param context
     * @param deviceId
     * @param sdkVersion
     */
    public static void init(Context context, String gameID, String appKey, String channelID, String deviceId, String sdkVersion) {
        try {
            checkInitParam(context, gameID, appKey, channelID, deviceId, sdkVersion);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return;
        }
        //初始化终端信息
        initTerminal(context, deviceId);
        //初始化sdk版本信息
        initSDKParamBean(sdkVersion);
        //初始化游戏信息
        initGameInfoBean(context, gameID, appKey, channelID);
        //初始化用户信息
        initUserParamBean();
        //初始化公共信息
        initCommonParam();

    }

    /**
     * 初始化公共信息
     */
    private static void initCommonParam() {
        // A new object each init, so handlers that run afterwards see fresh values rather than
        // fields written by earlier events.
        commonParamBean = new CommonParamBean();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        commonParamBean.setDtEventTime(dateStr);

        // Session start in epoch milliseconds; PlayerLoginHandler resets it at each login that
        // carries request data.
        commonParamBean.setmSessionStartTime(System.currentTimeMillis());
        commonParamBean.setExtStr1("");
        commonParamBean.setDlogSdkVersion("1.6.0");
        commonParamBean.setRequestIP("");
        // Starts as DeviceStart; each event handler overwrites the method on this same shared
        // object.
        commonParamBean.setMethod("DeviceStart");

    }

    /**
     * 初始化游戏信息
     *
     * @param context
     * @param gameID
     * @param appKey
     */
    private static void initGameInfoBean(Context context, String gameID, String appKey, String channelID) {
        gameInfoBean = new GameInfoBean();
        gameInfoBean.setChannelID(channelID);
        gameInfoBean.setClientVersion(ContextUtil.getAppVersion(context));
        // Server and zone start empty; a later login with non-empty values fills them in the
        // shared game bean.
        gameInfoBean.setGameSvrId("");
        gameInfoBean.setvGameAppkey(appKey);
        gameInfoBean.setvGameId(gameID);
        gameInfoBean.setZoneId("");
    }

    private static void initSDKParamBean(String sdkVersion) {
        sdkParamBean = new SDKParamBean();
        sdkParamBean.setSdkVersion(sdkVersion);
        sdkParamBean.setvOpenId("");
    }

    /**
     * Reads several system services through context, which checkInitParam has already ensured is
     * non-null.
     */
    private static void initTerminal(Context context, String deviceId) {
        terminalBean = new TerminalBean();
        terminalBean.setPlatID(1);
        terminalBean.setDeviceId(deviceId);


        terminalBean.setSystemSoftware(ContextUtil.getOsVersion());
        terminalBean.setSystemHardware(Build.MODEL);
        terminalBean.setTelecomOper(ContextUtil.getSimCardTypeDesc(context));
        terminalBean.setNetwork(String.valueOf(ContextUtil.isConnected(context).value()));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        terminalBean.setScreenWidth(String.valueOf(display.getWidth()));
        terminalBean.setScreenHight(String.valueOf(display.getHeight()));
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        terminalBean.setDensity(String.valueOf(dm.density));
        terminalBean.setCpuHardware(ContextUtil.getCpuInfo());
        terminalBean.setMemory(ContextUtil.getTotalMemory());

        terminalBean.setOpenglRender("");

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        String version = "";
        // 只识别 1.1 与 2.0，其余版本留空
        if (configurationInfo.reqGlEsVersion == 0x10001) {
            version = "1.1";
        } else if (configurationInfo.reqGlEsVersion == 0x20000) {
            version = "2.0";
        }
        terminalBean.setOpenglVersion(version);

        terminalBean.setImei(ContextUtil.getIMEI(context));
        terminalBean.setImsi(ContextUtil.getIMSI(context));
        terminalBean.setMacAddress(ContextUtil.getLocalMacAddress(context));
        terminalBean.setAndroidSystemID(ContextUtil.getAndroidId(context));
        terminalBean.setSysLang(ContextUtil.getLanguage());
        terminalBean.setBrand(Build.BRAND);
        terminalBean.setIdfa(ContextUtil.getAdvertisingId(context));
    }

    /**
     * 初始化用户信息
     */
    private static void initUserParamBean() {
        // User ids start empty; PlayerLoginHandler fills them from a login request.
        userParamBean = new UserParamBean();
        userParamBean.setvGameUsersid("");
        userParamBean.setvUsersid("");
    }

    public static void setGameUid( String guid) {
        // Writes into the current game bean, which the event handlers share, so later events carry
        // the uid. Before a successful init it is ignored, and a later init replaces the bean with
        // a new one on which this has not been called.
        if (gameInfoBean==null){
            return;
        }
        gameInfoBean.setUid(guid);

    }
}
