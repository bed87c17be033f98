/*
 * Starts liveness detection by passing the configuration and listener to the DetectionService that
 * the subclass supplies through provideService, which is fetched again on every call.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;

/**
 * 活体检测入口
 */
public abstract class DetectionLauncher {

    protected abstract DetectionService provideService();

    /**
     * 活体检测
     */
    public void startDetection(SdkConfiguration configuration, IAliveDetectedListener l) {
        provideService().start(configuration, l);
    }

}
