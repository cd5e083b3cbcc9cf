/*
 * Records the screen and microphone to an MP4 file through MediaProjection and MediaRecorder, and
 * reports state changes to native code. startRecording posts startRecord to the UI thread; that
 * prepares a recorder and asks the system for capture consent with RECORD_SCREEN_CODE.
 * onActivityResult then links a virtual display to the recorder's surface and starts it.
 * stopRecording posts stopRecord, which finalizes the file, releases the display and projection,
 * and asks the media scanner to index the file. isRecording, mediaRecorder and virtualDisplay are
 * shared across these steps, which all run on the UI thread.
 */
package com.talvetro.cats;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.AppOpsManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.zaldelix.cats.CATSActivity;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.io.File;
import java.io.IOException;

public class LdScreenRecorder {

    /**
     * Native callback. stopRecording calls it directly with 0; every other call goes through
     * nativeStateChanged with 2.
     */
    private native void stateChanged(final int newState);

    /**
     * Request code sent with the capture intent; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int RECORD_SCREEN_CODE = 0x3A0D;
    private static final int RC_UNUSED = 0x2711;
    private static final int CAPTURE_OVERLAY_STATE_UNKNOWN = 0;

    /**
     * True from the moment consent is requested until stopRecord runs or the user refuses, so it
     * is already true while the consent dialog is still open.
     */
    private boolean isRecording = false;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private int screenDensity;
    private VirtualDisplay virtualDisplay;

    private MediaRecorder mediaRecorder;
    private String recordPath;

    /**
     * Set only by initRecord and read again by onActivityResult, so the virtual display and the
     * encoder always share one size.
     */
    private int widthPixels;
    private int heightPixels;

    /**
     * Field initializers run before the constructor body, so the activity is looked up first; the
     * cast throws ClassCastException if the located activity is not a CATSActivity.
     */
    private final CATSActivity m_activity = (CATSActivity) ServiceLocator.instance().getActivity();
    private final IThreadManager m_threadManager;

    public LdScreenRecorder() {
        m_threadManager = ServiceLocator.instance().get(IThreadManager.class);

        // Registers this recorder with the activity, which holds on to it after construction.
        m_activity.setScreenRecorder(this);
    }

