/*
 * Progress of a recording: each elapsed second, then the finished file.
 */
package com.chuanglan.alivedetected;

public interface ProgressListener {
    void onRecordSecond(int second);

    void onRecordComplete(String filePath);
}
