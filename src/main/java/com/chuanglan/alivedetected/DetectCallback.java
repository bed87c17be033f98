/*
 * A video recorder driven by a detection run: start recording for a number of seconds, take each
 * frame, release, and delete the recorded file once it has been used.
 */
package com.chuanglan.alivedetected;

public interface DetectCallback {
    void deleteFileOnSuccess();
    void onFrame(byte[] frame);
    void onFinish();
    void startRecording(int seconds);
}
