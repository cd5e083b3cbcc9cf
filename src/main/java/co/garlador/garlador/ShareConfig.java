/*
 * Builder-style options for a share, set through chained calls and read back by the package;
 * createShare copies the data into a new Share.
 */
package co.garlador.garlador;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of a share: the recording to share, the image to share when it has no frames, and the
 * data the app attaches to the share.
 */
public class ShareConfig {
    /**
     * The recording id used unless changed; no method here sets it.
     */
    private String recordingId = "default";
    /**
     * 0 means no image resource, which is how RecordingStorage checks it.
     */
    private int imageResId;
    private String imageAsset;
    private Map<String, String> data = new HashMap<>();

    public ShareConfig() {
    }

    public ShareConfig image(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public ShareConfig data(Map<String, String> data) {
        // putAll merges, so repeated calls add keys, and a later value replaces an earlier one for
        // the same key.
        this.data.putAll(data);
        return this;
    }

    Share createShare() {
        Share share = new Share();
        share.getData().putAll(data);
        return share;
    }

    String getRecordingId() {
        return recordingId;
    }

    int getImageResId() {
        return imageResId;
    }

    String getImageAsset() {
        return imageAsset;
    }
}
