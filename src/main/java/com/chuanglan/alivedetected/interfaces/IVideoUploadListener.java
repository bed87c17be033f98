/*
 * Reports a video upload's success message, or its failure code and message.
 */
package com.chuanglan.alivedetected.interfaces;

public interface IVideoUploadListener {
    void onSuccess(String msg);
    void onFailed(int code,String msg);
}
