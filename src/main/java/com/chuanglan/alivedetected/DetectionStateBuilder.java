/*
 * Builds the request parameters for the random-action call from the session configuration: the
 * auth token as message, the action count as result code, the security level as retry count.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;

public class DetectionStateBuilder {
    public DetectionState build(SdkConfiguration configuration) {
        DetectionState state = new DetectionState();
        if (configuration != null) {
            state.setMessage(configuration.getAuthToken());
            state.setResultCode(configuration.getActionSize());
            state.setRetryCount(configuration.getSecurityLevel());
            state.setTimeoutSeconds(configuration.getTimeout());
        }
        return state;
    }
}
