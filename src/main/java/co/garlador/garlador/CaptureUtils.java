/*
 * Static helpers that other classes share: background handler threads, a Gson that handles ISO
 * dates and overflow strategies, the SDK's private preferences, server-corrected time, link checks
 * and the folder layout. Every folder getter except the recording one goes through makeDirectory,
 * so asking for a folder also creates it, with its parents. Files are copied through one helper
 * that closes both streams; the public copy methods log failures and return null instead of
 * throwing. cleanup removes the cache folder's .tmp files, and deleteOldFiles removes files older
 * than a day from any folder it is given.
 */
package co.garlador.garlador;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

/**
 * The SDK's helpers: threads, JSON, preferences, time, links and its folders and files.
 *
 * Folders: filesDir/Garlador holds the event queue, recordings/ (one folder of numbered frames per
 * recording, beside its JSON state), shares/ (GIFs still to upload) and files/ (copies of the
 * app's images); cacheDir/Garlador holds the GIFs, temporary files and the stills made from frames.
 */
final class CaptureUtils {
    /**
     * The query parameter that carries the referral code in a Garlador link.
     */
    static final String REFERRAL_PARAMETER = "referralCode";

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, computed as a long.
     */
    private static final long MAX_FILE_AGE_MILLIS = 24 * 60 * 60 * 1000L;

    private CaptureUtils() {
    }

    /**
     * Each call starts its own HandlerThread, which this code never quits; tasks posted to the
     * returned handler run one at a time, in order, on that thread.
     */
    static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Dates are written in IsoDateFormat.ISO_FORMAT, and every OverflowStrategy subclass goes
     * through OverflowStrategy.Adapter, which needs the context to build strategies again.
     */
    static Gson createGson(Context context) {
        return new GsonBuilder().setDateFormat(IsoDateFormat.ISO_FORMAT)
                .registerTypeHierarchyAdapter(OverflowStrategy.class, new OverflowStrategy.Adapter(context)).create();
    }

    /**
     * One private preferences file for all of the SDK's keys, read by both IdentityStore and
     * EventDispatcher.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("co.garlador.garlador", Context.MODE_PRIVATE);
    }

    /**
     * Now on the server-corrected clock, as ISO 8601.
     */
    static String currentTime() {
        // Formats the millisecond value from TimeOffset.now() with the instance that
        // getThreadInstance returns.
        return IsoDateFormat.getThreadInstance().formatIso(new Date(TimeOffset.now()));
    }

    static boolean isGarladorUri(Uri uri) {
        // Opaque URIs such as mailto: have no query, and Android's getQueryParameter throws on
        // them, so they are ruled out first. A parameter that is present but empty still counts.
        return uri.isHierarchical() && uri.getQueryParameter(REFERRAL_PARAMETER) != null;
    }

    static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    /**
     * Accepts null, so a caller can pass a response it never got.
     */
    static void closeQuietly(Response response) {
        if (response != null) {
            response.close();
        }
    }

    static File getGarladorDirectory(Context context) {
        return makeDirectory(new File(context.getFilesDir(), "Garlador"));
    }

    static File getFilesDirectory(Context context) {
        return makeDirectory(new File(getGarladorDirectory(context), "files"));
    }

    static File getShareDirectory(Context context) {
        return makeDirectory(new File(getGarladorDirectory(context), "shares"));
    }

    static File getCacheDirectory(Context context) {
        return makeDirectory(new File(context.getCacheDir(), "Garlador"));
    }

    /**
     * The recording's frame folder, which is made by the first saved frame.
     */
    static File getRecordingDirectory(Context context, String recordingId) {
        // Only builds the path and does not create the folder, unlike the other folder getters, so
        // directoryExists can tell whether a frame was saved.
        return new File(new File(getGarladorDirectory(context), "recordings"), recordingId);
    }

    /**
     * The folder of the stills made from a recording's frames, such as the last frame with its
     * overlay; apart from the frames, so that they are not taken for frames.
     */
    static File getFrameFile(Context context, String recordingId) {
        // A folder named by the bare recordingId, beside recordingId.gif and recordingId.gif.tmp
        // in the same cache folder.
        return new File(getCacheDirectory(context), recordingId);
    }

