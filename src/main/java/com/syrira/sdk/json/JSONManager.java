/*
 * Turns server JSON responses into Success and Error objects collected in a JSONResponse, and adds
 * device data to outgoing event arrays. parseJSONString walks a top-level array and passes each
 * entry's success or error object to builderNewSuccess or builderNewError. appendData reads the
 * referrer preference, WParameters and Syrira, and writes those values into every event.
 */
package com.syrira.sdk.json;

import android.location.Location;
import android.text.TextUtils;

import com.syrira.sdk.agent.WManager;
import com.syrira.sdk.agent.WParameters;
import com.syrira.sdk.agent.Syrira;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Build;
import com.syrira.sdk.model.Success;
import com.syrira.sdk.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

    /**
     * Error codes that builderNewError compares to decide which extra fields to read.
     */
    public static final int ERROR_CODE = 879;
    public static final int USER_NOT_FOUND_ERROR_CODE = 904;
    public static final int ACTION_NOT_FOUND = 2048;

    public static com.syrira.sdk.model.Error builderNewError(JSONObject jObj) throws JSONException {

        com.syrira.sdk.model.Error error = null;

        // Both keys are required; otherwise the result is null, and parseJSONString still adds
        // that null to the response.
        if (jObj.has("code") && jObj.has("error")) {
            error = new com.syrira.sdk.model.Error(jObj.getInt("code"), jObj.getString("error"));

            // clientId is read for ERROR_CODE, for ACTION_NOT_FOUND and for every code outside the
            // three constants. Only USER_NOT_FOUND_ERROR_CODE reads non_user_allow_events and
            // resendAfter instead.
            if (jObj.getInt("code") == ERROR_CODE || jObj.getInt("code") == ACTION_NOT_FOUND) {
                if (jObj.has("clientId"))
                    error.setClientId(jObj.getString("clientId"));
            } else if (jObj.getInt("code") == USER_NOT_FOUND_ERROR_CODE) {
                if (jObj.has("non_user_allow_events"))
                    error.setNonUserAllowEvents(jObj.getBoolean("non_user_allow_events"));

                if (jObj.has("resendAfter"))
                    error.setResendAfter(jObj.getLong("resendAfter"));
            } else {
                if (jObj.has("clientId"))
                    error.setClientId(jObj.getString("clientId"));
            }

        } else {
            Logger.info("BuilderError");
        }

        return error;
    }

    public static Success builderNewSuccess(JSONObject jObj) throws JSONException {
        Success success = null;

        // A missing key gives null, which parseJSONString adds to the success list as is.
        if (jObj.has("objectId") && jObj.has("clientId")) {
            success = new Success(jObj.getString("objectId"), jObj.getString("clientId"));
        }

        return success;
    }

    /**
     * Never returns null. An empty array, malformed text or a non-object entry is logged, and the
     * response keeps whatever entries were parsed before the failure.
     */
    public static JSONResponse parseJSONString(String inputJSON) {

        JSONResponse mJSONResponse = new JSONResponse();

        try {
            JSONArray jsonArray = new JSONArray(inputJSON);
            if (jsonArray.length() == 0)
                throw new JSONException("Response Array is empty :" + jsonArray.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // An entry with both keys counts only as a success; an entry with neither is
                // skipped.
                if (jsonObject.has("success")) {

                    mJSONResponse.setSuccesses(builderNewSuccess(jsonObject.getJSONObject("success")));

                } else if (jsonObject.has("error")) {

                    mJSONResponse.setError(builderNewError(jsonObject.getJSONObject("error")));

                }
            }
        } catch (JSONException e) {
            Logger.error("Json Parse Error: " + e.getMessage());
        }

        return mJSONResponse;
    }


    /**
     * Changes the given events in place and returns the same array. An event whose put throws
     * JSONException keeps the keys written before the failure, and the loop moves on to the next
     * event.
     */
    public JSONArray appendData(JSONArray events) {

        // Read once, before the loop, so every event gets the same referrer.
        String referrer = WManager.getInstance().getSessionManager().getStringPreference(SessionManager.REFERRER);

        JSONObject build = new JSONObject();
        Build deviceBuild = WParameters.getInstance().getBuild();
        try {
            build.put("brand", deviceBuild.getBrand());
            // Carriage returns, line feeds and commas are stripped from model and carrier; for
            // example "X,1\n" becomes "X1".
            build.put("model", deviceBuild.getModel().replaceAll("\\r|\\n|\\,", ""));
            build.put("osVersion", deviceBuild.getOsVersion());
            build.put("carrier", deviceBuild.getCarrier().replaceAll("\\r|\\n|\\,", ""));
            build.put("lang", deviceBuild.getLanguage());
            build.put("country", deviceBuild.getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays an empty object when no location is known, so every event still gets a location
        // key.
        JSONObject location = new JSONObject();
        Location currentLocation = WParameters.getInstance().getLocation();
        if (currentLocation != null) {
            try {
                location.put("longitude", String.valueOf(currentLocation.getLongitude()));
                location.put("latitude", String.valueOf(currentLocation.getLatitude()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < events.length(); i++) {
            try {
                JSONObject event = (JSONObject) events.get(i);
                // All events in the array share the same build and location objects.
                event.put("build", build);
                event.put("location", location);
                event.put("macAddress", WParameters.getInstance().getMacAddress());
                event.put("googleAid", WParameters.getInstance().getGoogleAdvertisingID());
                event.put("androidId", WParameters.getInstance().getAndroidID());
                event.put("campaign", Syrira.getInstance().getCampaign());


                event.put("ap", WParameters.getInstance().getPackageName());
                // On API 26 and later, u carries the advertising ID; below it, u carries the UUID
                // from WParameters.
                if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                    event.put("u", WParameters.getInstance().getGoogleAdvertisingID());
                else
                    event.put("u", WParameters.getInstance().getUUID());

                if (TextUtils.isEmpty(referrer)) {
                    event.put("referrer", "noReferrer");
                } else {
                    event.put("referrer", referrer);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return events;

    }
}
