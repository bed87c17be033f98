/*
 * Wraps android.util.Log so that each level writes only when its flag in LogConstant is set, and
 * joins any number of arguments into one message. Verbose follows IS_REQUEST_DEBUGGABLE; debug,
 * info, warn and error follow IS_DEBUGGABLE.
 */
package com.chuanglan.sdk.tools;

import android.util.Log;

import com.chuanglan.sdk.constant.LogConstant;

public class LogTool {


    /**
     * VERBOSE
     *
     * @param tag 用户定义logcat的tag
     * @param logs 输出的日志
     */
    public static void v(String tag, Object... logs) {
        // The flag is read on every call, so changing it at runtime takes effect on the next log
        // call.
        if (LogConstant.IS_REQUEST_DEBUGGABLE) {
            Log.v(tag, getLogcat(logs));
        }
    }

    /**
     * DEBUG
     * 
     * @param tag 用户定义logcat的tag
     * @param logs 输出的日志
     */
    public static void d(String tag, Object... logs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.d(tag, getLogcat(logs));
        }
    }

    /**
     * INFO
     * 
     * @param tag 用户定义logcat的tag
     * @param logs 输出的日志
     */
    public static void i(String tag,Object... logs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.i(tag, getLogcat(logs));
        }
    }

    /**
     * WARN
     * 
     * @param tag 用户定义logcat的tag
     * @param logs 输出的日志
     */
    public static void w(String tag, Object... logs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.w(tag, getLogcat(logs));
        }
    }

    /**
     * ERROR
     * 
     * @param tag 用户定义logcat的tag
     * @param logs 输出的日志
     */
    public static void e(String tag,Object... logs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.e(tag, getLogcat(logs));
        }
    }
  
    /**
     * Appends each argument's string form followed by "**", so ("a", 1) becomes "a**1**"; a null
     * element appends "null", and a null array gives an empty string.
     */
    private static String getLogcat(Object... logs) {
        StringBuilder builderLog=new StringBuilder();
        if (logs!=null) {
            try {
                for (Object log : logs) {
                    builderLog.append(log);
                    builderLog.append("**");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       
        return builderLog.toString();
    }





}
