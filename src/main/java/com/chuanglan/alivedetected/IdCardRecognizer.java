/*
 * ID-card recognition that DetectorGateway forwards to.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;

public interface IdCardRecognizer {
    /**
     * Recognises one side of a card, named by side, from its image bytes; the answer goes to l.
     */
    void recognizeIdCard(String authToken, String side, byte[] file, IDetectedListener l);

    /**
     * Sends front and back images in one call.
     */
    void recognizeIdCardDoubleSide(String authToken, byte[] frontFile, byte[] backFile, IDetectedListener l);
}
