/*
 * Callback contract that receives raw frame bytes and a face-ready signal.
 */
package com.chuanglan.alivedetected;

public interface FaceFrameListener {
    void onFrame(byte[] frameData);
    void onFaceReady();
}
