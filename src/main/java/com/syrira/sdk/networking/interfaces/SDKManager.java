/*
 * Sends a JSONArray of events and answers with a Response; setSpec takes the endpoint.
 */
package com.syrira.sdk.networking.interfaces;

import com.syrira.sdk.model.Response;

import org.json.JSONArray;

public interface SDKManager {

    Response post(JSONArray events);

    void setSpec(String endPoint);
}
