/*
 * Holds the host SDK version and the player's vOpenId as two strings set through setters; unset
 * values stay null.
 */
package com.calbedex.v2.model;

/**
 * The host SDK's version and the player's open id. Sent as part of a record by CalbeDexV2API.
 */
public class SDKParamBean {
    private String sdkVersion;
    private String vOpenId;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setvOpenId(String vOpenId) {
        this.vOpenId = vOpenId;
    }
}
