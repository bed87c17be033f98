/*
 * Static camera helpers: setting the preview rotation, picking a preview size that is also a
 * supported picture size, building timestamped media file paths, and reading a file or a bitmap
 * into a byte array. None of them keeps state; each works only from its arguments, the clock and
 * the storage state.
 */
package com.chuanglan.alivedetected;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import com.chuanglan.sdk.tools.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);

        // The display rotation constant is mapped to degrees, and unknown values count as 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, front lens orientation 270 at rotation 0 gives (270+0)%360 = 270, then
            // (360-270)%360 = 90.
            result = (camInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // For example, back lens orientation 90 at rotation 90 gives (90-90+360)%360 = 0;
            // adding 360 keeps the sum non-negative.
            result = (camInfo.orientation - degrees + 360) % 360;
        }

        if (camera != null) {
            camera.setDisplayOrientation(result); // 预览方向
        }
    }

    public static Camera.Size chooseOptimalPreviewSize(List<Camera.Size> previewSizes,
                                                       List<Camera.Size> pictureSizes, int width, int height) {
        // For example, a request of 1280 by 720 targets a ratio near 1.78.
        double targetRatio = (double) width / height;

        // Falls back to picture sizes when the camera lists no preview sizes.
        if (previewSizes == null) previewSizes = pictureSizes;
        Camera.Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;

        // 查找比例一致的尺寸
        for (Camera.Size size : previewSizes) {
            double ratio = (double) size.width / size.height;
            // Only a size within 0.1 of the target ratio qualifies, so 640 by 480 (1.33) is
            // skipped for a 1.78 target.
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            // Among qualifying sizes, the one closest in height that is also a picture size wins;
            // Camera.Size equality compares width and height.
            if (Math.abs(size.height - height) < minHeightDiff && pictureSizes.contains(size)) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }

        // 必要时查找高度相近的尺寸
        if (optimalSize == null) {
            // The second pass drops the ratio test and keeps only height closeness, so null is
            // returned only when no preview size is also a picture size.
            minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : previewSizes) {
                if (Math.abs(size.height - height) < minHeightDiff && pictureSizes.contains(size)) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }

        return optimalSize;
    }

    /**
     * 在应用文件目录中创建媒体文件的File对象
     * @param context <br/>
     * @param type 媒体类型，CameraHelper.MEDIA_TYPE_IMAGE 或 CameraHelper.MEDIA_TYPE_VIDEO
     * @return 成功返回File对象，失败返回null
     */
    public static File createOutputFile(Context context, int type) {
        // 检查外部存储(SD卡)是否可用
        String state = Environment.getExternalStorageState();
        // Returns null unless external storage reports mounted, although the file itself goes
        // under the app's internal files dir.
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(context.getApplicationContext().getFilesDir(), "CameraSample");
        
        // 尝试创建目录
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            LogTool.d("CameraHelper<TAG->", "failed to create directory");
            return null;
        }

        // 生成文件名(防止重复)
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // Only a path is built and nothing is created on disk; names collide within the same
        // second.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp +  ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    public static byte[] readFileBytes(String filePath) throws IOException {
        // The whole file is buffered in memory, read 8 KB at a time.
        try (InputStream input = new FileInputStream(filePath)) {
            int length = 0;

            byte[] fileArray = new byte[8 * 1024];//设置8k缓冲区
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            // read returns -1 at end of stream, and each chunk writes only the bytes actually read.
            while ((length = input.read(fileArray)) != -1) {
                outStream.write(fileArray, 0, length);  //写入读取到的字节
            }
            outStream.close();  //关闭输出流
            return outStream.toByteArray();  //返回字节数组（转换格式）
        }
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;
        byte[] imageBytes = null;
        if (bitmap != null) {
            try {
                stream = new ByteArrayOutputStream();
                // A null bitmap yields null; otherwise the bitmap is compressed as JPEG at quality
                // 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);//以质量100压缩
                stream.flush();
                stream.close();
                imageBytes = stream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (stream != null){
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageBytes;
    }
}
