/*
 * Liveness detection that DetectionLauncher starts.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;

public interface DetectionService {
    /**
     * Takes the session settings and the listener that hears readiness, actions, the outcome,
     * errors and timeouts.
     */
    void start(SdkConfiguration configuration, IAliveDetectedListener listener);
}
