/*
 * Prepares the data for one custom event. setValue clears the five static fields, checks the event
 * input, then points four of them at the beans built by InitParamHandler.init and stamps the event
 * time, method name and extra string on the common bean. A new CustomEventFlowBean carries the
 * event id, parameter, value and time, and the getters hand the result on. The common, game, user
 * and SDK beans are the same objects InitParamHandler holds, so changes made here show through
 * that class and the other handlers.
 */
package com.calbedex.v2.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.CustomEventFlowBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.vo.CustomEventVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打点入口，启动
 */
public class CustomEventFlowHandler {
    public static final String TAG = "Dsv2Trackstat";

    /**
     * Hold the beans for the latest event; null after a failed validation or before any event.
     */
    private static GameInfoBean gameInfoBean;
    private static UserParamBean userParamBean;
    private static CommonParamBean commonParamBean;
    private static SDKParamBean sdkParamBean;
    private static CustomEventFlowBean customEventFlowBean;

    /**
     * Throws for a null input or an empty event id; setValue turns the exception into a log line
     * and stops before any bean is touched.
     */
    private static void checkCustomEventFlowParam(CustomEventVo customEventVo) throws Exception {
        if (customEventVo == null) {
            throw new Exception("CustomEventFlow interface call failed !!!  ItemVo is null");
        }
        if (TextUtils.isEmpty(customEventVo.getEventId())) {
            throw new Exception("CustomEventFlow interface call failed !!!   The iRoleId parameter value must not be empty");
        }


    }

    public static CommonParamBean getCommonParamBean() {
        return commonParamBean;
    }

    public static CustomEventFlowBean getCustomEventFlowBean() {
        return customEventFlowBean;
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
     * Requires a successful InitParamHandler.init first: otherwise the copied commonParamBean is
     * null and setDtEventTime throws NullPointerException.
     */
    private static void setCustomEventFlowParam(CustomEventVo customEventVo) {
        gameInfoBean = InitParamHandler.getGameInfoBean();
        userParamBean = InitParamHandler.getUserParamBean();
        commonParamBean = InitParamHandler.getCommonParamBean();
        sdkParamBean = InitParamHandler.getSdkParamBean();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        commonParamBean.setDtEventTime(dateStr);

        // isSDK chooses which of the two method names the event is recorded under on the shared
        // common bean.
        if (customEventVo.isSDK) {
            commonParamBean.setMethod("LD_YFSDK_CustomEvent");
        } else {
            commonParamBean.setMethod("CustomEvent");
        }
        customEventFlowBean = new CustomEventFlowBean();
        customEventFlowBean.setEventId(customEventVo.getEventId());
        customEventFlowBean.setEventParam(customEventVo.getEventParam());
        customEventFlowBean.setEventParamValue(customEventVo.getEventParamValue());
        customEventFlowBean.setEventTime(sdf.format(new Date()));


        // Reset first because the common bean is shared and would otherwise keep an extStr1 left
        // by an earlier event or login; an empty value in this event leaves it as "".
        commonParamBean.setExtStr1("");
        if (!TextUtils.isEmpty(customEventVo.getExtStr1())) {
            commonParamBean.setExtStr1(customEventVo.getExtStr1());
        }

    }

    public static void setValue(CustomEventVo customEventVo) {
        //置空
        gameInfoBean = null;
        userParamBean = null;
        commonParamBean = null;
        sdkParamBean = null;
        customEventFlowBean = null;
        try {
            checkCustomEventFlowParam(customEventVo);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return;
        }
        setCustomEventFlowParam(customEventVo);
    }
}
