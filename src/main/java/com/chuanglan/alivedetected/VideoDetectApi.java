/*
 * Runs the video liveness check. uploadVideo reads a recorded video on a pool thread, gzips it,
 * AES-encrypts it with a per-call random key and Base64-encodes it. uploadVideoBase64 then posts
 * it, with app key, token and session id, to the verification endpoint. On a success code,
 * parseResponse hands the returned data string to the registered IAliveDetectedListener; otherwise
 * handleErrorCode maps the code to a localized message. Progress and failures go out through
 * CallbackManager's static notify methods, and the class keeps no state besides its lazily created
 * singleton.
 */
package com.chuanglan.alivedetected;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.sdk.async.AsyncPool;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.KVPair;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.tools.SpTool;
import com.chuanglan.sdk.utils.DataProcessUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetectApi {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile VideoDetectApi instance = null;

    public static VideoDetectApi getInstance() {
        if (instance == null) {
            synchronized (VideoDetectApi.class) {
                if (instance == null) {
                    instance = new VideoDetectApi();
                }
            }
        }
        return instance;
    }

    private VideoDetectApi() {
    }

    /**
     * Called only from the network success path. The "检测完成" tip is sent before parsing, so it
     * appears even when the body cannot be parsed.
     */
    private void parseResponse(String json) {
        CallbackManager.notifyStateTip("检测完成");
        try {
            JSONObject obj = new JSONObject(json);
            String code = obj.optString("code");
            String message = obj.optString("message");

            // optString returns an empty string for missing fields, so code and data are never
            // null here; a missing data field hands "" to onPassed.
            if (ResponseValidator.isSuccessCode(code)) {
                String data = obj.optString("data");
                IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
                // With no listener registered, a successful result is dropped silently.
                if (listener != null) {
                    listener.onPassed(data);
                }
            } else {
                handleErrorCode(code);
            }
        } catch (Exception e) {
            // Any JSON error, and any exception thrown by the listener inside onPassed, is
            // reported as RESPONSE_DATA_PARSE_ERROR.
            LogTool.e("VideoDetectApiModel<TAG->", "Exception: " + e.toString());
            ErrorCode error = ErrorCode.RESPONSE_DATA_PARSE_ERROR;
            showError(String.valueOf(error.getCode()), error.getMessage());
        }
    }

    private void handleErrorCode(String code) {
        Context ctx = AliveDetectorApplication.getContext();
        String errorMsg;
        // Five server codes get specific localized messages. Every other non-success code,
        // including an empty one, falls back to the network-error text while keeping the original
        // code.
        switch (code) {
            case "216908":
                errorMsg = ctx.getString(R.string.sdk_alive_detect_face_blur);
                break;
            case "216507":
                errorMsg = ctx.getString(R.string.sdk_alive_detect_multiple_faces);
                break;
            case "216501":
                errorMsg = ctx.getString(R.string.sdk_alive_detect_not_face);
                break;
            case "216434":
                errorMsg = ctx.getString(R.string.sdk_alive_detect_not_match);
                break;
            case "000318":
                errorMsg = ctx.getString(R.string.sdk_alive_detect_no_money);
                break;
            default:
                errorMsg = ctx.getString(R.string.sdk_alive_detect_network_error);
                break;
        }
        showError(code, errorMsg);
    }

    private void showError(String code, String message) {
        CallbackManager.notifyError(code, message);
    }

    public void uploadVideo(String videoPath, EncodeCallback callback) {
        // A null or empty path is rejected synchronously, before any thread starts.
        if (TextUtils.isEmpty(videoPath)) {
            ErrorCode error = ErrorCode.VIDEO_PARSE_ERROR;
            CallbackManager.notifyError(String.valueOf(error.getCode()), error.getMessage());
            return;
        }
        AsyncPool.newThreadCommand(new AsyncPool.AsyncCommand("onlineVideoAliveDetectToBase64") {
            @Override
            public void command(KVPair<Integer, String> kvPair) {
                // A fresh random id per upload: its first 16 characters are the AES key and the
                // rest the IV. The whole id is also sent as "randoms" and later passed to
                // HeaderBuilder.buildHeaders.
                String randomKey = RequestIdGenerator.randomHexId();
                String key = randomKey.substring(0, 16);
                String iv = randomKey.substring(16);
                try {
                    byte[] target = CameraHelper.readFileBytes(videoPath);
                    // Compression runs before encryption, since encrypted bytes would no longer
                    // compress.
                    byte[] compressed = DataProcessUtils.compressForGzip(target);
                    byte[] encrypted = DataProcessUtils.aesEncrypt(compressed, key, iv);

                    String base64Str = Base64.encodeToString(encrypted, Base64.DEFAULT);
                    Map<String, Object> map = new HashMap<>();
                    map.put("base64", base64Str);
                    map.put("randoms", randomKey);

                    JSONObject json = new JSONObject(map);
                    // The HTTP status constants serve only as in-process result tags: 200 carries
                    // the JSON payload and 500 the exception text.
                    kvPair.setValue(HttpURLConnection.HTTP_OK, json.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    kvPair.setValue(HttpURLConnection.HTTP_INTERNAL_ERROR, e.toString());
                }
                // onEncodeDone runs whether encoding succeeded or failed.
                if (callback != null) callback.onEncodeDone();
            }

            @Override
            public void complete(long execTime, KVPair<Integer, String> kvPair) {
                // Only an OK tag proceeds to the upload as type BASE64. Otherwise the tag becomes
                // the error code and the value the message.
                if (kvPair.key == HttpURLConnection.HTTP_OK) {
                    uploadVideoBase64("BASE64", kvPair.value);
                } else {
                    CallbackManager.notifyError(String.valueOf(kvPair.key), kvPair.value);
                }
            }
        });
    }

    public void uploadVideoBase64(String videoType, String json) {
        // The start notifications fire before the JSON is parsed or the request is sent.
        CallbackManager.notifyStateTip("检测中...");
        CallbackManager.notifyStartDetect();
        String base64Str = "", randomKey = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            base64Str = jsonObj.optString("base64");
            randomKey = jsonObj.optString("randoms");
        } catch (JSONException e) {
            // A malformed payload is only logged; the request still goes out with empty video and
            // randoms.
            e.printStackTrace();
        }

        SdkConfiguration config = UserConfigManager.getInstance().getConfiguration();
        // Without a configuration, the token is sent empty.
        String userToken = (config != null) ? config.getAuthToken() : "";
        // The session id is read from shared preferences and is empty when never stored.
        String sessionId = SpTool.getString(AliveDetectorApplication.getContext(), "alive_detected_session_id", "");

        // Sized for the six body fields put below.
        Map<String, Object> map = HeaderBuilder.newSizedMap(6);
        map.put("app_key", AliveDetectorApplication.getAppId());
        map.put("auth_token", userToken);
        map.put("platform_type", 2);
        map.put("video_type", videoType);
        map.put("session_id", sessionId);
        map.put("video", base64Str);

        NetConfig netConfig = new NetConfig();
        netConfig.setAsynchronousRequest(true);
        // 30-second connect and read timeouts for the large video body.
        netConfig.setConnectTimeout(30000);
        netConfig.setReadTimeout(30000);

        NetClient client = new NetClient(NetConfig.getServerUrl() + "/identity_auth/faceAlive/v3/videoVerify");

        // The random id is handed to the header builder together with the body.
        client.post(map, HeaderBuilder.buildHeaders(randomKey), netConfig, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.v("VideoDetectApiModel<TAG->", "uploadVideoBase64() -> json: " + json);
                // Both callbacks end the detecting state before any result or error is reported.
                CallbackManager.notifyDetectComplete();
                parseResponse(json);
            }

            @Override
            public void onFailure(int code, String json) {
                LogTool.e("VideoDetectApiModel<TAG->", "onFailure():call=" + json);
                CallbackManager.notifyDetectComplete();
                // The HTTP code and body are only logged; every failure surfaces as
                // NETWORK_EXCEPTION.
                ErrorCode error = ErrorCode.NETWORK_EXCEPTION;
                showError(String.valueOf(error.getCode()), error.getMessage());
            }
        });
    }
}
