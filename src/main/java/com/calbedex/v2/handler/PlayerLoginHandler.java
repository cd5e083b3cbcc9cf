/*
 * Prepares the data for a player login event. setValue clears the four static references, then
 * points them at the beans built by InitParamHandler.init, stamps the event time and the
 * PlayerLogin method, and copies each supplied login field into those shared beans. Because the
 * beans are shared, what a login writes, such as zone or role, stays in place for later events
 * until another login or init replaces it.
 */
package com.calbedex.v2.handler;

import android.text.TextUtils;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.vo.RequestVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打点入口，启动
 */
public class PlayerLoginHandler {
    public static final String TAG = "Dsv2Trackstat";
    private static GameInfoBean gameInfoBean;
    private static UserParamBean userParamBean;
    private static CommonParamBean commonParamBean;
    private static SDKParamBean sdkParamBean;

    public static CommonParamBean getCommonParamBean() {
        return commonParamBean;
    }

    public static GameInfoBean getGameInfoBean() {
        return gameInfoBean;
    }

    public static SDKParamBean getSdkParamBean() {
        return sdkParamBean;
    }

    public static UserParamBean getUserParamBean() {
        return userParamBean;
    }

    /**
     * Nothing is validated here: without a prior successful init, commonParamBean is null and the
     * first setter throws NullPointerException.
     */
    private static void setPlayerLoginParam(RequestVo requestVo) {
        gameInfoBean = InitParamHandler.getGameInfoBean();
        userParamBean = InitParamHandler.getUserParamBean();
        commonParamBean = InitParamHandler.getCommonParamBean();
        sdkParamBean = InitParamHandler.getSdkParamBean();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        commonParamBean.setDtEventTime(dateStr);


        commonParamBean.setMethod("PlayerLogin");
        // A null request still records the time and method, but leaves every other field as it
        // was.
        if (requestVo == null) {
            return;
        }

        // 空值不覆盖已有的参数
        if (!TextUtils.isEmpty(requestVo.getExtStr1())) {
            commonParamBean.setExtStr1(requestVo.getExtStr1());
        }

        // guestFlag is copied without a check, so it always replaces the previous value.
        commonParamBean.setGuestFlag(requestVo.getGuestFlag());

        if (!TextUtils.isEmpty(requestVo.getChannelOpenId())) {
            commonParamBean.setChannelOpenId(requestVo.getChannelOpenId());
        }

        // 内置拓展字段
        if (!TextUtils.isEmpty(requestVo.getInnerExtProps())) {
            commonParamBean.setInnerExtProps(requestVo.getInnerExtProps());
        }

        if (!TextUtils.isEmpty(requestVo.getLoginType())) {
            commonParamBean.setLoginType(requestVo.getLoginType());
        }

        // Each login with request data restarts the session clock, replacing the time set by init.
        commonParamBean.setmSessionStartTime(System.currentTimeMillis());

        if (!TextUtils.isEmpty(requestVo.getGameSvrId())) {
            gameInfoBean.setGameSvrId(requestVo.getGameSvrId());
        }

        if (!TextUtils.isEmpty(requestVo.getvGameId())) {
            gameInfoBean.setvGameId(requestVo.getvGameId());
        }

        if (!TextUtils.isEmpty(requestVo.getvUsersid())) {
            userParamBean.setvUsersid(requestVo.getvUsersid());
        }

        if (!TextUtils.isEmpty(requestVo.getZoneId())) {
            gameInfoBean.setZoneId(requestVo.getZoneId());
        }

        // Numbers are copied only when positive: level 5 replaces the stored level, while 0 or -1
        // keeps the earlier one; the friends count below follows the same rule.
        if (requestVo.getLevel() > 0) {
            gameInfoBean.setLevel(requestVo.getLevel());
        }

        if (requestVo.getPlayerFriendsNum() > 0) {
            userParamBean.setPlayerFriendsNum(requestVo.getPlayerFriendsNum());
        }

        if (!TextUtils.isEmpty(requestVo.getvOpenId())) {
            sdkParamBean.setvOpenId(requestVo.getvOpenId());
        }

        if (!TextUtils.isEmpty(requestVo.getvGameUsersid())) {
            userParamBean.setvGameUsersid(requestVo.getvGameUsersid());
        }

        if (!TextUtils.isEmpty(requestVo.getRoleId())) {
            userParamBean.setRoleId(requestVo.getRoleId());
        }

        if (!TextUtils.isEmpty(requestVo.getUserProperty())) {
            userParamBean.setUserProperty(requestVo.getUserProperty());
        }

        if (!TextUtils.isEmpty(requestVo.getBandFlag())) {
            gameInfoBean.setBandFlag(requestVo.getBandFlag());
        }

    }

    /**
     * Unlike CustomEventFlowHandler, no check runs between clearing and filling, so the getters
     * are non-null again whenever init has run.
     */
    public static void setValue(RequestVo requestVo) {
        //置空
        gameInfoBean = null;
        userParamBean = null;
        commonParamBean = null;
        sdkParamBean = null;
        setPlayerLoginParam(requestVo);
    }
}
