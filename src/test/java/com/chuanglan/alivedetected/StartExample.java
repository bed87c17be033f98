package com.chuanglan.alivedetected;

import android.view.SurfaceView;

import com.chuanglan.alivedetected.api.IdCardApi;
import com.chuanglan.alivedetected.api.OnlineAliveDetectorApi;
import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.manager.AliveDetectorInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example: `mvn -q test -Dtest=StartExample`. Runs every job of the SDK against the server
 * stub on the shadowed device and prints what each listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends SdkTestSupport {

    @Test
    public void runEveryJob() throws Exception {
        // 1. SDK init, as the app does it (camera permission is granted by SdkTestSupport)
        new AliveDetectorInitManager().setContext(app, APP_KEY);
        System.out.println("init: appId=" + AliveDetectorApplication.getAppId() + " server=" + stub.url());

        // 2. liveness: face check, random actions, recording, video upload
        SdkConfiguration configuration = new SdkConfiguration.Builder()
                .setActivity(deviceWithCamera())
                .setAuthToken("demo-token")
                .setActionSize(2)
                .setActionSecond(1)
                .setICameraConfig(camera -> camera.getParameters().getPreviewSize())
                .build();
        OnlineAliveDetectorApi.getInstance().start(configuration, aliveListener);
        OnlineAliveDetectorApi.getInstance().bindSurfaceHolder(new SurfaceView(configuration.getActivityWeakReference().get()).getHolder());
        feedFramesUntil(() -> heard("passed:") || heard("error:"));
        print("liveness");

        // 3. ID card: one side, both sides, verification
        IdCardApi.getInstance().singleSide("demo-token", "front", new byte[4096], detectedListener);
        awaitEvent("success:");
        print("ID card, single side");
        IdCardApi.getInstance().doubleSide("demo-token", new byte[4096], new byte[4096], detectedListener);
        awaitEvent("success:");
        print("ID card, double side");
        ApiModelFactory.createVerifierGateway().verifyIdCard("demo-token", "张三", "11010519491231002X", detectedListener);
        awaitEvent("success:");
        print("ID card verification");
    }

    private void print(String job) {
        System.out.println(job + ":");
        for (String event : events) {
            System.out.println("    " + event);
        }
        events.clear();
    }
}
