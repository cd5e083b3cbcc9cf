/*
 * Holds one custom event's id, parameter, parameter value and time as strings. Each is set through
 * its own setter, no getters exist, and unset fields stay null.
 */
package com.calbedex.v2.model;

/**
 * One custom event: its id, parameter, value and time. Sent as part of a record by CalbeDexV2API.
 */
public class CustomEventFlowBean {
    private String eventId;
    private String eventParam;
    private String eventParamValue;
    /**
     * The time is kept as given; this class does no formatting or checking of it.
     */
    private String eventTime;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventParam(String eventParam) {
        this.eventParam = eventParam;
    }

    public void setEventParamValue(String eventParamValue) {
        this.eventParamValue = eventParamValue;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
