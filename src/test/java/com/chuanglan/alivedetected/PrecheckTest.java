/*
 * Checks PrecheckRunner with the camera permission granted and denied, and that a liveness start
 * without it ends in error 1003. Failures reach the IDetectedListener set on UserConfigManager, so
 * each test sets it before running a check.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.chuanglan.alivedetected.api.OnlineAliveDetectorApi;
import com.chuanglan.alivedetected.entity.SdkConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrecheckTest extends SdkTestSupport {

    @Test
    public void grantedCameraPassesBothCheckers() {
        // Set first so that a failing check has somewhere to report.
        UserConfigManager.getInstance().setDetectedListener(detectedListener);
        assertTrue(PrecheckRunner.runPrecheck(1));
        assertTrue(PrecheckRunner.runPrecheck(2));
        // Passing checks report nothing.
        assertTrue(events.isEmpty());
    }

    @Test
    public void deniedCameraFailsAndIsReported() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        UserConfigManager.getInstance().setDetectedListener(detectedListener);
        // Type 2 fails when the camera is denied and reports 1003 as a failed event.
        assertFalse(PrecheckRunner.runPrecheck(2));
        assertEquals("failed:1003:" + ErrorCode.LACK_CAMERA_PERMISSION.getMessage(), events.get(0));
    }

    @Test
    public void livenessWithoutCameraPermissionEndsInLackCameraPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SdkConfiguration configuration = new SdkConfiguration.Builder()
                .setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get())
                .setAuthToken("token").build();
        OnlineAliveDetectorApi.getInstance().start(configuration, aliveListener);
        assertEquals("error:1003:" + ErrorCode.LACK_CAMERA_PERMISSION.getMessage(), awaitEvent("error:"));
        // The session never reaches onReady once the check fails.
        assertFalse(heard("ready"));
    }

    @Test
    public void unknownTypeIsRefusedSilently() {
        UserConfigManager.getInstance().setDetectedListener(detectedListener);
        // Type 3 is refused with no report at all.
        assertFalse(PrecheckRunner.runPrecheck(3));
        assertTrue(events.isEmpty());
    }
}
