/*
 * Plain mutable holder for the parameters of one liveness run: the auth token, the action count,
 * the security level, elapsed seconds and a timeout in seconds. It has no logic beyond its
 * accessors.
 */
package com.chuanglan.alivedetected;

/**
 *  活体检测的请求参数
 */
public class DetectionState {

    /**
     * 授权令牌
     */
    private String authToken;

    /**
     * Stays 30 seconds until setTimeoutSeconds changes it.
     */
    private int timeoutSeconds = 30;

    /**
     * 活体动作数
     */
    private int actionSize;

    /**
     * 安全级别
     */
    private int securityLevel;

    /**
     * Set from outside; nothing in this class derives or counts it.
     */
    private int elapsedSeconds;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getActionSize() {
        return actionSize;
    }

    public void setActionSize(int actionSize) {
        this.actionSize = actionSize;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

}
