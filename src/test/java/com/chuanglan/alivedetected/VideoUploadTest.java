/*
 * Checks that VideoDetectApi.uploadVideo posts a recorded file to the server stub and reports its
 * answer through the alive listener, and that an empty path fails locally. Before each test, a
 * token-bearing configuration and the shared listener go into the UserConfigManager singleton.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chuanglan.alivedetected.entity.SdkConfiguration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest extends SdkTestSupport {

    @Before
    public void listen() {
        // The stub answers 110001 when auth_token is empty, before it checks the session, so a
        // token is needed to reach the 216100 case.
        UserConfigManager.getInstance().setConfiguration(new SdkConfiguration.Builder().setAuthToken("token").build());
        UserConfigManager.getInstance().setAliveDetectedListener(aliveListener);
    }

    @Test
    public void uploadPostsTheFileAndReportsTheServerAnswer() throws Exception {
        File video = new File(app.getFilesDir(), "VID_test.mp4");
        Files.write(video.toPath(), new byte[20_000]);
        // A one-element array lets the lambda record the callback, since captured locals must be
        // effectively final.
        boolean[] encoded = new boolean[1];
        VideoDetectApi.getInstance().uploadVideo(video.getPath(), () -> encoded[0] = true);
        // no random-action session was opened, so the server refuses it; the code is kept
        assertEquals("error:216100:" + app.getString(R.string.sdk_alive_detect_network_error), awaitEvent("error:"));
        assertTrue(encoded[0]);
        assertEquals("/faceAlive/v3/videoVerify", stub.paths.get(0));
        assertEquals("BASE64", stub.bodies.get(0).getString("video_type"));
        assertTrue(events.contains("startDetect"));
        assertTrue(events.contains("detectComplete"));
    }

    @Test
    public void emptyPathIsAVideoParseError() throws Exception {
        VideoDetectApi.getInstance().uploadVideo("", null);
        assertEquals("error:1008:" + ErrorCode.VIDEO_PARSE_ERROR.getMessage(), awaitEvent("error:"));
        // An empty path list means the SDK rejected the empty path before sending any request.
        assertTrue(stub.paths.isEmpty());
    }
}
