/*
 * Holds the two mutable flags that LogTool checks before writing to logcat, and the fixed tag
 * strings that callers pass as the tag argument.
 */
package com.chuanglan.sdk.constant;

public class LogConstant {

    /**
     * Read by LogTool's d, i, w and e methods; while it is false, those calls write nothing.
     */
    public static boolean IS_DEBUGGABLE=false;

    /**
     * Read only by LogTool.v, so verbose output is switched on separately from the other levels.
     */
    public static boolean IS_REQUEST_DEBUGGABLE=false;

    /**
     * 异常日志TAG
     */
    public static final String EXCEPTION_LOGTAG="EXCEPTION_LOGTAG<TAG->";

    /**
     * 授权日志TAG
     */
    public static final String CHECKPERMISSION_LOGTAG="CHECKPERMISSION_LOGTAG<TAG->";
    /**
     * 网络类型日志TAG
     */
    public static final String NETWORKTYPE_LOGTAG="NETWORKTYPE_LOGTAG<TAG->";
    /**
     * 运营类型日志TAG
     */
    public static final String OPERATORTYPE_LOGTAG="OPERATORTYPE_LOGTAG<TAG->";
    /**
     * 流程日志TAG
     */
    public static final String PROCESS_LOGTAG="PROCESS_LOGTAG<TAG->";
    /**
     * activity_lifecycle
     */
    public static final String ACTIVITY_LIFECYCLE_TASK="ACTIVITY_LIFECYCLE_TASK<TAG->";

    /**
     * 一般信息
     */
    public static final String INFO_LOGTAG="INFO_LOGTAG<TAG->";
}