    static File getRecordingFile(Context context, String recordingId) {
        // The JSON state sits beside the frame folder of the same id, not inside it.
        return new File(new File(getGarladorDirectory(context), "recordings"), recordingId + ".json");
    }

    static boolean directoryExists(File directory) {
        return directory.isDirectory();
    }

    static File getGifFile(Context context, String recordingId) {
        return new File(getCacheDirectory(context), recordingId + ".gif");
    }

    static File getTempGifFile(Context context, String recordingId) {
        // The name ends in .tmp, so cleanup deletes an unfinished GIF.
        return new File(getCacheDirectory(context), recordingId + ".gif.tmp");
    }

    static String getResourceUri(int resId, Context context) {
        Resources resources = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId) + "/"
                + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId);
    }

    /**
     * A copy of the raw resource, or null when it can't be read.
     */
    static File getResourceFile(Context context, int resId) {
        try {
            // The copy is named res-<id> in files/ and is written again on every call.
            // Resources.NotFoundException is unchecked, so it is caught explicitly.
            return copy(context.getResources().openRawResource(resId), new File(getFilesDirectory(context), "res-" + resId));
        } catch (IOException | Resources.NotFoundException e) {
            DebugLog.logWarning("Could not copy resource %d: %s", resId, e);
            return null;
        }
    }

    /**
     * A copy of the asset, or null when it can't be read.
     */
    static File getFallbackImageFile(Context context, String assetName) {
        try {
            // Slashes become underscores, so "images/end.png" is stored as the single file
            // "images_end.png" directly in files/.
            return copy(context.getAssets().open(assetName), new File(getFilesDirectory(context), assetName.replace('/', '_')));
        } catch (IOException e) {
            DebugLog.logWarning("Could not copy asset %s: %s", assetName, e);
            return null;
        }
    }

    /**
     * A temporary copy in the cache folder, or null when copying fails.
     */
    static File copyFile(Context context, File file) {
        try {
            // createTempFile adds a unique part between the original name and ".tmp", so copies of
            // the same file don't collide and cleanup later removes them.
            return copy(new FileInputStream(file), File.createTempFile(file.getName(), ".tmp", getCacheDirectory(context)));
        } catch (IOException e) {
            DebugLog.logWarning("Could not copy %s: %s", file, e);
            return null;
        }
    }

    /**
     * Deletes the temporary files of the cache folder.
     */
    static void cleanup(Context context) {
        File[] files = getCacheDirectory(context).listFiles();
        // listFiles returns null when the folder can't be listed; the empty array then makes the
        // loop do nothing.
        for (File file : files != null ? files : new File[0]) {
            if (file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the folder's files that are older than a day; subfolders are left alone.
     */
    static void deleteOldFiles(File directory) {
        File[] files = directory.listFiles();
        // A file modified exactly 24 hours ago is kept; only files strictly older are deleted.
        long oldest = System.currentTimeMillis() - MAX_FILE_AGE_MILLIS;
        for (File file : files != null ? files : new File[0]) {
            // isFile leaves subfolders and their contents alone.
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    static List<File> sortByLastModified(List<File> files, final boolean oldestFirst) {
        // Sorts a copy, so the caller's list keeps its order.
        List<File> sorted = new ArrayList<>(files);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Long.compare avoids the overflow that subtracting timestamps could cause. With
                // times 100 and 200 and oldestFirst false, the order -1 becomes 1, so the file at
                // 200 comes first.
                int order = Long.compare(a.lastModified(), b.lastModified());
                return oldestFirst ? order : -order;
            }
        });
        return sorted;
    }

    /**
     * mkdirs does nothing when the folder already exists; its result is not checked, so the File
     * is returned either way.
     */
    private static File makeDirectory(File directory) {
        directory.mkdirs();
        return directory;
    }

    private static File copy(InputStream in, File target) throws IOException {
        // Try-with-resources closes both streams even when read or write throws. The stream passed
        // in is closed too, so a caller can't reuse it.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Stops when read returns -1 at the end of the stream; only the n bytes actually read
            // are written, since the last chunk can be shorter than 8192.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }
}
