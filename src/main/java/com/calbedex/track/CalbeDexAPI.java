/*
 * Forwards three reports to CalbeDexV2API.CustomEvent, each with a fixed event id and parameter
 * name.
 */
package com.calbedex.track;

import com.calbedex.v2.CalbeDexV2API;

/**
 * The older tracking API. Each report goes to the tracking server as a custom event of CalbeDexV2API,
 * named for the report, with the number as its value. The parameters are Integer because callers look
 * the methods up by reflection with Integer.class.
 */
public class CalbeDexAPI {

    public static void onActionReportEvent(Integer actionId) {
        // String.valueOf on an Integer turns null into the text "null" rather than failing.
        CalbeDexV2API.CustomEvent("ActionReport", "actionId", String.valueOf(actionId));
    }

    public static void onSessionStartEvent(Integer playerId) {
        CalbeDexV2API.CustomEvent("SessionStart", "playerId", String.valueOf(playerId));
    }

    public static void onRegisterEvent(Integer playerId) {
        CalbeDexV2API.CustomEvent("Register", "playerId", String.valueOf(playerId));
    }
}
