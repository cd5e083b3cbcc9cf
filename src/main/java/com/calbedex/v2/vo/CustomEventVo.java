/*
 * Carries one custom event's id, parameter and value. The constructor sets them once and getters
 * read them back; the class has no setters for them.
 */
package com.calbedex.v2.vo;

/**
 * One custom event for CustomEventFlowHandler. isSDK marks an event of the SDK itself.
 */
public class CustomEventVo {
    /**
     * A public mutable flag that stays false unless the caller sets it after construction.
     */
    public boolean isSDK;
    private String eventId;
    private String eventParam;
    private String eventParamValue;
    private String extStr1;

    public CustomEventVo(String eventId, String eventParam, String eventParamValue) {
        this.eventId = eventId;
        this.eventParam = eventParam;
        this.eventParamValue = eventParamValue;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventParam() {
        return eventParam;
    }

    public String getEventParamValue() {
        return eventParamValue;
    }

    public String getExtStr1() {
        return extStr1;
    }
}
