/*
 * Runs whole liveness sessions on a shadowed device with a front camera and an H.264 encoder,
 * feeding zero-filled preview frames until the listener hears the outcome. startSession builds a
 * configuration with one action of one second and a camera config that keeps the current preview
 * size, starts the session and then binds a surface holder. The tests check the order of server
 * calls, the shape of the passed id, the app's own upload path, encoder failure and the byte
 * layout of recorded frames.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaCodec;
import android.view.SurfaceView;

import com.chuanglan.alivedetected.api.OnlineAliveDetectorApi;
import com.chuanglan.alivedetected.entity.SdkConfiguration;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectionTest extends SdkTestSupport {

    static void startSession(Activity activity, SdkTestSupport test) {
        SdkConfiguration configuration = new SdkConfiguration.Builder()
                .setActivity(activity)
                .setAuthToken("token-1")
                .setActionSize(1)
                .setActionSecond(1)
                .setICameraConfig(camera -> camera.getParameters().getPreviewSize())
                .build();
        OnlineAliveDetectorApi.getInstance().start(configuration, test.aliveListener);
        OnlineAliveDetectorApi.getInstance().bindSurfaceHolder(new SurfaceView(activity).getHolder());
    }

    @After
    public void dropRecordListener() {
        // OnlineAliveDetectorApi is a single instance, so a record listener set by one test would
        // otherwise carry into the next.
        OnlineAliveDetectorApi.getInstance().setIVideoRecordListener(null);
    }

    @Test
    public void sessionFindsFaceRecordsAndPassesThenTryAgainRestarts() throws Exception {
        startSession(deviceWithCamera(), this);
        awaitEvent("ready");
        feedFramesUntil(() -> heard("passed:"));
        assertTrue(events.toString(), events.contains("faceReady"));
        assertTrue(events.toString(), heard("actions:"));
        assertTrue(events.toString(), events.contains("action:1"));
        // The id is 36 characters of hex digits and dashes, then BASE64 when the SDK sent the
        // video itself, then a number.
        assertTrue(awaitEvent("passed:").matches("passed:[0-9a-f-]{36}:BASE64:\\d+"));
        assertEquals("/faceAlive/v3/imageVerify", stub.paths.get(0));
        assertEquals("/faceAlive/v3/actions", stub.paths.get(1));
        assertEquals("/faceAlive/v3/videoVerify", stub.paths.get(2));

        // Restarts with a new token; the fourth request must be a fresh imageVerify carrying
        // token-2.
        OnlineAliveDetectorApi.getInstance().tryAgain("token-2");
        feedFramesUntil(() -> stub.paths.size() > 3);
        assertEquals("/faceAlive/v3/imageVerify", stub.paths.get(3));
        assertEquals("token-2", stub.bodies.get(3).getString("auth_token"));
    }

    @Test
    public void appUploadsTheRecordingThroughItsOwnListener() throws Exception {
        String[] recorded = new String[1];
        OnlineAliveDetectorApi.getInstance().setIVideoRecordListener((filePath, uploadListener) -> {
            recorded[0] = filePath;
            // The app reports its own URL, and the passed id then carries URL instead of BASE64.
            uploadListener.onSuccess("https://cdn.invalid/" + new File(filePath).getName());
        });
        startSession(deviceWithCamera(), this);
        feedFramesUntil(() -> heard("passed:"));
        assertTrue(recorded[0], recorded[0].endsWith(".mp4"));
        assertTrue(awaitEvent("passed:").matches("passed:[0-9a-f-]{36}:URL:\\d+"));
    }

    /** A device whose H.264 encoder fails to start. */
    @Implements(MediaCodec.class)
    public static class ShadowFailingEncoder extends ShadowMediaCodec {
        @Override
        @Implementation
        protected void native_start() {
            // Thrown as the encoder starts, so recording cannot begin.
            throw new IllegalStateException("encoder unavailable");
        }
    }

    @Test
    @Config(shadows = ShadowFailingEncoder.class)
    public void deviceWhoseEncoderFailsReportsAnErrorInsteadOfRecording() throws Exception {
        startSession(deviceWithCamera(), this);
        feedFramesUntil(() -> heard("error:"));
        assertEquals("error:1008:" + ErrorCode.VIDEO_PARSE_ERROR.getMessage(), awaitEvent("error:"));
        // The recording flag is left false after the failure.
        assertFalse(RecordingFlags.recording.get());
    }

    @Test
    public void recordedFramesKeepTheLumaAndSwapEachChromaPair() {
        byte[] frame = {10, 11, 12, 13, 20, 21};
        // For a 2x2 NV21 frame of 2*2*3/2 = 6 bytes, the four luma bytes 10,11,12,13 are expected
        // as 13,11,12,10 and the one chroma pair 20,21 as 21,20.
        assertArrayEquals(new byte[]{13, 11, 12, 10, 21, 20}, YuvConverter.convertFrame(frame, 2, 2));
    }
}
