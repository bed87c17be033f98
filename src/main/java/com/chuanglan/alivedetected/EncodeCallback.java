/*
 * Called by VideoDetectApi.uploadVideo once the video file has been read and encoded.
 */
package com.chuanglan.alivedetected;

public interface EncodeCallback {
    void onEncodeDone();
}
