/*
 * Gathers the online liveness detection controls behind one lazily created, thread-safe instance.
 * start passes the configuration and listener to the model from
 * ApiModelFactory.createDetectionLauncher(), bindSurfaceHolder starts the camera on the given
 * surface, and setIVideoRecordListener stores the recording listener in UserConfigManager. Both tryAgain
 * variants share onceAgain, which resets the recording flags, reconnects and restarts the camera
 * preview and restarts the timeout timer. The variant taking a token also replaces the token in
 * the configuration UserConfigManager holds.
 */
package com.chuanglan.alivedetected.api;

import android.view.SurfaceHolder;

import com.chuanglan.alivedetected.ApiModelFactory;
import com.chuanglan.alivedetected.Camera1Manager;
import com.chuanglan.alivedetected.RecordingFlags;
import com.chuanglan.alivedetected.TimeoutDetectApiModel;
import com.chuanglan.alivedetected.UserConfigManager;
import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.alivedetected.interfaces.IVideoRecordListener;

/**
 * 在线活体检测api
 */
public class OnlineAliveDetectorApi {

    private OnlineAliveDetectorApi() {

    }

    private static volatile OnlineAliveDetectorApi INSTANCE;

    public static OnlineAliveDetectorApi getInstance() {
        if (INSTANCE == null) {
            synchronized (OnlineAliveDetectorApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OnlineAliveDetectorApi();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The steps run in this order: flags cleared, preview reconnected and started, then the timer
     * stopped before being started again, so the retry counts from a fresh start.
     */
    private void onceAgain() {
        //重置录制状态
        RecordingFlags.reset();
        //重新连接预览
        Camera1Manager.getInstance().reconnectPreview();
        //打开预览
        Camera1Manager.getInstance().startPreview();
        //重启超时计时
        TimeoutDetectApiModel.getInstance().stopTimer();
        TimeoutDetectApiModel.getInstance().startTimer();
    }


    /**
     * @param configuration     配置信息
     * @param aliveDetectedListener 监听
     */
    public void start(SdkConfiguration configuration, IAliveDetectedListener aliveDetectedListener) {
        ApiModelFactory.createDetectionLauncher().startDetection(configuration, aliveDetectedListener);
    }


    /**
     * 设置录像监听
     *
     * @param videoRecordListener 录像监听
     */
    public void setIVideoRecordListener(IVideoRecordListener videoRecordListener) {
        UserConfigManager.getInstance().setVideoRecordListener(videoRecordListener);
    }

    /**
     * 再次尝试
     *
     */
    @Deprecated
    public void tryAgain() {
        onceAgain();
    }


    /**
     * 再次尝试
     *
     * @param authToken 校验标识
     */
    public void tryAgain(String authToken) {
        onceAgain();
        // The token is set only after onceAgain has run. If no configuration is stored, the token
        // is dropped, and any exception here is printed and swallowed rather than thrown to the
        // caller.
        try {
            SdkConfiguration configuration = UserConfigManager.getInstance().getConfiguration();
            if (null != configuration) {
                configuration.setAuthToken(authToken);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * 设置渲染区域
     *
     * @param surfaceHolder SurfaceHolder
     */
    public void bindSurfaceHolder(SurfaceHolder surfaceHolder) {


        Camera1Manager.getInstance().startCamera(surfaceHolder);

    }
}
