/*
 * Describes one event as Gson serializes it: a name, the local time of creation and an EventData
 * object, each under the JSON key given by SerializedName. NetworkEvent's constructor fills
 * EventData with the session id only. The two-argument EventData constructor also records device,
 * OS and SDK details and reads the static appVersion, so setAppVersion must run first for the
 * version to be set.
 */
package co.garlador.garlador;

import android.os.Build;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

class NetworkEvent {

    /**
     * Static, so one value is shared by every event.
     */
    private static String appVersion;
    @SerializedName("event")
    public String event;
    @SerializedName("localTime")
    public String localTime;
    @SerializedName("eventData")
    public EventData eventData;

    public NetworkEvent(String event, String sessionId) {
        this.event = event;
        // The timestamp is taken when the event is built, not when it is uploaded.
        this.localTime = CaptureUtils.currentTime();
        this.eventData = new EventData(sessionId);
    }

    public static void setAppVersion(String appVersion) {
        NetworkEvent.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return "NetworkEvent{" +
            "event='" + event + '\'' +
            ", localTime='" + localTime + '\'' +
            ", eventData=" + eventData +
            '}';
    }

    class EventData {
        @SerializedName("sessionId")
        String sessionId;
        @SerializedName("isFirstSession")
        Boolean isFirstSession;
        @SerializedName("SDKVersion")
        String sdkVersion;
        @SerializedName("fromUrl")
        String fromUrl;
        @SerializedName(value = "hardware")
        String hardware;
        @SerializedName(value = "version")
        String version;
        @SerializedName(value = "os")
        String os;
        /**
         * A primitive, so it is 0, never null, when the session-only constructor is used.
         */
        @SerializedName(value = "apiLevel")
        int apiLevel;
        @SerializedName(value = "sharingId")
        String sharingId;
        @SerializedName(value = "channel")
        String channel;
        @SerializedName(value = "pendingLink")
        Boolean pendingLink;

        EventData(String sessionId) {
            this.sessionId = sessionId;
        }

        EventData(String sessionId, @Nullable String fromUrl) {
            this(sessionId);
            this.fromUrl = fromUrl;
            // This constructor always marks the session as not the first.
            this.isFirstSession = false;
            this.hardware = Build.MODEL;
            this.version = appVersion;
            this.os = Build.VERSION.RELEASE;
            this.apiLevel = Build.VERSION.SDK_INT;
            this.sdkVersion = "3.1.9";
        }

        @Override
        public String toString() {
            return "EventData{" +
                "hardware='" + hardware + '\'' +
                ", version='" + version + '\'' +
                ", os='" + os + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", fromUrl='" + fromUrl + '\'' +
                '}';
        }
    }
}
