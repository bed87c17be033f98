/*
 * Static entry points for the SDK: two setters write the global LogConstant switches, and init
 * starts BaseModule with the application context and app key.
 */
package com.chuanglan.sdk;

import android.content.Context;

import com.chuanglan.alivedetected.BaseModule;
import com.chuanglan.sdk.constant.LogConstant;
import com.chuanglan.sdk.tools.LogTool;

/**
 * 基础管理
 */
public class CLBaseManager {
    
    /**
     * 设置log是否打印
     * 
     * @param flag 是否打印
     */
    public static void setDebuggable(boolean flag) {
        LogConstant.IS_DEBUGGABLE = flag;
        LogTool.d("PROCESS_LOGTAG<TAG->", "CLBaseManager setDebuggable ");
    }
    
    /**
     * 是否显示请求日志.
     * 
     * @deprecated
     * @param flag 是否显示
     */
    @Deprecated
    public static void setWarnDeprecated(boolean flag) {
        LogConstant.IS_REQUEST_DEBUGGABLE = flag;
        LogTool.d("PROCESS_LOGTAG<TAG->", "CLBaseManager setWarnDeprecated ");
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     */
    public static void init(Context context, String runAppKey) {
        LogTool.d("PROCESS_LOGTAG<TAG->", "CLBaseManager init ");
        // A null context is only logged, and init stops there. Otherwise getApplicationContext is
        // passed on, so BaseModule receives the app-wide context rather than the caller's, such as
        // an Activity.
        if (null != context) {
            BaseModule.getInstance().initialize(context.getApplicationContext(), runAppKey);
        } else {
            LogTool.d("PROCESS_LOGTAG<TAG->", "context is empty");
        }
    }
}
