/*
 * Turns a recording's saved frame files into a GIF, and reads and writes a recording's state as
 * JSON through Gson. createGif decodes each frame into one reused bitmap, copies its pixels into
 * one shared byte buffer and passes that buffer's array to GifEncoder. With a dynamic color table
 * it first samples frames, so the palette exists before any frame is encoded. The last frame can
 * get an overlay, drawn on a copy, and its own delay. Output goes to a temp file that is renamed
 * onto the final GIF path, and then uploaded, only after the encoder finishes with at least one
 * frame; when no GIF results, the overload that takes a ShareConfig moves a fallback image onto
 * that path instead.
 */
package co.garlador.garlador;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Builds GIFs from a recording's saved frame files and persists recording state as JSON.
 */
class RecordingStorage {
    /**
     * Application context, used for every path lookup, the content resolver and the assets.
     */
    private final Context context;
    /**
     * One Gson instance serves both readRecording and saveRecording, so a state file is written
     * and read back with the same settings.
     */
    private final Gson gson;
    /**
     * Static and never changed after creation, so one instance serves every overlay draw.
     */
    private static final Matrix identityMatrix = new Matrix();

    public RecordingStorage(Context context, Gson gson) {
        // Holds the application context rather than the caller's, so a long-lived manager does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
        this.gson = gson;
    }

    /**
     * Every decode made with these options writes into this one width x height ARGB_8888 bitmap
     * instead of allocating a new one. A decoded bitmap is therefore only valid until the next
     * decode with the same options.
     */
    private BitmapFactory.Options
            createReuseOptions(int width, int height) {
        // ARGB_8888 stores four bytes per pixel, which is what the buffer size in createGif
        // assumes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = bitmap;
        return options;
    }

    /**
     * The temp file is consumed either way. It is renamed onto the final GIF path, or it is
     * deleted when the rename fails, in which case null is returned.
     */
    private File moveTempGif(File tempGif, String recordingId) {
        // The final path comes from CaptureUtils for this id; createGif deletes any old GIF there
        // before it starts encoding.
        File gif = CaptureUtils.getGifFile(context, recordingId);
        if (!tempGif.renameTo(gif)) {
            DebugLog.logDebugFormatted("Failed to rename temp GIF: %s", tempGif.getAbsolutePath());
            tempGif.delete();
            return null;
        }
        return gif;
    }

    /**
     * gifFrame must be mutable, because the Canvas draws into it in place; an overlay that fails
     * to decode leaves it unchanged.
     */
    private void drawLastFrameOverlay(Bitmap gifFrame, InputStream overlayIs) {
        long start = System.nanoTime();
        // Null options mean the overlay is decoded at its own size into a new bitmap, so it never
        // touches the shared reuse bitmap that holds the frames.
        Bitmap overlay = BitmapFactory.decodeStream(overlayIs, null, null);

        if (overlay == null) {
            DebugLog.logDebugMessage("Last frame overlay could not be decoded, skipping");
            return;
        }

        // Scaled to exactly the frame's size so drawing it with the identity matrix at the origin
        // covers the whole frame.
        overlay = Bitmap.createScaledBitmap(overlay,
                gifFrame.getWidth(), gifFrame.getHeight(), false);

        Canvas canvas = new Canvas(gifFrame);
        // A null Paint draws with default source-over blending, so transparent overlay pixels
        // leave the frame underneath visible.
        canvas.drawBitmap(overlay, RecordingStorage.identityMatrix, null);
        DebugLog.logTiming("addLastFrameOverlay", start);
    }

    /**
     * Returns the shared buffer's array rather than a fresh copy, so the caller must use the bytes
     * before the next load; null means the file could not be decoded.
     */
    private byte[] loadFrameBytes(
            @NonNull File frameFile,
            @NonNull ByteBuffer buffer,
            @NonNull BitmapFactory.Options options) {
        Bitmap previousBitmap = BitmapFactory.decodeFile(
                frameFile.getPath(),
                options);
        if (previousBitmap == null) {
            DebugLog.logDebugFormatted("Failed to load frame %s", frameFile.getPath());
            return null;
        }
        return copyBitmapBytes(buffer, previousBitmap);
    }

