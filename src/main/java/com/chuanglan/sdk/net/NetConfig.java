/*
 * Mutable per-request settings object that NetClient reads to pick synchronous or asynchronous
 * execution. The other fields are plain getters and setters whose values travel with the config
 * into the base client calls.
 */
package com.chuanglan.sdk.net;

/**
 * 网络请求配置对象
 */
public class NetConfig {
    /**
     * 设置链接超时
     */
    private int connectTimeout=8000;
    /**
     * 设置数据读取超时
     */
    private int readTimeout=8000;

    /**
     * 异步请求判断
     */
    private boolean asynchronousRequest=false;

    /**
     * Starts false, because a boolean field with no initializer defaults to false.
     */
    private boolean handleGzip;

    /**
     * Held by reference: the setter stores the caller's array and the getter returns that same
     * array, so later changes to it show through.
     */
    private byte[] gzipContent;

    /**
     * Both POST body flags start false, and this class does not check them against each other.
     */
    private boolean postParamsJson = false;

    private boolean postXWWWFormUrlencoded = false;
    private String rsaPublicKey;

    private String uuid;

    /**
     * 服务端地址，各接口路径拼接在其后
     */
    private static String serverUrl = "https://api.example";

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        NetConfig.serverUrl = serverUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isPostParamsJson() {
        return postParamsJson;
    }

    public void setPostParamsJson(boolean postParamsJson) {
        this.postParamsJson = postParamsJson;
    }

    public boolean isPostXWWWFormUrlencoded() {
        return postXWWWFormUrlencoded;
    }

    public void setPostXWWWFormUrlencoded(boolean postXWWWFormUrlencoded) {
        this.postXWWWFormUrlencoded = postXWWWFormUrlencoded;
    }

    /**
     * The getter and setter keep the m prefix although the field is gzipContent; callers must use
     * these names.
     */
    public byte[] getmGzipContent() {
        return gzipContent;
    }

    public void setmGzipContent(byte[] mGzipContent) {
        this.gzipContent = mGzipContent;
    }

    public boolean isAsynchronousRequest() {
        return asynchronousRequest;
    }

    public void setAsynchronousRequest(boolean asynchronousRequest) {
        this.asynchronousRequest = asynchronousRequest;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isHandleGzip() {
        return handleGzip;
    }

    public void setHandleGzip(boolean handleGzip) {
        this.handleGzip = handleGzip;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }
}
