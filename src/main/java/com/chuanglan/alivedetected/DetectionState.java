/*
 * Plain mutable holder for one liveness run: a message, a result code, a retry count, elapsed
 * seconds and a timeout in seconds. It has no logic beyond its accessors.
 */
package com.chuanglan.alivedetected;

/**
 *  活体检测的执行状态记录
 */
public class DetectionState {

    /**
     * 结果提示信息
     */
    private String message;

    /**
     * Stays 30 seconds until setTimeoutSeconds changes it.
     */
    private int timeoutSeconds = 30;

    /**
     * 调用结果码
     */
    private int resultCode;

    /**
     * 重拍次数
     */
    private int retryCount;

    /**
     * Set from outside; nothing in this class derives or counts it.
     */
    private int elapsedSeconds;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

}
