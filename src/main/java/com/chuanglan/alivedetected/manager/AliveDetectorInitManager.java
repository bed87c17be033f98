/*
 * Implements BaseInterface so that a setContext call, carrying a context and app id, is logged and
 * handed straight to AliveDetectorApplication.init.
 */
package com.chuanglan.alivedetected.manager;

import android.content.Context;

import com.chuanglan.alivedetected.AliveDetectorApplication;
import com.chuanglan.sdk.listener.BaseInterface;
import com.chuanglan.sdk.tools.LogTool;

/**
 * 初始化
 */
public class AliveDetectorInitManager implements BaseInterface {
    
    @Override
    public void setContext(Context context, String appId) {
        LogTool.d("PROCESS_LOGTAG<TAG->", "AliveDetectorInitManager setContext ");
        AliveDetectorApplication.init(context, appId);
    }
}
