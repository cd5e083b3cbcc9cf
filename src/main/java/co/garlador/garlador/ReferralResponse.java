/*
 * Holds a Gson-parsed JSON response whose optional "data" object carries an "id"; getShareId
 * returns that id, or null when either is absent.
 */
package co.garlador.garlador;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

class ReferralResponse {
    @SerializedName("data")
    @Nullable
    private ReferralData data;

    @Nullable
    public String getShareId() {
        // Gson leaves data null when the JSON has no "data" object, so the null check is needed
        // here.
        return data != null ? data.id : null;
    }

    private static class ReferralData {
        @SerializedName("id")
        @Nullable
        String id;
    }
}
