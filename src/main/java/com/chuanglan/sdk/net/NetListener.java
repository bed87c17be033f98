/*
 * Callback for NetClient requests: a success message, or an error code and message.
 */
package com.chuanglan.sdk.net;

/**
 * 请求监听器，用于处理回调
 */
public interface NetListener {

    void onSuccess(String msg);
    
    void onFailure(int errorCode, String msg);
}
