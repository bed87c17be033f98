/*
 * Base for the SDK tests: before each test it starts a server stub, points the SDK at it,
 * initialises the SDK and grants the camera, and after each test it stops the stub. Listener
 * callbacks are turned into strings such as success:..., failed:code:msg or error:code:msg in
 * events, which tests match by prefix. await drives the main looper itself, so tasks posted to it
 * run only while a test waits; feedFramesUntil adds one preview frame per polling step.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;

import com.chuanglan.alivedetected.entity.OnlineAliveBean;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.alivedetected.interfaces.IDetectedListener;
import com.chuanglan.sdk.CLBaseManager;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.stubs.VendorServerStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Starts the server stub and initialises the SDK as an app does; records what the listeners hear.
 */
public abstract class SdkTestSupport {
    protected static final String APP_KEY = "demo-app-key";
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so callbacks arriving on other threads can append while the test
     * thread reads and streams it.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected VendorServerStub stub;

    @Before
    public void startSdk() throws Exception {
        stub = new VendorServerStub();
        // Points every request at the stub's URL.
        NetConfig.setServerUrl(stub.url());
        CLBaseManager.init(app, APP_KEY);
        // Granted by default; tests that need a denial revoke it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20,000 ms; with a 20 ms sleep between checks that is at most about 1000
        // polls.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Lists everything heard so far, showing how far the flow got.
        fail("timed out; events: " + events);
    }

    protected String awaitEvent(String prefix) throws InterruptedException {
        await(() -> heard(prefix));
        // Returns the earliest event with the prefix, so a test expecting a later one must clear
        // events first.
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    /** A front camera and an H.264 encoder on the shadowed device, and a started activity. */
    protected Activity deviceWithCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera with sensor orientation 270.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        // Buffers are 640*480*3/2 = 460800 bytes, one YUV 4:2:0 frame at 640x480, and the fake
        // encoder copies input to output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2, (in, out) -> out.put(in)));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Keeps handing preview frames to the camera until the condition holds. */
    protected void feedFramesUntil(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // The condition is checked before each frame, so no frame is sent once it holds.
            if (condition.getAsBoolean()) {
                return true;
            }
            previewFrame();
            return false;
        });
    }

    protected boolean heard(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    /** Hands one NV21 preview frame of the configured size to the camera's preview callback. */
    protected void previewFrame() {
        // The frame size follows whatever preview size the camera manager settled on; a 640x480
        // preview gives 460800 zero bytes.
        Camera.Size size = Camera1Manager.getInstance().getPreviewSize();
        shadowOf(Camera1Manager.getInstance().getCamera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    protected final IDetectedListener detectedListener = new IDetectedListener() {
        @Override
        public void onSuccess(String msg) {
            events.add("success:" + msg);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            events.add("failed:" + errorCode + ":" + errorMsg);
        }
    };

    /**
     * Records every liveness callback under its own prefix; error codes arrive here as strings.
     */
    protected final IAliveDetectedListener aliveListener = new IAliveDetectedListener() {
        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onReceivedActions(List<OnlineAliveBean> actions) {
            StringBuilder sb = new StringBuilder("actions:");
            for (OnlineAliveBean action : actions) {
                // Each action is written code=message, separated by spaces, with the trailing
                // space trimmed.
                sb.append(action.getCode()).append('=').append(action.getMessage()).append(' ');
            }
            events.add(sb.toString().trim());
        }

        @Override
        public void onActionChanged(int actionId) {
            events.add("action:" + actionId);
        }

        @Override
        public void onStateTipChanged(String actionTip) {
            events.add("tip:" + actionTip);
        }

        @Override
        public void onFaceStateChanged(boolean state1) {
            events.add("face:" + state1);
        }

        @Override
        public void onFaceReady() {
            events.add("faceReady");
        }

        @Override
        public void onStartDetect() {
            events.add("startDetect");
        }

        @Override
        public void onDetectComplete() {
            events.add("detectComplete");
        }

        @Override
        public void onPassed(String validateId) {
            events.add("passed:" + validateId);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            events.add("error:" + errorCode + ":" + errorMessage);
        }

        @Override
        public void onOverTime() {
            events.add("overTime");
        }
    };
}
