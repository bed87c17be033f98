/*
 * Error codes and messages that the SDK reports to IAliveDetectedListener and IDetectedListener.
 */
package com.chuanglan.alivedetected;

/**
 * Each constant pairs the numeric code handed to listeners with its message; tests compare
 * reported events such as failed:1003 against getCode and getMessage.
 */
public enum ErrorCode {
    CONTEXT_IS_NULL(1001, "context为空，请先初始化SDK"),
    APP_ID_IS_NULL(1002, "appId为空，请先初始化SDK"),
    LACK_CAMERA_PERMISSION(1003, "缺少相机权限"),
    NETWORK_EXCEPTION(1004, "网络异常"),
    REQUEST_TIMEOUT(1005, "请求超时"),
    RESPONSE_DATA_PARSE_ERROR(1006, "返回数据解析失败"),
    VIDEO_PARSE_ERROR(1008, "视频文件解析失败");

    /**
     * Fixed per constant, so a reported code maps back to one message.
     */
    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
