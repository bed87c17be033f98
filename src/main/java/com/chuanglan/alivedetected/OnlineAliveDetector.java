/*
 * Runs an online liveness session. start stores the configuration and listener, runs the precheck
 * and hands the activity to Camera1Manager, with this object as frame listener. Each preview frame
 * goes to FaceDetectApiModel. Once a face is ready, random actions are requested, and their count
 * sets the recording length for a recorder chosen by API level. The finished file goes either to
 * an app-supplied IVideoRecordListener, which reports back through onSuccess or onFailed, or
 * straight to VideoDetectApi.
 */
package com.chuanglan.alivedetected;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.alivedetected.interfaces.IVideoRecordListener;
import com.chuanglan.alivedetected.interfaces.IVideoUploadListener;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.utils.DataProcessUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OnlineAliveDetector implements DetectionService, Camera1Manager.PreviewFrameListener, ProgressListener, IVideoUploadListener {

    private static final String TAG = "OnlineAliveDetectedApiModel<TAG->";

    private static volatile OnlineAliveDetector instance = null;

    /**
     * Created on the first action count and kept until release, so later recordings reuse it.
     */
    private DetectCallback recorder;

    private OnlineAliveDetector() {
    }

    public static OnlineAliveDetector getInstance() {
        if (instance == null) {
            synchronized (OnlineAliveDetector.class) {
                if (instance == null) {
                    instance = new OnlineAliveDetector();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(SdkConfiguration configuration, IAliveDetectedListener listener) {
        // Stored before the null check so that notifyError can reach this listener.
        UserConfigManager.getInstance().setConfiguration(configuration);
        UserConfigManager.getInstance().setAliveDetectedListener(listener);

        if (configuration == null) {
            CallbackManager.notifyError(String.valueOf(22222), "SdkConfiguration is null, please create SdkConfiguration object when call OnlineAliveDetectorApi.getInstance().start() method!");
            return;
        }

        // 先进行检查
        if (!PrecheckRunner.runPrecheck(1)) {
            return;
        }

        // 上下文检查
        WeakReference<Activity> activityWeakReference = configuration.getActivityWeakReference();
        if (activityWeakReference.get() == null) {
            CallbackManager.notifyError(String.valueOf(22222), "Activity is null!");
            return;
        }

        // 重置状态标记
        RecordingFlags.reset();

        // 相机开启
        Camera1Manager.getInstance().setFrameListener(this);
        // attachActivity only records the activity and registers lifecycle tracking; the camera
        // opens later in startCamera.
        Camera1Manager.getInstance().attachActivity(activityWeakReference.get());

        // Ready is announced first, then the readiness timer starts; notifyFaceReady cancels the
        // timer once a face is seen.
        CallbackManager.notifyReady();

        // 开始倒计时准备
        TimeoutDetectApiModel.getInstance().startTimer();
    }

    @Override
    public void onFrame(byte[] data) {
        // For each frame, the face detector decides whether to report readiness or pass the frame
        // on for recording.
        FaceDetectApiModel.getInstance().detectPicture(data, new FaceFrameListener() {
            @Override
            public void onFaceReady() {
                startRecordingWhenReady();
            }

            @Override
            public void onFrame(byte[] data) {
                feedFrame(data);
            }
        });
    }

    private void startRecordingWhenReady() {
        RandomActionApiModel.getInstance().requestRandomActions(this::onActionCount);
    }

    private void feedFrame(byte[] data) {
        if (recorder != null) {
            recorder.onFrame(data);
        }
    }

    private void onActionCount(int actionSize) {
        // Ignored while a recording is busy; onRecordComplete clears the flag.
        if (RecordingFlags.busy.get()) {
            return;
        }

        createRecorder();
        int second = calcVideoLength(actionSize);
        if (recorder != null) {
            recorder.startRecording(second);
        }
    }

    @Override
    public void onRecordSecond(int second) {
        LogTool.d(TAG, String.format(Locale.CHINA, "已录制：%d秒", second));
        int actionSecond = UserConfigManager.getInstance().getConfiguration().getActionSecond();
        // With actionSecond 3, seconds 3, 6 and 9 each advance the action counter, and second 0
        // never does.
        if (second != 0 && second % actionSecond == 0) {
            RecordingFlags.actionCounter.set(RecordingFlags.actionCounter.get() + 1);
            CallbackManager.notifyActionChanged(RecordingFlags.actionCounter.get());
        }
    }

    @Override
    public void onRecordComplete(String filePath) {
        RecordingFlags.busy.set(false);
        RecordingFlags.recording.set(false);

        IVideoRecordListener videoRecordListener = UserConfigManager.getInstance().getVideoRecordListener();
        if (videoRecordListener != null) {
            // Passing this lets the app report back through onSuccess or onFailed.
            videoRecordListener.onComplete(filePath, this);
        } else {
            scheduleUpload(filePath);
        }
    }

    private int calcVideoLength(int actionSize) {
        SdkConfiguration config = UserConfigManager.getInstance().getConfiguration();
        if (config != null) {
            int actionSecond = config.getActionSecond();
            LogTool.d(TAG, "actionSecond: " + actionSecond + ",actionSize: " + actionSize);

            // For example, 3 seconds per action and 2 actions give a 6-second video; without a
            // configuration, 6 is used.
            return actionSecond * actionSize;
        }

        return 6;
    }

    private void createRecorder() {
        if (recorder != null) {
            return;
        }

        // Relies on the preview size set in applyCameraConfig, which is read only once, when the
        // recorder is built.
        Camera.Size recorderSize = Camera1Manager.getInstance().getPreviewSize();
        // 根据API级别选择录制器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            recorder = new H264Recorder(recorderSize.width, recorderSize.height, this);
        else
            recorder = new MediaRecorderPresenter(recorderSize.width, recorderSize.height, this);
    }

    private void scheduleUpload(String filePath) {
        // When the upload callback runs, recorder.deleteFileOnSuccess deletes the local file.
        VideoDetectApi.getInstance().uploadVideo(filePath, () -> {
            if (recorder != null) {
                recorder.deleteFileOnSuccess();
            }
        });
    }

    @Override
    public void onSuccess(String base64String) {
        LogTool.d(TAG, "onSuccess() -> url: " + base64String);
        if (recorder != null) {
            // The local video is deleted before the encrypted payload is built.
            recorder.deleteFileOnSuccess();
        }

        String randoms = RequestIdGenerator.randomHexId();
        // The first 16 characters of the random id are the AES key and the rest are the IV;
        // randoms is sent in the same body.
        String key = randoms.substring(0, 16);//16位加密密钥
        String iv = randoms.substring(16);//16位初始向量

        byte[] aesBuff = DataProcessUtils.aesEncrypt(base64String.getBytes(), key, iv);  //AES加密

        // Base64.DEFAULT wraps long output, so the encoded text contains line breaks.
        String base64Str = Base64.encodeToString(aesBuff, Base64.DEFAULT);//Base64编码

        Map<String, String> params = new HashMap<>();
        params.put("base64", base64Str);
        params.put("randoms", randoms);

        JSONObject jsonObject = new JSONObject(params);
        String jsonStr = jsonObject.toString();

        VideoDetectApi.getInstance().uploadVideoBase64("URL", jsonStr);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        CallbackManager.notifyError(String.valueOf(errCode), errMsg);
    }

    public void release() {
        // Called when the attached activity is destroyed; dropping the recorder lets the next
        // session build a new one.
        if (recorder != null) {
            recorder.onFinish();
            recorder = null;
        }
    }

}
