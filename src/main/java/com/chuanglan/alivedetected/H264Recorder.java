/*
 * Encodes NV21 preview frames to H.264 with MediaCodec and writes them into an MP4 file with
 * MediaMuxer. startRecording prepares the encoder, muxer and output file and raises
 * RecordingFlags.recording, or reports an error when no encoder can be made. onFrame then feeds
 * each frame in synchronously and drains whatever output is ready. The muxer track is added and
 * the timer started only when the encoder announces its output format. onTimeout stops both and
 * reports the file path to the ProgressListener, and deleteFileOnSuccess later deletes
 * that file.
 */
package com.chuanglan.alivedetected;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.chuanglan.sdk.tools.LogTool;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class H264Recorder extends TimedRecorderTask implements DetectCallback {

    private static final String TAG = "NV21EncoderH264Present<TAG->";

    private ProgressListener callback;

    /**
     * Set by onTimeout so that later frames are ignored; cleared again when a new recording
     * begins.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int trackIndex;
    private File outputFile;

    /**
     * The video length in seconds passed to startRecording; startTimer receives it once the muxer
     * starts.
     */
    private int recordSeconds;

    private int width;    //图像的宽
    private int height;    //图像的高
    private int frameRate = 30;  //帧率

    public H264Recorder(int width, int height, ProgressListener progressListener) {
        super(progressListener);
        this.width = width;
        this.height = height;
        this.callback = progressListener;
    }

    private void initEncoder() {
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, height, width);
            // Five bits per pixel per second, e.g. 640 by 480 gives 1,536,000 bits per second.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 5);   //码率
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);  //帧率
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);  //关键帧间隔时间 单位s
            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            encoder = null;
        }
    }

    private void initMuxer() {
        if (muxer != null) {
            return;
        }

        try {
            // CameraHelper returns null when external storage is not mounted or its directory
            // can't be made. Either that or an exception falls back to a file placed directly in
            // the app's files dir.
            outputFile = CameraHelper.createOutputFile(AliveDetectorApplication.getContext(), CameraHelper.MEDIA_TYPE_VIDEO);
            if (outputFile == null) {
                createOutputFile();
            }
        } catch (Exception e) {
            try {
                createOutputFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createOutputFile() {
        // Names have one-second resolution, so two calls in the same second produce the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String mediaFileName = "VID_" + timeStamp + ".mp4";
        outputFile = new File(AliveDetectorApplication.getContext().getFilesDir(), mediaFileName);
    }

    @Override
    public void startRecording(int seconds) {
        this.recordSeconds = seconds;
        stopped.set(false);
        initEncoder();
        if (encoder == null) {
            // No encoder on this device: the caller hears an error and recording is not flagged.
            ErrorCode error = ErrorCode.VIDEO_PARSE_ERROR;
            CallbackManager.notifyError(String.valueOf(error.getCode()), error.getMessage());
            return;
        }
        initMuxer();
        RecordingFlags.recording.set(true);
    }

    @Override
    public void onFrame(byte[] data) {
        byte[] yuvData = YuvConverter.convertFrame(data, width, height);
        if (yuvData == null || stopped.get()) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            // Waits with no timeout for a free input buffer, so the calling thread blocks while
            // the encoder is busy.
            int inputBufferIndex = encoder.dequeueInputBuffer(-1);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(yuvData);
                encoder.queueInputBuffer(inputBufferIndex, 0, yuvData.length, System.nanoTime() / 1000, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Output is polled without waiting; whatever isn't ready yet is drained on a later
            // frame.
            int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);

            // Each ready buffer is narrowed to its valid offset and size, written to the muxer
            // track, then handed back to the codec.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            }

            // The loop exits on any negative index. A format change is the only such case acted
            // on, because the muxer can add a track only once the encoder's output format is
            // known.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat mediaFormat = encoder.getOutputFormat();
                //加入混合器,开始混合
                trackIndex = muxer.addTrack(mediaFormat);
                muxer.start();
                // Recording time is counted from the moment the muxer starts, not from
                // startRecording.
                startTimer(recordSeconds);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTimeout() {
        stopped.set(true);

        try {
            encoder.stop();
            encoder.release();
            encoder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // MediaMuxer.stop throws when the muxer was never started or received no samples. That
            // is logged, the muxer is still released so the next recording makes a new one, and
            // the completion report below still runs.
            muxer.stop();
            muxer.release();
            muxer = null;
        } catch (RuntimeException e) {
            LogTool.d(TAG, "RuntimeException: mediaMuxer stop() is called immediately!");
            muxer.release();
            muxer = null;
        }

        try {
            stopTimer();
            if (outputFile.exists()) {
                callback.onRecordComplete(outputFile.getAbsolutePath());
            }
        } catch (Throwable e) {
            LogTool.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        stopTimer();
        // Called from OnlineAliveDetector.release when the attached activity is destroyed.
        callback = null;
    }

    @Override
    public void deleteFileOnSuccess() {
        try {
            // Runs after the recorded file has been uploaded, removing the local copy.
            if (outputFile != null && outputFile.exists()) {
                boolean result = outputFile.delete();
                LogTool.d(TAG, "deleteFileOnSuccess() -> delete: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
