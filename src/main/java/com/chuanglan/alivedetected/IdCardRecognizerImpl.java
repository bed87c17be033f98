/*
 * Sends ID-card images, one side or both, for server OCR and hands the reply to the listener held
 * by UserConfigManager. Each image is gzip-compressed, AES-encrypted with the two halves of a
 * fresh 32-character requestId, Base64-encoded and posted asynchronously, with HeaderBuilder
 * headers carrying the encrypted requestId. On a successful reply the front-side name and ID
 * number are RSA-decrypted and written back into the JSON before notifySuccess; any parse or
 * decrypt error becomes notifyFailed with code 999999. The listener is stored before the precheck
 * runs, so precheck failures reach it as well.
 */
package com.chuanglan.alivedetected;

import android.util.Base64;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.utils.DataProcessUtils;
import com.chuanglan.sdk.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 证件ocr识别
 */
public class IdCardRecognizerImpl implements IdCardRecognizer {

    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully built instance.
     */
    private static volatile IdCardRecognizerImpl instance = null;

    public static IdCardRecognizerImpl getInstance() {
        if (instance == null) {
            synchronized (IdCardRecognizerImpl.class) {
                if (instance == null) {
                    instance = new IdCardRecognizerImpl();
                }
            }
        }
        return instance;
    }

    private IdCardRecognizerImpl() { }

