/*
 * Holds the SDK-wide Context and appId in static fields set by init, and copies the appId into
 * local storage under "alive_detected_app_id". getAppId prefers the stored value and falls back to
 * the in-memory one, writing it back so later reads find it there.
 */
package com.chuanglan.alivedetected;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.tools.SpTool;

/**
 *  SDK全局
 * */
public class AliveDetectorApplication {

    /**
     * Null until init runs; both prechecks fail while it is null.
     */
    private static Context appContext;
    private static String appId;

    /**
     * 初始化SDK
     *
     * @param context  调用Application
     * @param appId  应用的 appId
     */
    public static void init(Context context, String appId) {
        LogTool.d("AliveDetectedApplication<TAG->", "AliveDetectorApplication init() -> context:" + context + ",appId:" + appId);

        AliveDetectorApplication.appContext = context;
        AliveDetectorApplication.appId = appId;

        SpTool.putString(context, "alive_detected_app_id", appId);
    }

    /**
     * 获取context 上下文
     *
     * @return 上下文
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取 appId，本地未保存时写入内存中的 appId
     *
     * @return appId
     */
    public static String getAppId() {
        // getContext() is still null here if init never ran.
        String storedAppId = SpTool.getString(getContext(), "alive_detected_app_id", "");
        if (!TextUtils.isEmpty(storedAppId)) {
            return storedAppId;
        }

        // Reached only when storage holds nothing; this stores and returns the in-memory value,
        // which is null if init never ran.
        SpTool.putString(appContext, "alive_detected_app_id", appId);
        return appId;
    }


}
