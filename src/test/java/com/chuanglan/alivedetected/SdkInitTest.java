/*
 * Checks SDK start-up: that CLBaseManager.init reaches the alive-detection module and stores its
 * context and app id, that a null context or empty app id is reported to the listener of the next
 * call, and that lifecycle trackers may remove themselves while being notified.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.chuanglan.alivedetected.api.IdCardApi;
import com.chuanglan.alivedetected.api.OnlineAliveDetectorApi;
import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.manager.AliveDetectorInitManager;
import com.chuanglan.sdk.CLBaseManager;
import com.chuanglan.sdk.lifecycle.ActivityTracker;
import com.chuanglan.sdk.lifecycle.LifecycleTracker;
import com.chuanglan.sdk.tools.SpTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest extends SdkTestSupport {

    @Test
    public void initReachesTheModulesAndStoresContextAndAppId() {
        // Init already ran in startSdk with APP_KEY; a second call replaces the app id.
        CLBaseManager.init(app, "second-key");
        assertSame(app, AliveDetectorApplication.getContext());
        assertEquals("second-key", AliveDetectorApplication.getAppId());
        // The app id is also persisted under alive_detected_app_id.
        assertEquals("second-key", SpTool.getString(app, "alive_detected_app_id", ""));
    }

    @Test
    public void nullContextIsReportedToTheIdCardListener() {
        // Calling the module directly overrides the context that init set.
        new AliveDetectorInitManager().setContext(null, APP_KEY);
        IdCardApi.getInstance().singleSide("token", "front", new byte[]{1}, detectedListener);
        assertEquals("failed:1001:" + ErrorCode.CONTEXT_IS_NULL.getMessage(), events.get(0));
        // No request reaches the stub once the context is missing.
        assertFalse(stub.paths.size() > 0);
    }

    @Test
    public void emptyAppIdIsReportedToTheLivenessListener() throws Exception {
        // An empty app id is accepted here, and the 1002 error only appears once start runs, so it
        // is awaited.
        new AliveDetectorInitManager().setContext(app, "");
        SdkConfiguration configuration = new SdkConfiguration.Builder().setAuthToken("token").build();
        OnlineAliveDetectorApi.getInstance().start(configuration, aliveListener);
        assertEquals("error:1002:" + ErrorCode.APP_ID_IS_NULL.getMessage(), awaitEvent("error:"));
    }

    @Test
    public void trackersMayUnregisterThemselvesFromTheirOwnCallback() {
        List<String> stopped = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            LifecycleTracker.addActivityTracker(new ActivityTracker() {
                @Override
                protected void onActivityResumed(Activity activity) {
                }

                @Override
                protected void onActivityStopped(Activity activity) {
                    stopped.add(name);
                    // Removing the tracker inside its own callback must not stop the other one
                    // from being notified; both names are recorded, so stopped has size 2.
                    LifecycleTracker.removeActivityTracker(this);
                }
            });
        }
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals(2, stopped.size());
    }
}
