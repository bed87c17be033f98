/*
 * Reports detection success with a message, or failure with a code and message.
 */
package com.chuanglan.alivedetected.interfaces;

/**
 * 检测结果回调
 */
public interface IDetectedListener {
    void onSuccess(String msg);
    void onFailed(int errorCode,String errorMsg);
}
