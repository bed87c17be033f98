/*
 * A process-wide holder for the SDK configuration and three listener references. The detection
 * classes read the configuration through getConfiguration or buildParams. The detection listener
 * is single-use: notifyFailed always drops it after delivery, and notifySuccess drops it by
 * default, so it must be set again before the next run.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.alivedetected.interfaces.IDetectedListener;
import com.chuanglan.alivedetected.interfaces.IVideoRecordListener;
import com.chuanglan.sdk.tools.LogTool;

public class UserConfigManager {

    private static final String TAG = "UserConfigManager<TAG->";

    private static volatile UserConfigManager instance = null;
    /**
     * Stays null until setConfiguration is called. getConfiguration returns it as is, and
     * buildParams passes it straight to DetectionStateBuilder.
     */
    private SdkConfiguration configuration;
    private IDetectedListener detectedListener;
    private IAliveDetectedListener aliveDetectedListener;
    private IVideoRecordListener videoRecordListener;

    private UserConfigManager() {
    }

    public static UserConfigManager getInstance() {
        if (instance == null) {
            synchronized (UserConfigManager.class) {
                if (instance == null) {
                    instance = new UserConfigManager();
                }
            }
        }
        return instance;
    }

    // 清空检测回调
    private void clearDetectedListener() {
        if (detectedListener != null) {
            detectedListener = null;
        }
    }

    public SdkConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(SdkConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setDetectedListener(IDetectedListener listener) {
        if (listener == null) {
            // A null listener is only logged, then stored. The previous listener is lost, and
            // later results are dropped.
            LogTool.e(TAG, "mIdCardDetectedListener is null, please set IDetectedListener before call IdCardApi!");
        }
        this.detectedListener = listener;
    }

    public IAliveDetectedListener getAliveDetectedListener() {
        return aliveDetectedListener;
    }

    public void setAliveDetectedListener(IAliveDetectedListener listener) {
        this.aliveDetectedListener = listener;
    }

    public void setVideoRecordListener(IVideoRecordListener listener) {
        this.videoRecordListener = listener;
    }

    public IVideoRecordListener getVideoRecordListener() {
        return videoRecordListener;
    }

    /*
        根据当前配置构建检测参数
    */
    public DetectionState buildParams() {
        // Built from whatever configuration is set at call time.
        return new DetectionStateBuilder().build(configuration);
    }

    /*
     回调结果并清空检测回调
     */
    public void notifySuccess(String data) {
        notifySuccess(data, true);
    }

    /*
     * 回调结果并决定是否清空检测回调
     */
    public void notifySuccess(String data, boolean clearListener) {
        if (detectedListener != null) {
            detectedListener.onSuccess(data);
        }
        // The listener is called before it is cleared. Passing false keeps it, so one listener can
        // receive several successes.
        if (clearListener) {
            clearDetectedListener();
        }
    }

    /*回调失败信息，并清空检测回调*/
    public void notifyFailed(int code, String message) {
        if (detectedListener != null) {
            detectedListener.onFailed(code, message);
        }
        // The listener is cleared on every failure, even when none was set.
        clearDetectedListener();
    }

    /**
     * 释放活体检测监听对象引用
     */
    public void releaseAliveListener() {
        aliveDetectedListener = null;
    }

}