    /**
     * Rewind so the copy starts at position 0; otherwise a second call finds no room left in the
     * buffer. The returned array is the buffer's shared backing array, so it is overwritten by the
     * next copy. The buffer must hold width * height * 4 bytes.
     */
    private byte[] copyBitmapBytes(@NonNull ByteBuffer buffer, @NonNull Bitmap bitmap) {
        buffer.rewind();
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Draws the overlay onto a mutable copy, so lastFrame itself is never changed. If opening the
     * overlay fails, lastFrame is returned as is. If neither a resource nor an asset is set, the
     * stream stays null, decoding yields null and the unmodified copy is returned.
     */
    public Bitmap
    applyLastFrameOverlay(Recording recording, Bitmap lastFrame) {
        long start = System.nanoTime();
        // In createGif, lastFrame is the shared reuse bitmap, so the overlay is drawn on this
        // separate mutable copy.
        Bitmap gifFrame = lastFrame.copy(Bitmap.Config.ARGB_8888, true);

        InputStream overlayIs = null;
        int fileId = recording.getLastFrameOverlayImage();
        String assetId = recording.getLastFrameOverlayUrl();
        try {
            // A resource id of 0 means none is set. A resource takes precedence over an asset.
            if (fileId != 0) {
                // A resource overlay is read through a URI built by CaptureUtils and opened with
                // the content resolver.
                String uri = CaptureUtils.getResourceUri(fileId, context);
                Uri resourceUri = Uri.parse(uri);
                ContentResolver resolver = this.context.getContentResolver();
                overlayIs = resolver.openInputStream(resourceUri);
            } else if (assetId != null) {
                // The asset id is used as a path inside the app's assets.
                overlayIs = context.getAssets().open(assetId);
            }

            drawLastFrameOverlay(gifFrame, overlayIs);
        } catch (IOException e) {
            DebugLog.logWarning(
                    "Failed to get lastFrameOverlay image, got %s (traceback: %s)",
                    e.getMessage(),
                    DebugLog.stackTraceToString(e));
            // Falls back to the frame without overlay; the finally block still closes any stream
            // that was opened.
            return lastFrame;
        } finally {
            // Closes the stream on every path; a failure to close is ignored, since by then the
            // overlay has been drawn or skipped.
            if (overlayIs != null) {
                try {
                    overlayIs.close();
                } catch (IOException ignored) { }
            }
        }

        // Timing is logged only on the success path.
        DebugLog.logTiming("getLastFrameWithOverlay", start);
        return gifFrame;
    }

    /**
     * Every failure, whether missing file, unreadable JSON, IO error or a null from Gson for an
     * empty file, ends in null, so callers need only a null check.
     */
    @Nullable
    public Recording readRecording(File recordingFile) {
        try {
            // A missing file is the normal case of no saved state and returns null without
            // logging.
            if (!recordingFile.exists()) {
                return null;
            }
            FileReader reader = new FileReader(recordingFile);
            try {
                JsonReader jsonReader = gson.newJsonReader(reader);
                Recording recording = gson.fromJson(jsonReader, Recording.class);
                recording.matchesConfig(RecordingConfig.defaultConfig());
                jsonReader.close();
                return recording;
            } finally {
                // Runs even when parsing throws, so the file handle is released before the outer
                // catch logs and returns null.
                reader.close();
            }
        } catch (Exception e) {
            DebugLog.logDebugFormatted("Got exception when deserializing recording, ignoring: %s",
                    e.toString());
            return null;
        }
    }

    /**
     * Resolves the state file for the id through CaptureUtils and reads it with readRecording;
     * null when there is no saved state.
     */
    @Nullable
    public Recording loadRecording(String recordingId) {
        File recordingFile = CaptureUtils.getRecordingFile(this.context, recordingId);
        return readRecording(recordingFile);
    }

    /**
     * Returns the final GIF, or null when the recording, its directory, its frames or its
     * dimensions are missing, when no frame is added, when the encoder fails or when the rename
     * fails. The steps run in a fixed order: checks, optional palette pass, encoding pass, finish,
     * rename, upload.
     */
    @Nullable
    File createGif(
            @NonNull Recording recording,
            @NonNull Share share,
            @NonNull ApiClient apiClient) {
        if (recording == null) {
            DebugLog.logDebugMessage("Not creating gif, recording was null");
            return null;
        }

        long startTime = System.nanoTime();

        File recordingDirectory = CaptureUtils.getRecordingDirectory(context, recording.getIdentifier());
        if (!recordingDirectory.exists()) {
            DebugLog.logDebugMessage("Not creating gif, recording directory doesn't exist");
            return null;
        }

        int width = recording.getWidth();
        int height = recording.getHeight();
        // The list order is the GIF's frame order; its last entry is the one that gets the overlay
        // and the last-frame delay.
        List<File> frameFiles = recording.getFrames(this.context);

        if (frameFiles.size() == 0) {
            DebugLog.logDebugFormatted("No frames in recording %s, not creating GIF",
                    recording.getIdentifier());
            return null;
        }

        // Four bytes per ARGB_8888 pixel, e.g. 320 x 240 gives 307,200. The result is 0 when
        // either dimension is 0.
        int bufferSize = width * height * 4;
        if (bufferSize == 0) {
            DebugLog.logDebugFormatted("Got recording '%s' without dimensions, not creating GIF",
                    recording.getIdentifier());
            return null;
        }

        // Keep the bytes in the same buffer so that it lives across multiple frames.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        // Both passes decode through these options, so every frame lands in the same bitmap; that
        // is why each frame's bytes are copied out before the next decode.
        BitmapFactory.Options options = createReuseOptions(width, height);

        // Clear old gif if it exists
        File oldGif = CaptureUtils.getGifFile(this.context, recording.getIdentifier());
        // Deleted up front so that a failed encode leaves no GIF at the final path.
        oldGif.delete();

        // Encoding writes to a temp file; only moveTempGif puts the result at the final path.
        File gif = CaptureUtils.getTempGifFile(this.context, recording.getIdentifier());
        GifEncoder encoder = new GifEncoder(width, height, gif.getPath());

        // A dynamic table needs a first pass over the frames so the palette is built before any
        // frame is encoded.
        boolean useDynamicColorTable = encoder.colorTable == GifColorTable.DYNAMIC;
        if (useDynamicColorTable) {
            long firstPassStartTime = System.nanoTime();
            int frameCount = frameFiles.size();
            // When there is an overlay, the last frame is left out of the sampled frames. It is
            // analyzed separately with the overlay applied, so the overlay's colors reach the
            // palette.
            if (recording.hasOverlay()) {
                frameCount--;
            }

            // Samples every third frame, e.g. frames 0, 3, 6 and 9 out of 10.
            for (int i = 0; i < frameCount; i += 3) {
                // A frame that fails to decode is not analyzed; sampling still moves on by three.
                byte[] frame = loadFrameBytes(frameFiles.get(i), buffer, options);
                if (frame != null) {
                    encoder.analyzeFrame(frame);
                    DebugLog.logDebugFormatted("Analyzed frame %d", i);
                }
            }

            long lastFrameStartTime = System.nanoTime();
            if (recording.hasOverlay()) {
                // Decoded into the shared bitmap; applyLastFrameOverlay then works on a copy
                // before the bytes are taken.
                Bitmap lastFrame = BitmapFactory.decodeFile(
                        frameFiles.get(frameFiles.size() - 1).getPath(), options);
                byte[] bytes = copyBitmapBytes(buffer, applyLastFrameOverlay(recording, lastFrame));
                encoder.analyzeFrame(bytes);
            }
            // Logged even when there is no overlay, in which case it covers almost no time.
            DebugLog.logTiming("lastFrameAnalyze", lastFrameStartTime);
            DebugLog.logTiming("gifFirstPass", firstPassStartTime);
        }

        // Integer milliseconds per frame, e.g. a value of 10 gives 100 and a value of 3 gives 333.
        int defaultDelay = 1000 / recording.getPlaybackFrameRate();
        int actualFrameCount = 0;
        for (int i = 0; i < frameFiles.size(); i++) {
            File frameFile = frameFiles.get(i);
            // Decodes into the shared reuse bitmap; only for the last frame is fileBitmap replaced
            // by the overlaid copy.
            Bitmap fileBitmap = BitmapFactory.decodeFile(frameFile.getPath(), options);
            if (fileBitmap == null) {
                DebugLog.logDebugFormatted("Could not decode frame %s in gif, skipping",
                        frameFile.getPath());
                continue;
            }

            boolean isLastFrame = i == frameFiles.size() - 1;
            if (isLastFrame && recording.hasOverlay()) {
                fileBitmap = applyLastFrameOverlay(recording, fileBitmap);
            }

            int frameDelay = defaultDelay;
            // The last frame always gets its own duration, whether or not it has an overlay.
            if (isLastFrame) {
                frameDelay = recording.getLastFrameDelay();
            }

            // A frame that fails to encode is logged and skipped. Only frames added successfully
            // are counted.
            try {
                // Pixels are copied into the shared buffer right before addFrame, which receives
                // the buffer's backing array.
                encoder.addFrame(copyBitmapBytes(buffer, fileBitmap), frameDelay);
                actualFrameCount++;
            } catch (RuntimeException e) {
                DebugLog.logDebugFormatted("Failed to add frame to gif: %s",
                        DebugLog.stackTraceToString(e));
            }
        }

        // finish reports whether the output was completed; both it and the frame count must pass
        // for a GIF to be kept.
        boolean success = encoder.finish();
        // finish() is called before this check so the encoder closes its output even when no
        // frames were added.
        if (actualFrameCount < 1 || !success) {
            return null;
        }

        // On a failed rename the temp file is deleted and null comes back, which makes the
        // ShareConfig overload use the fallback image.
        gif = moveTempGif(gif, recording.getIdentifier());
        if (gif == null) {
            return null;
        }

        // Uploads only the renamed final file, never the temp file.
        apiClient.uploadGif(context, gif, share);
        // Timing covers the whole build, including the upload call.
        DebugLog.logTiming("gifify", startTime);
        return gif;
    }

    /**
     * The image file is moved onto the GIF path, so the source file is consumed by this call. A
     * resource id takes precedence over an asset.
     */
    void useFallbackImage(ShareConfig config, String recordingId) {
        DebugLog.logDebugMessage("Failed to add frames or failed to persist. Attempting to use fallback image.");
        File imageFile = null;
        // A resource id of 0 counts as no resource, the same rule as in applyLastFrameOverlay.
        boolean hasImage = config.getImageResId() != 0 || config.getImageAsset() != null;

        if (hasImage) {
            if (config.getImageResId() != 0) {
                imageFile = CaptureUtils.getResourceFile(context, config.getImageResId());
            } else {
                imageFile = CaptureUtils.getFallbackImageFile(context, config.getImageAsset());
            }
        }

        // When neither image is set, nothing is moved and no GIF is written for this recording.
        if (imageFile != null) {
            moveTempGif(imageFile, recordingId);
        }
    }

    /**
     * Overwrites any earlier state file for the same identifier. IO errors are logged and not
     * thrown.
     */
    public void saveRecording(Recording recording) {
        // Serialized before the file is opened, so a Gson failure leaves the earlier state file as
        // it was.
        String recordingJson = gson.toJson(recording);
        File recordingFile = CaptureUtils.getRecordingFile(context, recording.getIdentifier());
        try {
            // Opening the FileWriter truncates any existing file before the new JSON is written.
            FileWriter fileWriter = new FileWriter(recordingFile);
            try {
                fileWriter.write(recordingJson);
                fileWriter.flush();
            } finally {
                // Closed in finally, so the file handle is released even when the write throws.
                fileWriter.close();
            }
        } catch (IOException e) {
            DebugLog.logDebugFormatted("Failed to save state of recording '%s' to disk: %s",
                    recording.getIdentifier(),
                    DebugLog.stackTraceToString(e));
        }
    }

    /**
     * Runs on the caller's thread, so the GIF is in place when it returns. The fallback image is
     * used only when createGif returns null.
     */
    void createGif(final Recording recording, final ShareConfig config, final Share share, final ApiClient apiClient) {
        // Builds, renames and uploads the GIF through the other overload.
        File gifFile = createGif(recording, share, apiClient);
        if (gifFile == null) {
            useFallbackImage(config, recording.getIdentifier());
        }
    }

    /**
     * A recording counts as existing when its frame directory does, whether or not a state file
     * was saved.
     */
    public boolean recordingExists(Recording recording) {
        return directoryExists(recording.getIdentifier());
    }

    public boolean directoryExists(@NonNull String recordingId) {
        File directory = CaptureUtils.getRecordingDirectory(this.context, recordingId);
        // The directory path comes from CaptureUtils for this id.
        return CaptureUtils.directoryExists(directory);
    }
}
