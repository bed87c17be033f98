/*
 * Set by the app to take over a finished recording; it reports back through the given
 * IVideoUploadListener.
 */
package com.chuanglan.alivedetected.interfaces;

public interface IVideoRecordListener {
    void onComplete(String filePath, IVideoUploadListener listener);
}
