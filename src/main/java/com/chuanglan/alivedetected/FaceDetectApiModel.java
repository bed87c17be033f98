/*
 * Sends camera preview frames, one at a time, to the face quality endpoint and turns the reply
 * into a prompt for the user. detectPicture checks the shared RecordingFlags first: while
 * recording it only forwards frames, and while a check is pending or after one has passed it drops
 * them. The background command converts the NV21 frame to JPEG, rotates it and posts it through
 * postImageForVerify, which records the outcome in a KVPair. complete then maps that status to a
 * tip through parseFaceResponse and publishes it through CallbackManager. A frame that passes
 * every check sets picDetectSuccess, which ends further frame checks.
 */
package com.chuanglan.alivedetected;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.sdk.async.AsyncPool;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.KVPair;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.utils.DataProcessUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片活体人脸请求
 */
public class FaceDetectApiModel {

    private static final String TAG = "FaceDetectApiModel<TAG->";

    /**
     * Created lazily; volatile works with the double-checked lock in getInstance so that no thread
     * sees a partly built object.
     */
    private static volatile FaceDetectApiModel instance = null;

    public static FaceDetectApiModel getInstance() {
        if (instance == null) {
            synchronized (FaceDetectApiModel.class) {
                if (instance == null) {
                    instance = new FaceDetectApiModel();
                }
            }
        }
        return instance;
    }

    private FaceDetectApiModel() {
    }

 /**
 * 上传活体图片并请求人脸质量检测结果
 *
 * @param frameBitmap 待检测的活体图片
 * @param pair 结果存储容器，存储 HTTP 状态码与响应体
 */
private void postImageForVerify(Bitmap frameBitmap, KVPair<Integer, String> pair) {
    // 生成请求ID并提取用于加密的密钥和IV
    final String requestId = RequestIdGenerator.randomHexId();
    // The random hex id also supplies the AES material: its first 16 characters become the key and
    // the rest the IV. The same id is passed to HeaderBuilder.buildHeaders. An id shorter than 16
    // characters throws here, and detectPicture's catch turns that into status 600.
    String apiKey = requestId.substring(0, 16);
    String apiIv = requestId.substring(16);
     
    // 图像处理 -> 压缩 -> 加密 -> Base64编码
    byte[] jpegBytes = CameraHelper.bitmapToJpegBytes(frameBitmap);
    // The steps are ordered: JPEG bytes are gzipped before encryption and Base64-encoded last, so
    // reading them back means Base64 decoding, AES decrypting, then gunzipping.
    byte[] gzBytes = DataProcessUtils.compressForGzip(jpegBytes);
    byte[] encryptedBytes = DataProcessUtils.aesEncrypt(gzBytes, apiKey, apiIv);
    String imageBase64 = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
     
    // 构建人脸验证所需的图片参数
    Map<String, Object> picInfo = new HashMap<String, Object>();
    // One frame goes into a one-entry images list. parseFaceResponse later reads the quality,
    // location and angle blocks of the first face in the reply.
    picInfo.put("image", imageBase64);
    picInfo.put("image_type", "BASE64");
    picInfo.put("face_field", "quality");
     
    List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
    images.add(picInfo);
     
    // 组装请求体参数
    Map<String, Object> params = buildVerifyRequestParams(images);
     
    // 构建请求头
    Map<String, Object> headers = HeaderBuilder.buildHeaders(requestId);
     
    // Connect and read each time out after 10 000 ms.
    NetClient netClient = new NetClient(NetConfig.getServerUrl() + "/identity_auth/faceAlive/v3/imageVerify");
    NetConfig netConfig = new NetConfig();
    netConfig.setConnectTimeout(10 * 1000);
    netConfig.setReadTimeout(10 * 1000);
     
    // 发起POST请求，注册回调监听器
    netClient.post(params, headers, netConfig, new NetListener() {
        @Override
        public void onSuccess(String json) {
            LogTool.d(TAG, "json:" + json);
            // On success the status is set to 200 so that complete routes the body to
            // parseFaceResponse.
            pair.setValue(200, json);
        }

        @Override
        public void onFailure(int code, String call) {
            LogTool.e(TAG, "onFailure():call=" + call);
            // The transport code and message are stored, and complete shows the network-failed tip
            // for them. The error is also reported here, so a failed upload produces both an error
            // callback and a tip.
            pair.setValue(code, call);
            
            int errorCode = ErrorCode.NETWORK_EXCEPTION.getCode();
            String errorMsg = ErrorCode.NETWORK_EXCEPTION.getMessage();
            CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
        }
    });
}

/**
 * 构建人脸验证请求参数
 * @param images 待验证的图片列表
 * @return 请求参数Map
 */
private Map<String, Object> buildVerifyRequestParams(List<Map<String, Object>> images) {
    Map<String, Object> params = new HashMap<String, Object>();
    // auth_token falls back to an empty string when no configuration has been set, so the request
    // is still sent. platform_type is fixed at 2, as in the actions request.
    params.put("app_key", AliveDetectorApplication.getAppId());
    SdkConfiguration configuration = UserConfigManager.getInstance().getConfiguration();
    params.put("auth_token", configuration != null ? configuration.getAuthToken() : "");
    params.put("platform_type", 2);
    params.put("images", images);
    return params;
}
 