    public void cleanup() {
        m_threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * API 21 is the first level that offers MediaProjection; startRecord and stopRecord apply the
     * same check.
     */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isWidgetBasedControlAvailable() {
        return false;
    }

    /**
     * Posts the native call to the game thread, because startRecord and onActivityResult run on
     * the UI thread.
     */
    public void nativeStateChanged(final int newState) {
        m_threadManager.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                stateChanged(newState);
            }
        });
    }

    public void onApiClientConnected() {
        m_threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void showShare() {}

    public void showWidget() {
        m_threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRecord() {
        Log.d("eason", "startRecord");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return; // not supported
        }
        // Ignores a second start while a session or its consent request is pending.
        if(isRecording == true )
        {
            return;
        }

        // stopRecord leaves the recorder unreleased, so the previous session's recorder is freed
        // here before initRecord builds a new one.
        if (mediaRecorder != null)
        {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // On success the consent dialog is launched and the session is marked active; on failure
        // native code gets 2 right away and the flag stays false.
        if(initRecord() == true)
        {
            try{
                Intent captureIntent = projectionManager.createScreenCaptureIntent();
                m_activity.startActivityForResult(captureIntent, RECORD_SCREEN_CODE);
            }catch (Exception e) {
                Log.d("eason", e.getMessage());
            }
            isRecording = true;
        }else{
            nativeStateChanged(2);
            isRecording = false;
        }

    }
    /**
     * Moves startRecord onto the UI thread, which startActivityForResult and the Toast in
     * initRecord need.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startRecording() {
        m_threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                startRecord();
            }
        });
    }

    // Denied when an app op is ignored, a runtime permission is missing, or the system capture dialog is absent
    private boolean hasPermission(){
        Log.d("eason", String.valueOf(Build.VERSION.SDK_INT));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                String opString = AppOpsManagerCompat.permissionToOp(Manifest.permission.RECORD_AUDIO);
                Log.d("eason", opString);
                if(opString.length() > 0){
                    // noteProxyOp records use of the op for this app's own package. Only
                    // MODE_IGNORED denies here; any other mode falls through to the runtime
                    // permission check.
                    int opInt = AppOpsManagerCompat.noteProxyOp(m_activity, opString, m_activity.getPackageName());
                    if(opInt == AppOpsManagerCompat.MODE_IGNORED)
                    {
                        return false;
                    }
                }

                // A granted app op is not enough on its own; the runtime permission must also be
                // granted.
                if(m_activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    return false;

                }

                String opCameraString = AppOpsManagerCompat.permissionToOp(Manifest.permission.CAMERA);
                Log.d("eason", opCameraString);
                if(opCameraString.length() > 0){
                    int opInt = AppOpsManagerCompat.noteProxyOp(m_activity, opCameraString, m_activity.getPackageName());
                    if(opInt == AppOpsManagerCompat.MODE_IGNORED)
                    {
                        return false;
                    }
                }

                if(m_activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    return false;

                }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("eason", "check activity");

            // If the system UI has no activity for the consent dialog (the second name is the one
            // from Android 14 on), the capture intent could not be answered, so recording is
            // reported as unavailable.
            Intent resolutionIntent = new Intent();
            resolutionIntent.setClassName("com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity");
            if (m_activity.getPackageManager().resolveActivity(resolutionIntent, 0) == null
                    && m_activity.getPackageManager().resolveActivity(resolutionIntent.setClassName("com.android.systemui", "com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity"), 0) == null) {
                Log.d("eason", "no permission activity");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false after showing a toast if hasPermission fails or prepare throws. Otherwise it
     * leaves a prepared recorder and the projection manager ready for onActivityResult. Below API
     * 21 it returns true without building anything.
     */
    private boolean initRecord(){
        Log.d("eason", "initRecord");
        if(hasPermission() == false){
            Log.d("eason", "no permission!");
            ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServiceLocator.instance().getActivity(), "您已禁用录音权限或无法使用录屏功能。", Toast.LENGTH_LONG).show();
                }
            });

            return false;
        }else{
            Log.d("eason", "has permission!");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                m_activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenDensity = displayMetrics.densityDpi;
                // Fixed output size that ignores the real screen size; only the density is taken
                // from the display.
                widthPixels = 960;
                heightPixels = 544;
                projectionManager = (MediaProjectionManager)m_activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                String timeStamp = String.valueOf(System.currentTimeMillis());
                String path = Environment.getExternalStorageDirectory() + "/CATS";

                File file = new File(path);
                // mkdir creates only the last directory and its result is not checked; if it
                // fails, prepare is expected to throw IOException.
                if (!file.exists()) {
                    file.mkdir();
                }

                // For a time of 123456 ms the file is <external storage>/CATS/cats_123456.mp4.
                recordPath = path + "/cats_" + timeStamp + ".mp4";
                mediaRecorder = new MediaRecorder();
                // MediaRecorder requires sources before the output format, and the format before
                // encoders, size, frame rate and output file; reordering these calls throws
                // IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoSize(widthPixels, heightPixels);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setOutputFile(recordPath);
                // 5 * 1024 * 1024 = 5,242,880 bits per second.
                mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);

                try {
                    Log.d("eason", "prepare");
                    // prepare creates the input surface that onActivityResult hands to the virtual
                    // display. If it fails, mediaRecorder stays non-null until the next
                    // startRecord releases it.
                    mediaRecorder.prepare();
                } catch (IOException e) {
                    Log.d("eason", "prepare IOException");
                    e.printStackTrace();
                    ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServiceLocator.instance().getActivity(), "您已禁用录音权限或无法使用录屏功能。", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }

            }
            return true;
        }
    }

    /**
     * Does nothing unless a session is active. The recorder output is finalized only if consent
     * had already produced a virtual display.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stopRecord() {
        Log.d("eason", "stopRecord");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return; // not supported
        }

        if (!isRecording) {
            return;
        }

        // Cleared first, so a repeated stop returns early and a consent result arriving later
        // takes the refusal branch in onActivityResult.
        isRecording = false;
        // virtualDisplay is set only once consent was granted, and cleared when that recording
        // stops. If the user refused or has not answered yet, there is no recorder output to
        // finalize.
        if (virtualDisplay != null) {
            try{
                // Listeners are detached before stop so no callbacks reach this object during
                // teardown.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
            }catch(IllegalStateException e){
                Log.i("eason", Log.getStackTraceString(e));
            }catch(RuntimeException e){
                Log.i("eason", Log.getStackTraceString(e));
            }catch (Exception e){
                Log.i("eason", Log.getStackTraceString(e));
            }

            // Runs even when stop threw, because the catches above only log, so the display and
            // projection are always released.
            virtualDisplay.release();
            virtualDisplay = null;
            projection.stop();

            // Asks the media scanner to index the new file so gallery apps list it.
            m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ recordPath)));

            ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServiceLocator.instance().getActivity(), "录制视屏已保存到相册中。", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Reports 0 to native code on the caller's thread at once; the teardown itself is posted to
     * the UI thread.
     */
    public void stopRecording() {
        stateChanged(0);
        m_threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                stopRecord();
            }
        });
    }

    /**
     * With OK consent and a live session, capture starts. Any other result for this request code,
     * such as a refusal or consent arriving after stopRecord, reports 2 and clears the session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == RECORD_SCREEN_CODE) && (resultCode == Activity.RESULT_OK) && isRecording) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;  // not supported
            }

            Log.d("eason", "onActivityResult");
            // The consent result code and intent data together authorize this projection.
            projection = projectionManager.getMediaProjection(resultCode, intent);
            // The virtual display draws into the recorder's input surface. That surface exists
            // only after prepare() in initRecord, and its size must match the setVideoSize values
            // of 960x544. From targetSdk 34 the projection refuses a display until a callback is registered.
            projection.registerCallback(new MediaProjection.Callback() {}, null);
            virtualDisplay = projection.createVirtualDisplay("CATSActivity", widthPixels, heightPixels, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            Log.d("eason", "try start");
            try{
                mediaRecorder.start();
            }catch(IllegalStateException e){
                Log.i("eason", Log.getStackTraceString(e));
            }catch(RuntimeException e){
                Log.i("eason", Log.getStackTraceString(e));
            }catch (Exception e){
                Log.i("eason", Log.getStackTraceString(e));
            }
            Log.d("eason", "try end");

            // Sent even when start threw, since the exceptions above are only logged.
            nativeStateChanged(2);
        }else if(requestCode == RECORD_SCREEN_CODE){
            nativeStateChanged(2);
            isRecording = false;
        }
    }
}
