/*
 * One random liveness action: its server code and the prompt shown for it.
 */
package com.chuanglan.alivedetected.entity;

public class OnlineAliveBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
