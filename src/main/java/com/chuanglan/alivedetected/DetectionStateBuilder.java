/*
 * Builds the request parameters for the random-action call from the session configuration: the
 * auth token, the action count, the security level and the timeout.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;

public class DetectionStateBuilder {
    public DetectionState build(SdkConfiguration configuration) {
        DetectionState state = new DetectionState();
        if (configuration != null) {
            state.setAuthToken(configuration.getAuthToken());
            state.setActionSize(configuration.getActionSize());
            state.setSecurityLevel(configuration.getSecurityLevel());
            state.setTimeoutSeconds(configuration.getTimeout());
        }
        return state;
    }
}
