/*
 * Callback contract for a detection run: start, per-frame bytes, finish, and an integer error
 * code.
 */
package com.chuanglan.alivedetected;

public interface DetectCallback {
    void onStart();
    void onFrame(byte[] frame);
    void onFinish();
    void onError(int code);
}
