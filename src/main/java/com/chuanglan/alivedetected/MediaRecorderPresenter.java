/*
 * Records video from the shared Camera1Manager camera while the timer inherited from
 * TimedRecorderTask counts. startRecording configures a MediaRecorder at the best camera size for
 * the preview and starts both recording and timer. Once the timeout is reached, onTimeout stops
 * recording, releases the recorder, relocks the camera and passes the file path to the listener.
 * deleteFileOnSuccess deletes a file left by an earlier run, and onFinish stops the timer and drops
 * the listener.
 */
package com.chuanglan.alivedetected;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.chuanglan.sdk.tools.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 视频录制
 */
public class MediaRecorderPresenter extends TimedRecorderTask implements DetectCallback {

    /**
     * 输出文件存储路径
     */
    private File outputFile;

    /**
     * 媒体录制对象
     */
    private MediaRecorder mediaRecorder;
    /**
     * Borrowed from Camera1Manager; it is unlocked while the recorder uses it and locked again on
     * release.
     */
    private Camera camera;

    /**
     * 相机预览的屏幕分辨率
     */
    private int previewWidth, previewHeight;

    /**
     * Supplies file format, codec, bit rate and frame rate; its frame size fields are overwritten
     * in prepareRecorder.
     */
    private CamcorderProfile profile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_QVGA);

    /**
     * The same listener the superclass holds, kept here because the superclass field is private.
     */
    private ProgressListener progressListener;


    /**
     * Set once a file has been handed to the listener; cleared when a new recording starts, so a
     * failed stop of that recording deletes its partial file.
     */
    private boolean outputSaved;

    /**
     * Guards onTimeout, which the timer calls on every tick once the timeout is reached.
     */
    private boolean stopping;

    public MediaRecorderPresenter(int width, int height, ProgressListener listener) {
        super(listener);
        this.previewWidth = width;
        this.previewHeight = height;

        this.progressListener = listener;
    }


    /*设置MediaRecorder*/
    private boolean prepareRecorder() {
        // Returns false when no output file can be created or prepare fails; on a prepare failure
        // the recorder has already been released here.
        Camera.Parameters parameters;
        camera = Camera1Manager.getInstance().getCamera();
        parameters = camera.getParameters();

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // A single size valid for both video and preview is used for both, so recorder frames and
        // preview frames match.
        Camera.Size size = CameraHelper.chooseOptimalPreviewSize(videoSizes, previewSizes, previewWidth, previewHeight);
        profile.videoFrameWidth = size.width;
        profile.videoFrameHeight = size.height;
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);

        mediaRecorder = new MediaRecorder();

        // The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
        // locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, then prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(profile.fileFormat); //output format
        mediaRecorder.setVideoEncoder(profile.videoCodec); //video encoder
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        outputFile = CameraHelper.createOutputFile(AliveDetectorApplication.getContext(), CameraHelper.MEDIA_TYPE_VIDEO);
        // At this point the recorder exists and the camera is unlocked; startRecording calls
        // releaseRecorder when this returns false.
        if (outputFile == null) {
            return false;
        }
        mediaRecorder.setOutputFile(outputFile.getPath());

        // Writes a 270-degree rotation hint into the output file.
        mediaRecorder.setOrientationHint(270);

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            LogTool.d("MediaRecorderPresent<TAG->", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            LogTool.d("MediaRecorderPresent<TAG->", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        return true;
    }

    /**
     * Starts a recording that lasts timeout seconds, with the recorder started before the timer; a
     * false prepare or any exception releases the recorder and relocks the camera.
     */
    @Override
    public void startRecording(int timeout) {
        outputSaved = false;
        try {
            if (prepareRecorder()) {
                mediaRecorder.start();

                startTimer(timeout);
            } else {
                releaseRecorder();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            releaseRecorder(); // release the MediaRecorder object
        }
    }

    /**
     * A second call finds mediaRecorder null and only stops the timer again.
     */
    public void releaseRecorder() {
        // The timer is stopped first so that no new tick starts during release.
        stopTimer();

        if (mediaRecorder != null) {
            mediaRecorder.reset(); // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;

            if (camera != null) {
                // Takes the camera back from the recorder.
                camera.lock(); // lock camera for later use
            }
        }
    }

    @Override
    public void onTimeout() {
        if (stopping) {
            return;
        }

        stopping = true;
        try {
            // stop throws a RuntimeException when no valid data was recorded, as when it follows
            // start immediately.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            LogTool.d("MediaRecorderPresent<TAG->", "RuntimeException: stop() is called immediately after start()");

            if (!outputSaved) {
                // The partial file is removed unless this recording was already handed over.
                outputFile.delete();
            }
        }

        try {
            releaseRecorder();
            if (camera != null) {
                camera.lock();
            }
            // The listener fires only if the file still exists; after a failed stop that deleted
            // it, no callback is made.
            if (outputFile.exists()) {
                outputSaved = true;
                progressListener.onRecordComplete(outputFile.getAbsolutePath());
            }
            // Not reached if anything above throws, e.g. when onFinish has cleared
            // progressListener, so stopping then stays true and later ticks return early.
            stopping = false;
        } catch (Throwable throwable) {
            LogTool.d("MediaRecorderPresent<TAG->", throwable.getMessage());
        }

    }


    /*清理资源*/
    @Override
    public void onFinish() {
        // After this, an onTimeout that finds a file throws on the null listener and only logs it.
        stopTimer();

        progressListener = null;
    }

    @Override
    public void onFrame(byte[] data) { }

    @Override
    public void deleteFileOnSuccess() {
        // Removes the previous recording before a new attempt so that a stale file is not
        // reported.
        try {
            // 删除已录制的文件
            if (outputFile != null && outputFile.exists()) {
                boolean deleted = outputFile.delete();
                LogTool.d("MediaRecorderPresent<TAG->", "deleteFileOnSuccess() -> delete: " + deleted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
