/*
 * Owns the single front-facing Camera1 instance for one attached activity and forwards sampled
 * NV21 preview frames to a PreviewFrameListener. attachActivity must run before startCamera, which
 * opens the camera, takes the preview size from the SDK configuration and starts the preview. The
 * preview callback then filters frames by rate and by size. The class also follows the activity
 * lifecycle: stopping the attached activity releases the camera, and destroying it tears down the
 * detection session and unregisters the tracker.
 */
package com.chuanglan.alivedetected;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.sdk.lifecycle.ActivityTracker;
import com.chuanglan.sdk.lifecycle.LifecycleTracker;
import com.chuanglan.sdk.tools.LogTool;

import java.io.IOException;

public class Camera1Manager extends ActivityTracker {

    private static final String TAG = "Camera1Api<TAG->";

    private static volatile Camera1Manager instance = null;

    /**
     * Kept as a field so that startCamera and reconnectPreview attach the same callback object.
     */
    private Camera.PreviewCallback previewCallback = (data, camera) -> onPreviewFrame(data);
    /**
     * Set only by applyCameraConfig; while it is null, every preview frame is dropped.
     */
    private Camera.Size previewSize;
    private Camera camera;
    private Activity activity;
    private int cameraId;

    private PreviewFrameListener frameListener;
    /**
     * Counts frames for sampling and is reset to 0 whenever the camera is released.
     */
    private int frameCounter;

    public static Camera1Manager getInstance() {
        if (instance == null) {
            synchronized (Camera1Manager.class) {
                if (instance == null) {
                    instance = new Camera1Manager();
                }
            }
        }
        return instance;
    }

    public void setFrameListener(PreviewFrameListener listener) {
        this.frameListener = listener;
    }

    private Camera1Manager() {
    }

    public void attachActivity(Activity activity) {
        // A camera left from an earlier activity is released so the new session opens its own.
        if (camera != null) {
            releaseCamera();
        }

        this.activity = activity;
        this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        LifecycleTracker.addActivityTracker(this);
    }

    private void onPreviewFrame(byte[] data) {
        if (data == null || previewSize == null) {
            return;
        }

        // 未强制处理所有帧时，每8帧只处理1帧
        if (!RecordingFlags.forceAllFrames.get() && frameCounter++ % 8 != 0) {
            // Skips the frame. frameCounter++ % 8 lets counters 0, 8 and 16 through and drops the
            // seven frames between them; when all frames are forced, the counter doesn't advance.
            return;
        }

        // 与NV21预览帧大小不符时忽略该帧
        if (data.length != previewSize.width * previewSize.height * 1.5) {
            // NV21 uses 1.5 bytes per pixel, so 640 by 480 expects 460,800 bytes.
            return;
        }

        if (frameListener != null) {
            frameListener.onFrame(data);
        }
    }

    private void applyCameraConfig(Camera camera) {
        SdkConfiguration configuration = UserConfigManager.getInstance().getConfiguration();
        if (configuration != null) {
            CameraConfig cameraConfig = configuration.getICameraConfig();
            if (cameraConfig != null) {
                // The camera config both applies the camera parameters and returns the preview
                // size used by the size check and by the recorder.
                previewSize = cameraConfig.configureCamera(camera);
            } else {
                LogTool.e(TAG, "iCameraConfig is null, please call setICameraConfig() method!");
            }
        }
    }

    public void reconnectPreview() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(previewCallback); // 设置回调
                // Camera.reconnect reacquires the camera, with the frame callback registered again
                // just before it.
                camera.reconnect(); // 重连
            }
        } catch (IOException e) {
            LogTool.e(TAG, "IOException: " + e.toString());
            e.printStackTrace();
        }
    }

    public void startPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Throwable t) {
            LogTool.e(TAG, "Throwable3: " + t.toString());
            t.printStackTrace();
        }
    }

    public void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Throwable t) {
            LogTool.e(TAG, "Throwable4: " + t.toString());
            t.printStackTrace();
        }
    }

    public void startCamera(SurfaceHolder surfaceHolder) {
        try {
            // attachActivity must run first, because the activity supplies the display rotation.
            if (activity == null) {
                LogTool.d(TAG, "surfaceHolder 初始化太早了");
                return;
            }

            if (camera != null) {
                releaseCamera();
            }

            camera = Camera.open(cameraId); // 打开相机

            // 设置相机预览方向
            CameraHelper.setCameraDisplayOrientation(activity, cameraId, camera);

            // 应用相机配置
            applyCameraConfig(camera);

            // The surface is set before startPreview, as Camera1 requires.
            camera.setPreviewDisplay(surfaceHolder); // 通过SurfaceView预览
            camera.setPreviewCallback(previewCallback); // 设置回调
            camera.startPreview();

            LogTool.d(TAG, "相机预览打开了");
        } catch (Throwable t) {
            LogTool.e(TAG, "Throwable1: " + t.toString());
            t.printStackTrace();
        }
    }

    public void releaseCamera() {
        frameCounter = 0;

        if (camera != null) {
            try {
                // The callback is cleared before stopping so no frame is delivered while the
                // camera is being released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Throwable t) {
                LogTool.e(TAG, "Throwable2: " + t.toString());
                t.printStackTrace();
            }
        }

        LogTool.d(TAG, "相机预览关闭了");
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public interface PreviewFrameListener {
        void onFrame(byte[] data);
    }

    @Override
    protected void onActivityResumed(Activity activity) {
    }

    @Override
    protected void onActivityStopped(Activity activity) {
        // Only a stop of the attached activity releases the camera, and startCamera must then
        // reopen it.
        if (this.activity != null && this.activity == activity) {
            releaseCamera();
        }
    }

    @Override
    protected void onActivityDestroyed(Activity activity) {
        if (this.activity != null && this.activity == activity) {
            // Ends the session: the readiness timer, the detector's recorder and the alive
            // listener are released, and this tracker unregisters itself.
            this.frameListener = null;
            this.activity = null;
            TimeoutDetectApiModel.getInstance().stopTimer();
            OnlineAliveDetector.getInstance().release();
            UserConfigManager.getInstance().releaseAliveListener();
            LifecycleTracker.removeActivityTracker(this);
        }
    }
}