    /**
     * ocr识别接口(单证识别)
     *
     * @param authToken     调用服务端接口获取的authToken
     * @param imageByte     图片数据
     * @param side          证件所在面，front|back
     */
    private void postOcrImage(final String authToken, final byte[] imageByte, final String side) {
        // randomHexId yields 32 hex characters; substring(0, 16) and substring(16) split them into
        // two 16-character strings, which serve as the AES parameters for this one request.
        final String requestId = RequestIdGenerator.randomHexId(); // 随机生成的数据加密字符串

        // 加密
        byte[] secret = DataProcessUtils.aesEncrypt(DataProcessUtils.compressForGzip(imageByte),
                requestId.substring(0, 16),
                requestId.substring(16));

        // Base64.DEFAULT wraps the output with line breaks every 76 characters, and those breaks
        // travel inside the JSON value.
        final String dataStream = Base64.encodeToString(secret, Base64.DEFAULT);

        // Six entries go in, so newSizedMap(6) asks for capacity 9 (6 / 0.75 + 1) and the map
        // never needs to grow.
        Map<String, Object> callMap = HeaderBuilder.newSizedMap(6);
        callMap.put("platform_type", 2);
        callMap.put("app_key", AliveDetectorApplication.getAppId());
        callMap.put("auth_token", authToken);
        callMap.put("image_type", "BASE64");
        callMap.put("image", dataStream);
        callMap.put("side", side);

        NetConfig netConfig = new NetConfig();
        netConfig.setAsynchronousRequest(true);
        // 30_000 ms gives 30 seconds each for connecting and for reading.
        netConfig.setConnectTimeout(30_000);
        netConfig.setReadTimeout(30_000);

        NetClient netClient = new NetClient(NetConfig.getServerUrl() + "/identity_auth/ocr/new/idCard/v3");
        netClient.post(callMap, HeaderBuilder.buildHeaders(requestId), netConfig, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.d("IdCardDetectedApiModel<TAG->", "json:" + json);
                // side is passed through so that only a "front" reply has its fields decrypted.
                handleOcrResult(json, side);
            }

            @Override
            public void onFailure(int code, String call) {
                LogTool.e("IdCardDetectedApiModel<TAG->", "onFailure():call=" + call);

                // Every transport failure is reported as NETWORK_EXCEPTION; the status and message
                // from NetClient are only logged.
                ErrorCode errorCode = ErrorCode.NETWORK_EXCEPTION;
                UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            }
        });
    }

    /**
     * Rewrites a reply and notifies the listener exactly once: notifySuccess with the rebuilt
     * JSON, or notifyFailed(999999, exception text) if anything throws. A reply whose code
     * ResponseValidator rejects still goes to notifySuccess, unchanged apart from being
     * re-serialized.
     */
    private void handleOcrResult(String json, String side) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String code = jsonObject.optString("code");
            boolean accessSuccess = ResponseValidator.isSuccessCode(code);
            if (accessSuccess) {
                // getString coerces the value to a string, so data may arrive either as a nested
                // object or as a JSON-encoded string; if "data" is absent it throws, which leads
                // to the 999999 branch.
                String dataStr = jsonObject.getString("data");
                JSONObject dataJsonObject = new JSONObject(dataStr);

                String msg = dataJsonObject.optString("msg");
                // Decryption runs only when msg is empty or exactly "不完整"; any other msg leaves
                // data as received. For example, side "back" with an empty msg is still not
                // decrypted, because the next check requires "front".
                if (    StringUtils.isEmpty(msg) // 有msg字段,识别不管是成功或者是失败,都不解密
                        || "不完整".equals(msg) // 当msg = "不完整" 的时候解密
                ) {
                    if ("front".equals(side)) {
                        String name = dataJsonObject.optString("name");
                        String idCardNo = dataJsonObject.optString("id_card_no");

                        // If RsaUtils.decrypt throws, no success callback is sent and the listener
                        // gets code 999999 instead.
                        String decryptName = RsaUtils.decrypt(name);
                        String decryptIDCardNo = RsaUtils.decrypt(idCardNo);
                        dataJsonObject.put("name", decryptName);
                        dataJsonObject.put("id_card_no", decryptIDCardNo);

                        // The object replaces the original value, so "data" comes back as a nested
                        // object.
                        jsonObject.put("data", dataJsonObject);
                    }
                }
            }

            // Reached after decryption and also when the code check failed, so every reply that
            // parses is re-serialized.
            json = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            json = ex.toString();
            UserConfigManager.getInstance().notifyFailed(999999, json);
            return;
        }

        UserConfigManager.getInstance().notifySuccess(json);
    }

    /**
     * ocr识别接口(聚合版本)
     * @param authToken     调用接口获取的authToken
     * @param front         正面图片
     * @param back          反面图片
     */
    private void postDoubleSideImages(final String authToken, final byte[] front, final byte[] back) {
        // One requestId and the same two halves encrypt both images, and a single Data-Key header
        // is sent for the pair.
        final String requestId = RequestIdGenerator.randomHexId(); // 随机生成的数据加密字符串

        // 加密
        byte[] frontSecret = DataProcessUtils.aesEncrypt(
                DataProcessUtils.compressForGzip(front),
                requestId.substring(0, 16),
                requestId.substring(16));
        byte[] backSecret = DataProcessUtils.aesEncrypt(DataProcessUtils.compressForGzip(back),
                requestId.substring(0, 16),
                requestId.substring(16));


        final String base64FrontSecret = Base64.encodeToString(frontSecret, Base64.DEFAULT);
        final String base64BackSecret = Base64.encodeToString(backSecret, Base64.DEFAULT);

        // Six entries, so capacity 9, as in the single-side request.
        Map<String, Object> callMap = HeaderBuilder.newSizedMap(6);
        callMap.put("platform_type", 2);
        callMap.put("app_key", AliveDetectorApplication.getAppId());
        callMap.put("auth_token", authToken);
        callMap.put("image_type", "BASE64");
        callMap.put("front_image", base64FrontSecret);
        callMap.put("back_image", base64BackSecret);

        NetConfig netConfig = new NetConfig();
        netConfig.setAsynchronousRequest(true);
        netConfig.setConnectTimeout(30_000);
        netConfig.setReadTimeout(30_000);

        NetClient netClient = new NetClient(NetConfig.getServerUrl() + "/identity_auth/ocr/new/idCard/doubleSide/v3");
        netClient.post(callMap, HeaderBuilder.buildHeaders(requestId), netConfig, new NetListener() {
            @Override
            public void onSuccess(String json) {
                handleDoubleSideResult(json);
            }

            @Override
            public void onFailure(int code, String call) {
                LogTool.e("IdCardDetectedApiModel<TAG->", "onFailure():call=" + call);

                // Unlike the single-side path, this one reports every failure as REQUEST_TIMEOUT,
                // whatever the cause.
                ErrorCode errorCode = ErrorCode.REQUEST_TIMEOUT;
                UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            }
        });
    }


    /**
     * Follows the same rewrite rules as handleOcrResult, but the fields sit under data.front and
     * the flag is read from "message" rather than "msg"; the back side is never changed.
     */
    private void handleDoubleSideResult(String json) {
        LogTool.d("IdCardDetectedApiModel<TAG->", "json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            String code = jsonObject.optString("code");
            boolean accessSuccess = ResponseValidator.isSuccessCode(code);
            // The has("data") guard means a success code without data is passed through rather
            // than failing in getString.
            if (accessSuccess && jsonObject.has("data")) {
                String dataStr = jsonObject.getString("data");
                JSONObject dataJsonObject = new JSONObject(dataStr);

                String frontStr = dataJsonObject.optString("front");
                // optString returns "" when front is missing, and parsing "" throws, so the
                // listener then gets 999999.
                JSONObject frontJsonObject = new JSONObject(frontStr);

                String msg = frontJsonObject.optString("message");
                if ( StringUtils.isEmpty(msg) || "不完整".equals(msg) ) {
                    String name = frontJsonObject.optString("name");
                    String idCardNo = frontJsonObject.optString("id_card_no");

                    String decryptName = RsaUtils.decrypt(name);
                    String decryptIDCardNo = RsaUtils.decrypt(idCardNo);

                    frontJsonObject.put("name", decryptName);
                    frontJsonObject.put("id_card_no", decryptIDCardNo);
                }

                // front is written back even when it was not decrypted, which turns a string value
                // into a nested object.
                dataJsonObject.put("front", frontJsonObject);
                jsonObject.put("data", dataJsonObject);
            }

            json = jsonObject.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            json = ex.toString();
            UserConfigManager.getInstance().notifyFailed(999999, json);
            return;
        }

        UserConfigManager.getInstance().notifySuccess(json);
    }

    /**
     * @see IdCardRecognizer
     */
    @Override
    public void recognizeIdCard(final String authToken, final String side, byte[] file, IDetectedListener l) {
        // Set before the precheck so that a failed precheck reports to this listener too.
        UserConfigManager.getInstance().setDetectedListener(l);

        // Type 2 selects EnvironmentChecker, which also requires camera permission; when it
        // returns false nothing is posted.
        if (PrecheckRunner.runPrecheck(2)) {
           postOcrImage(authToken, file, side);
        }
    }

    /**
     * @see IdCardRecognizer
     */
    @Override
    public void recognizeIdCardDoubleSide(String authToken, byte[] frontFile, byte[] backFile, IDetectedListener l) {
        UserConfigManager.getInstance().setDetectedListener(l);
        if (PrecheckRunner.runPrecheck(2)) {
            // frontFile is sent as front_image and backFile as back_image.
            postDoubleSideImages(authToken, frontFile, backFile);
        }
    }

}
