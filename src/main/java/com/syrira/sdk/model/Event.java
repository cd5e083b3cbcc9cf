/*
 * Models one analytics event, built through Event.Builder and turned into short-keyed JSON by
 * toJson. The builder gathers the required type and creation time plus optional fields. The
 * constructor copies them and reads the uuid and package name from WParameters at that moment.
 * toJson reads the version name and location later, when it runs.
 */
package com.syrira.sdk.model;

import android.location.Location;
import android.text.TextUtils;

import com.syrira.sdk.agent.WParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private final Type type;
    private final long createdAt;
    private int id;
    private String uuid;
    private String packageName;


    //Optional Fields
    private final String action;
    private final long time;
    private final long downloadTime;
    private final long firstRunTime;
    private final double revenue;
    private final String purchaseType;
    private final String currencyCode;
    private final String googleOrderId;
    private final String purchaseData;

    private Event(Builder builder) {
        this.type = builder.type;
        this.createdAt = builder.createdAt;
        this.downloadTime = builder.downloadTime;
        this.firstRunTime = builder.firstRunTime;
        this.action = builder.action;
        this.revenue = builder.revenue;
        this.purchaseType = builder.purchaseType;
        this.currencyCode = builder.currencyCode;
        this.googleOrderId = builder.googleOrderId;
        this.purchaseData = builder.purchaseData;
        this.time = builder.time;
        // uuid and packageName are fixed at build time, so a later change in WParameters does not
        // reach an event that is already built.
        this.uuid = WParameters.getInstance().getUUID();
        this.packageName = WParameters.getInstance().getPackageName();
    }


    /**
     * Optional fields are written only when set: strings when non-empty, numbers when greater than
     * zero. So a revenue of 0 or below yields no rv key. A JSONException stops the puts, and the
     * keys written so far are returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("t", type);
            if (!TextUtils.isEmpty(action)) {
                result.put("ac", action);
            }
            if (time > 0) {
                result.put("tm", time);
            }
            if (revenue > 0) {
                result.put("rv", revenue);
            }

            if (!TextUtils.isEmpty("pt")) {
                result.put("pt", null);
            }

            // As a result, pt is present only when purchaseType is non-empty.
            if (!TextUtils.isEmpty(purchaseType)) {
                result.put("pt", purchaseType);
            }
            if (!TextUtils.isEmpty(currencyCode)) {
                result.put("cc", currencyCode);
            }
            if (!TextUtils.isEmpty(googleOrderId)) {
                result.put("receipt_id", googleOrderId);
            }
            if (downloadTime > 0) {
                result.put("dt", downloadTime);
            }
            if (firstRunTime > 0) {
                result.put("ft", firstRunTime);
            }
            // uuid is written under both u and uuid, and createdAt under both ts and id.
            result.put("u", uuid);
            result.put("ap", packageName);
            result.put("ts", createdAt);
            result.put("id", createdAt);
            result.put("uuid", uuid);
            if (!TextUtils.isEmpty(purchaseData)) {
                result.put("purchaseData", purchaseData);
            }
            result.put("platform", "android");
            result.put("sdk_version", "1.5.2");
            result.put("app_version", WParameters.getInstance().getVersionName());

            // Location is read when toJson runs; with no location known, the location key is left
            // out.
            Location currentLocation = WParameters.getInstance().getLocation();
            if (currentLocation != null) {
                JSONObject location = new JSONObject();
                location.put("longitude", String.valueOf(currentLocation.getLongitude()));
                location.put("latitude", String.valueOf(currentLocation.getLatitude()));
                result.put("location", location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The event kind, which the Builder requires and toJson writes under t.
     */
    public enum Type {
        FIRST_RUN, OPEN, PURCHASE, TIME_SPENT, INAPP_ACTION

    }

    /**
     * Required values go to the constructor. Each with method sets one optional field and returns
     * the same builder for chaining. Fields left unset stay 0 or null, and toJson treats them as
     * absent.
     */
    public static class Builder {
        private final Type type;
        private final long createdAt;

        private String action;
        private long time;
        private long downloadTime;
        private long firstRunTime;
        private double revenue;
        private String purchaseType;
        private String currencyCode;
        private String googleOrderId;
        private String purchaseData;


        /**
         * createdAt also becomes the event's id in toJson, so two events built with the same
         * timestamp share an id.
         */
        public Builder(Type type, long createdAt) {
            this.type = type;
            this.createdAt = createdAt;
        }

        /**
         * Can be called more than once; each Event copies the builder's current fields.
         */
        public Event build() {
            return new Event(this);
        }

        public Builder withAction(String action) {
            this.action = action;
            return this;
        }

        public Builder withCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder withDownloadTime(long downloadTime) {
            this.downloadTime = downloadTime;
            return this;
        }

        public Builder withFirstRunTime(long firstRunTime) {
            this.firstRunTime = firstRunTime;
            return this;
        }

        public Builder withGoogleOrderId(String googleOrderId) {
            this.googleOrderId = googleOrderId;
            return this;
        }

        public Builder withPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder withPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * toJson drops values of 0 or below.
         */
        public Builder withRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        /**
         * toJson does not write a time of 0 or below.
         */
        public Builder withTime(long time) {
            this.time = time;
            return this;
        }
    }
}