    /**
     * 解析人脸质量检测结果，返回提示文案
     *
     * @param json 服务端返回的结果
     * @param listener 人脸状态监听器
     * @return 提示文案
     */
    private String parseFaceResponse(String json, FaceFrameListener listener) {
        String tip;
        Context context = AliveDetectorApplication.getContext();
        // tipStart is the generic prompt returned when the face is missing, too small or turned
        // too far. Each of those paths also reports notifyFaceState(false).
        String tipStart = context.getString(R.string.sdk_alive_detect_tip_start);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // code is read leniently but message with getString, so a reply without message throws
            // and ends in the parse-error branch.
            String code = jsonObject.optString("code");
            String message = jsonObject.getString("message");
            
            if (!ResponseValidator.isSuccessCode(code)) {
                // Code 222202 is handled apart from other failures: it raises no error, reports no
                // usable face and returns tipStart. Every other failure code goes to notifyError,
                // and its message is shown as the tip.
                if ("222202".equals(code)) {
                    CallbackManager.notifyFaceState(false);
                    return tipStart;
                }
                CallbackManager.notifyError(code, message);
                return message;
            }
            
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("face_list");
            // Only the first entry of face_list is examined. An empty list throws JSONException
            // and produces the parse-fail tip.
            JSONObject face = jsonArray.getJSONObject(0);
            
            JSONObject quality = face.getJSONObject("quality");
            double completeness = quality.getDouble("completeness");
            double illumination = quality.getDouble("illumination");
            double blur = quality.getDouble("blur");
            
            JSONObject occlusion = quality.getJSONObject("occlusion");
            // Occlusion scores use optDouble, so a missing part yields NaN. Every comparison with
            // NaN is false, so a missing score never triggers the occlusion tip.
            double leftEye = occlusion.optDouble("left_eye");
            double rightEye = occlusion.optDouble("right_eye");
            double nose = occlusion.optDouble("nose");
            double mouth = occlusion.optDouble("mouth");
            double leftCheek = occlusion.optDouble("left_cheek");
            double rightCheek = occlusion.optDouble("right_cheek");
            double chinContour = occlusion.optDouble("chin_contour");
            
            JSONObject locObj = face.getJSONObject("location");
            double faceWidth = locObj.getDouble("width");
            double faceHeight = locObj.getDouble("height");
            
            // 偏转角yaw、pitch、roll不能超过20度
            JSONObject angleObj = face.getJSONObject("angle");
            double yaw = angleObj.getDouble("yaw");
            double pitch = angleObj.getDouble("pitch");
            double roll = angleObj.getDouble("roll");
            
            Camera.Size size = Camera1Manager.getInstance().getPreviewSize();
            
            // 完整度判断始终在第一位
            if (completeness == 0) {
                // 检测图像区域所占范围，进而提示用户靠近或远离
                if (faceWidth < size.width / 5.0F || faceHeight < size.height / 5.0F) {
                    CallbackManager.notifyFaceState(false);
                    return tipStart;
                } else {
                    tip = context.getString(R.string.sdk_alive_detect_tip_face);
                }
            } else {
                // 人脸完整，通知人脸状态
                CallbackManager.notifyFaceState(true);
                
                // The checks run in a fixed priority and the first match wins: distance, pose,
                // light, blur, occlusion. Distance fails only when the face is under half the
                // preview in both dimensions. With 640x480, a 300x250 face passes because 250 ≥
                // 240.
                if (!(faceWidth >= size.width / 2.0F || faceHeight >= size.height / 2.0F)) {
                    tip = context.getString(R.string.sdk_alive_detect_tip_distance);
                } else if (Math.abs(yaw) > 20 || Math.abs(pitch) > 20 || Math.abs(roll) > 20) {
                    CallbackManager.notifyFaceState(false);
                    return tipStart;
                } else if (illumination <= 40) {
                    tip = context.getString(R.string.sdk_alive_detect_tip_illumination);
                } else if (blur >= 0.7) {
                    tip = context.getString(R.string.sdk_alive_detect_tip_blur);
                } else if (leftEye > 0.6 || rightEye > 0.6 || nose > 0.7 || mouth > 0.7 || leftCheek > 0.5 || rightCheek > 0.5 || chinContour > 0.5) {
                    tip = context.getString(R.string.sdk_alive_detect_tip_occlusion);
                } else {
                    tip = context.getString(R.string.sdk_alive_detect_tip_ok);
                    // 全部校验通过
                    RecordingFlags.picDetectSuccess.set(true);
                    // With picDetectSuccess set, detectPicture ignores later frames and the
                    // timeout tick in TimeoutDetectApiModel no longer fires.
                    CallbackManager.notifyFaceReady();
                    if (listener != null) {
                        listener.onFaceReady();
                    }
                }
            }
        } catch (JSONException e) {
            // Any missing required field or wrong type lands here. The user still gets a tip, and
            // a parse error is reported through notifyError.
            LogTool.e(TAG, "Exception: " + e.toString());
            tip = context.getString(R.string.sdk_alive_detect_tip_parse_fail);
            int errorCode = ErrorCode.RESPONSE_DATA_PARSE_ERROR.getCode();
            String errorMsg = ErrorCode.RESPONSE_DATA_PARSE_ERROR.getMessage();
            CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
        }
        return tip;
    }

    /**
     * 图片检测
     * 负责协调整个活体检测流程，包括条件检查、图像处理、网络请求和结果处理
     *
     * @param data 相机预览数据，格式为NV21
     * @param listener 人脸状态监听器，用于回调人脸检测结果
     */
    public void detectPicture(byte[] data, FaceFrameListener listener) {
        LogTool.v(TAG, "alivePicDetectSuccess: " + RecordingFlags.picDetectSuccess.get() + ",alivePicDetecting: " + RecordingFlags.picDetecting.get() + ",aliveVideoRecording: " + RecordingFlags.recording.get());
        
        // 如果正在录制视频，则仅通知帧数据，不进行人脸检测
        if (RecordingFlags.recording.get()) {
            if (listener != null) {
                listener.onFrame(data);
            }
            return;
        }

        // 如果之前的检测已成功或正在检测中，则不继续
        if (RecordingFlags.picDetectSuccess.get() || RecordingFlags.picDetecting.get()) {
            return;
        }
        // The flag is set before the command is scheduled and cleared in complete, so only the
        // next frame after a finished request can start a new check.
        RecordingFlags.picDetecting.set(true);
        // 使用命令模式异步执行人脸检测
        AsyncPool.newThreadCommand(new AsyncPool.AsyncCommand("onlineImageAliveDetectRequest") {

            @Override
            public void command(KVPair<Integer, String> pair) {
                // The command reports its outcome through pair, not a return value: 200 with the
                // body, 600 for local failures, or the transport code.
                try {
                    // 获取相机预览尺寸
                    Camera.Size previewSize = Camera1Manager.getInstance().getPreviewSize();
                    
                    // 创建YuvImage对象
                    YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
                    // 转换为Bitmap
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // 创建矩形区域用于图像压缩
                    Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
                    // 将YUV数据压缩为JPEG并写入输出流
                    image.compressToJpeg(rect, 80, outputStream);
                    
                    // 从输出流的字节数组创建Bitmap对象
                    Bitmap bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
                    // 关闭输出流以释放资源
                    outputStream.close();
                    
                    // 旋转bitmap 270度
                    Matrix matrix = new Matrix();
                    // A 270-degree rotation swaps the dimensions, so a 640x480 frame is uploaded
                    // as 480x640. The true filter flag smooths the resampled pixels.
                    matrix.postRotate(270);

                    // 创建旋转后的新bitmap
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    
                    postImageForVerify(bitmap, pair);
                } catch (Exception e) {
                    // 600 is a local status, separate from HTTP codes, for any exception during
                    // conversion, key slicing, encryption or posting. complete maps it to the
                    // preview-failed tip.
                    pair.setValue(600, e.getMessage());
                }
            }

            @Override
            public void complete(long times, KVPair<Integer, String> pair) {
                // The flag is cleared before parsing, so the next frame can start a new check
                // whatever the outcome.
                RecordingFlags.picDetecting.set(false);
                String tip;
                
                // 根据返回的状态码处理不同结果
                if (pair.key == 200) { 
                    tip = parseFaceResponse(pair.value, listener);
                } else if (pair.key == 600) {
                    tip = AliveDetectorApplication.getContext().getString(R.string.sdk_alive_detect_preview_fail);
                } else {
                    tip = AliveDetectorApplication.getContext().getString(R.string.sdk_alive_detect_network_failed);
                }
                // 记录处理耗时
                LogTool.d(TAG, "用时：" + times + "毫秒");
                // 回调状态提示
                CallbackManager.notifyStateTip(tip);
            }
        });
    }

}
