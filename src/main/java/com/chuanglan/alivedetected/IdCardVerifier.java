/*
 * Name and ID-number verification that IdCardVerifierGateway forwards to.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;

public interface IdCardVerifier {
    void verifyIdCard(String authToken, String name, String idCard, IDetectedListener l);
}
