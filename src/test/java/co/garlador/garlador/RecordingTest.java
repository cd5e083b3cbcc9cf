/*
 * Records a 400x300 View that always draws solid blue and checks, through Garlador's static calls,
 * frame counts, files on disk, scaling, each overflow strategy, preview timing, overlay reading
 * and the GIF upload. Captures land on other threads, so counts are polled with
 * GarladorTest.await, and timed recording is driven by SystemClock.sleep on Robolectric's clock.
 * Frame limits, overlays, debug and capture settings are global, so setUp fixes the limit at 50,
 * and tearDown resets the rest and drops the SDK instance before the next test.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import stubserver.StubServer;

/** Recording a View the test draws, the preview and the GIF, through Garlador's public calls. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    Application app;
    View view;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        GarladorTest.forget();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        view = new View(app) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.BLUE);
            }
        };
        // Laying the view out by hand gives it its 400x300 size without attaching it to a window.
        view.layout(0, 0, 400, 300);
        // Every test starts from a 50-frame limit, since some tests change it.
        Garlador.setMaxFrames(50);
    }

    @After
    public void tearDown() throws Exception {
        SdkState.end();
        Garlador.setDebug(false);
        Garlador.setLastFrameOverlay(0);
        // Both setter forms are called, since a test may have set the overlay either way.
        Garlador.setLastFrameOverlay(null);
        Garlador.setKeepCompletedRecordings(false);
        RecordingConfig.applyCaptureSettings(null);
        GarladorTest.forget();
    }

    /** Captures a frame per count, each time waiting until the recording has that many frames. */
    void capture(RecordingConfig config, int... counts) throws InterruptedException {
        for (int count : counts) {
            Garlador.captureFrame(view, config);
            // The next capture starts only once this count is reached; a count may also fall when
            // an overflow strategy drops frames, as in the timelapse case.
            GarladorTest.await(() -> Garlador.getNumberOfFrames(config.getIdentifier()) == count);
        }
    }

    static List<String> frameNames(String recordingId) {
        List<String> names = new ArrayList<>();
        for (String path : Garlador.getPreviewDataForRecording(recordingId).getFramePaths()) {
            names.add(new File(path).getName());
        }
        return names;
    }

    static String size(String path) {
        Bitmap frame = BitmapFactory.decodeFile(path);
        return frame.getWidth() + "x" + frame.getHeight();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
        Field instance = Garlador.class.getDeclaredField("instance");
        Field field = Garlador.class.getDeclaredField(name);
        instance.setAccessible(true);
        field.setAccessible(true);
        // Reads a private field of the running singleton; the cast is unchecked, so a wrong target
        // type fails only where the value is used.
        return (T) field.get(instance.get(null));
    }

    /** The frames of the default recording after 20 ms on the clock that times its captures. */
    static int framesAfterATick() {
        // SystemClock.sleep moves Robolectric's clock instead of waiting.
        SystemClock.sleep(20);
        return Garlador.getNumberOfFrames(null);
    }

    /** A capture already running at a pause or stop may still land once; after that the count stays. */
    static boolean stays() {
        int before = Garlador.getNumberOfFrames(null);
        SystemClock.sleep(300);
        // At 50 frames a second a frame is due every 20 ms, so 320 ms of ongoing capture would add
        // about 16 frames; equal counts mean capture has stopped.
        return before == framesAfterATick();
    }

    @Test
    public void recordsTheViewUntilPausedOrStoppedKeepsItAndDeletesIt() throws Exception {
        // 50 frames a second gives one frame per 20 ms tick of framesAfterATick.
        Garlador.setFrameRate(50);
        Garlador.startRecording(view);
        GarladorTest.await(() -> framesAfterATick() >= 3);
        Garlador.pauseRecording();
        GarladorTest.await(RecordingTest::stays);
        int paused = Garlador.getNumberOfFrames(null);
        // Starting again resumes the same default recording, so its count must climb past the
        // paused value.
        Garlador.startRecording(view);
        GarladorTest.await(() -> framesAfterATick() > paused + 2);
        Garlador.stopRecording();
        GarladorTest.await(RecordingTest::stays);
        // The frames, scaled from 400x300.
        String[] frames = Garlador.getPreviewDataForRecording(null).getFramePaths();
        assertEquals(Garlador.getNumberOfFrames(null), frames.length);
        // 280x210 is 0.7 of each side of 400x300.
        assertEquals("280x210", size(frames[0]));
        Garlador.deleteRecording("default");
        // Deleting "default" empties the recording that the null id reads.
        assertEquals(0, Garlador.getNumberOfFrames(null));
        assertFalse(CaptureUtils.getRecordingDirectory(app, "default").exists());
    }

    @Test
    public void recordingWithNoViewRecordsNothingUntilGivenOne() throws Exception {
        Garlador.setFrameRate(50);
        Garlador.startRecording(null);
        framesAfterATick();
        Thread.sleep(100);
        // With no view, no frame appears even after two ticks and 100 ms of real time.
        assertEquals(0, framesAfterATick());
        Garlador.startRecording(view);
        GarladorTest.await(() -> framesAfterATick() > 0);
        Garlador.stopRecording();
    }

    @Test
    public void onlyACapturingRecordingHasACaptureThreadAndStoppingEndsIt() throws Exception {
        long before = captureThreads();
        capture(new RecordingConfig().id("level"), 1);
        Garlador.stopRecording();
        for (int i = 0; i < 20; i++) {
            // Reading the default recording's count, even twenty times, must not start a capture
            // thread of its own, or the count below would never fall back.
            Garlador.getNumberOfFrames("default");
        }
        GarladorTest.await(() -> captureThreads() <= before);
    }

    static long captureThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("DefaultScreenCapture")).count();
    }

    @Test
    public void eachOverflowStrategyKeepsItsFrames() throws Exception {
        Garlador.setMaxFrames(3);
        RecordingConfig latest = new RecordingConfig().id("latest");
        latest.overflowStrategy = new LatestOverflowStrategy(app);
        // Counts rise to 5 although the limit is 3: frames 1 to 5 go to files 0, 1, 2, 0, 1, so
        // the newest three, frames 3 to 5, sit in files 2, 0 and 1.
        capture(latest, 1, 2, 3, 4, 5);

        RecordingConfig timelapse = new RecordingConfig().id("timelapse");
        timelapse.overflowStrategy = new TimelapseBuffer(app);
        // The fifth frame is more than a third over 3: every other frame goes.
        capture(timelapse, 1, 2, 3, 4, 3);

        Garlador.setMaxFrames(4);
        Garlador.setPeakLocation(0.5);
        RecordingConfig highlight = new RecordingConfig().id("highlight");
        // highlight sets no overflowStrategy, so it runs with whatever a new RecordingConfig has.
        capture(highlight, 1, 2, 3);
        // The score change falls between the third and the fourth capture of highlight.
        Garlador.registerScoreChange(10);
        // Here too the count keeps rising past the limit of 4.
        capture(highlight, 4, 5, 6, 7, 8, 9, 10);
        // Four frames with the scored frame 3 second, where the peak location puts it.
        assertEquals(Arrays.asList("2", "3", "4", "5"), frameNames("highlight"));
        // The others, read back from their saved state: the newest three, oldest first, in the
        // ring's files; and the timelapse's frames, every other one once there were too many.
        assertEquals(Arrays.asList("2", "0", "1"), frameNames("latest"));
        // Of files 0 to 4, the odd ones 1 and 3 were dropped.
        assertEquals(Arrays.asList("0", "2", "4"), frameNames("timelapse"));
    }

    @Test
    public void aRingFromItsFactoryKeepsItsFrames() {
        RingFrameBuffer ring = RingFrameBuffer.create(CaptureUtils.getRecordingDirectory(app, "ring"));
        ring.addFrame(new Frame(2, 2));
        // A fresh ring writes its first frame to file 0 in its directory.
        assertEquals(Arrays.asList(new File(ring.directory, "0")), ring.getFrames());
    }

    @Test
    public void completedRecordingsAreKeptOnlyWhenAskedTo() throws Exception {
        RecordingConfig config = new RecordingConfig().id("level");
        capture(config, 1, 2);
        Garlador.stopRecording();
        Garlador.setKeepCompletedRecordings(true);
        // The keep flag counts when a stopped recording gets a new frame: while it is on, the two
        // frames stay and the count reaches 3; once it is off, the stopped recording starts again
        // at 1.
        capture(config, 3);
        Garlador.stopRecording();
        Garlador.setKeepCompletedRecordings(false);
        capture(config, 1);
    }

    @Test
    public void openGlCaptureReadsAFrameForEachRender() throws Exception {
        // The capture size is given directly here, and the frame keeps it unscaled at 40x30.
        Garlador.initCapture(40, 30, "unity");
        Garlador.setCaptureMethod(Garlador.CaptureMethod.OPENGL);
        Garlador.initRenderThread();
        // One render is reported before the first capture, so that capture has a frame to read.
        Garlador.notifyRenderComplete();
        Garlador.captureFrame(null);
        // Nothing was rendered since that read, so this capture has no frame.
        Garlador.captureFrame(null);
        String[] frames = Garlador.getPreviewDataForRecording(null).getFramePaths();
        assertEquals(1, frames.length);
        assertEquals("40x30", size(frames[0]));
    }

    @Test
    public void previewPlaysTheFramesWithTheLastOneOverlaid() throws Exception {
        Garlador.setDebug(true);
        // 10 frames a second gives 100 ms per preview frame, while the last frame is held for 700
        // ms.
        Garlador.setPlaybackFrameRate(10);
        Garlador.setLastFrameDelay(700);
        Garlador.setLastFrameOverlay(R.drawable.icon);
        capture(new RecordingConfig().id("drawable"), 1, 2, 3);
        Garlador.setLastFrameOverlay(0);
        // An image among the assets that come with the framework.
        Garlador.setLastFrameOverlay("images/android-logo-shine.png");
        capture(new RecordingConfig().id("asset"), 1, 2);

        AnimationDrawable animation = (AnimationDrawable) Garlador.renderPreviewOfGif("drawable").getDrawable();
        assertEquals(3, animation.getNumberOfFrames());
        assertEquals("100 700", animation.getDuration(0) + " " + animation.getDuration(2));
        String[] frames = Garlador.getPreviewDataForRecording("asset").getFramePaths();
        // The overlaid copy of the last frame is kept apart from the recording's frames.
        assertEquals(CaptureUtils.getFrameFile(app, "asset"), new File(frames[1]).getParentFile());
        // The overlaid copy keeps the recording's 280x210 frame size.
        assertEquals("280x210", size(frames[1]));
        // With debug on, each of the two previews built above logs one overlay line.
        assertEquals(2, ShadowLog.getLogsForTag("GarladorCanonical").stream()
                .filter(log -> log.msg.contains("addLastFrameOverlay")).count());
    }

    @Test
    public void theOverlayIsReadAndClosed() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        AtomicInteger closed = new AtomicInteger();
        Uri icon = Uri.parse(CaptureUtils.getResourceUri(R.drawable.icon, app));
        // The supplier counts each time the icon's content Uri is opened and each close of the
        // stream it hands out.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(icon, () -> {
            opened.incrementAndGet();
            return new FilterInputStream(app.getResources().openRawResource(R.drawable.icon)) {
                @Override
                public void close() throws IOException {
                    closed.incrementAndGet();
                    super.close();
                }
            };
        });
        Garlador.setLastFrameOverlay(R.drawable.icon);
        capture(new RecordingConfig(), 1);
        Garlador.getPreviewDataForRecording(null);
        // Building the preview must open the overlay once and close it.
        assertEquals("1 1", opened + " " + closed);
    }

    @Test
    public void gifIsBuiltFromTheRecordingAndUploaded() throws Exception {
        capture(new RecordingConfig(), 1, 2, 3);
        Garlador.stopRecording();
        Share share = new Share();
        // The share gets a referral code from the SDK's own store before the GIF is built for it.
        share.setReferralCode(Garlador.getReferralStore().createReferralCode());
        RecordingManager recordings = field("recordingManager");
        RecordingStorage storage = field("persistence");
        // createGif runs on the SDK's own recording manager, storage and client, read from private
        // fields.
        storage.createGif(recordings.getRecording(new RecordingConfig()), new ShareConfig(), share, field("client"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(CaptureUtils.getGifFile(app, "default")));
        // getNumImages(true) scans the whole file to count its frames, one per captured frame.
        assertEquals(3, reader.getNumImages(true));
        // The upload must name the share's id and carry the bytes GIF89a, the header that opens a
        // GIF file of that version.
        GarladorTest.await(() -> GarladorTest.sent("POST /garlador/gifs?shareId=" + share.getShareId(), "GIF89a"));
    }

    @Test
    public void scoreAndFrameCountBeforeStartAreIgnored() throws Exception {
        GarladorTest.forget();
        Garlador.registerScoreChange(5);
        // With no SDK started, these calls must neither throw nor report frames.
        assertEquals(0, Garlador.getNumberOfFrames("default"));
    }
}
