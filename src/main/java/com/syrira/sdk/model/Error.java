/*
 * Holds a failed request's status code and message, which never change, plus a client id, an
 * events flag and a resend delay that the caller sets afterwards; until set they stay null, false
 * and 0.
 */
package com.syrira.sdk.model;

public class Error {

    private final int code;
    private final String error;
    private String clientId;
    private boolean nonUserAllowEvents;
    private long resendAfter;

    public Error(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getClientId() {
        return clientId;
    }

    public long getResendAfter() {
        return resendAfter;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setNonUserAllowEvents(boolean nonUserAllowEvents) {
        this.nonUserAllowEvents = nonUserAllowEvents;
    }

    public void setResendAfter(long resendAfter) {
        this.resendAfter = resendAfter;
    }
}
