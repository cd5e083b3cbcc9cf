package co.garlador.garlador;

/**
 * Options of a share: the recording to share, and the image to share when it has no frames.
 */
public class ShareConfig {
    private String recordingId = "default";
    private int imageResId;
    private String imageAsset;

    public ShareConfig() {
    }

    Share createShare() {
        return new Share();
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
