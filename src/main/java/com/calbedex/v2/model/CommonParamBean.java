/*
 * A plain holder for the values every record shares: event and session times, method, request
 * address, login type, and guest and channel details. Each field has its own setter and none has a
 * getter, so nothing in this class reads the values back. A string left unset stays null.
 */
package com.calbedex.v2.model;

/**
 * Fields shared by every record: event time, session start, method and login details. Sent as part of a record by CalbeDexV2API.
 */
public class CommonParamBean {
    private String dtEventTime;
    /**
     * A primitive long, so a record built without setmSessionStartTime carries 0 rather than null.
     */
    private long mSessionStartTime;
    private String extStr1;
    private String dlogSdkVersion;
    private String requestIP;
    private String method;
    private String guestFlag;
    private String channelOpenId;
    private String innerExtProps;
    private String loginType;

    public void setDtEventTime(String dtEventTime) {
        this.dtEventTime = dtEventTime;
    }

    public void setmSessionStartTime(long mSessionStartTime) {
        this.mSessionStartTime = mSessionStartTime;
    }

    public void setExtStr1(String extStr1) {
        this.extStr1 = extStr1;
    }

    public void setDlogSdkVersion(String dlogSdkVersion) {
        this.dlogSdkVersion = dlogSdkVersion;
    }

    public void setRequestIP(String requestIP) {
        this.requestIP = requestIP;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setGuestFlag(String guestFlag) {
        this.guestFlag = guestFlag;
    }

    public void setChannelOpenId(String channelOpenId) {
        this.channelOpenId = channelOpenId;
    }

    public void setInnerExtProps(String innerExtProps) {
        this.innerExtProps = innerExtProps;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
