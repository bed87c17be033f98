/*
 * Verifies a name and ID-card number against the server. Input is checked locally first: a blank
 * name or an invalid number is answered with a success callback whose JSON has verify false and a
 * reason, and no request is sent. Valid input is RSA-encrypted and posted together with the app's
 * package name, package signature and appId, and the server reply goes to notifySuccess unchanged.
 */
package com.chuanglan.alivedetected;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.utils.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件实名核验
 */
public class IdCardVerifierImpl implements IdCardVerifier {

    /**
     * Lazily created singleton guarded by double-checked locking; volatile makes the published
     * instance fully visible.
     */
    private static volatile IdCardVerifierImpl instance = null;

    public static IdCardVerifierImpl getInstance() {
        if (instance == null) {
            synchronized (IdCardVerifierImpl.class) {
                if (instance == null) {
                    instance = new IdCardVerifierImpl();
                }
            }
        }
        return instance;
    }

    private IdCardVerifierImpl() { }

    /**
     * 身份证实名认证
     *
     * @param authToken 授权令牌
     * @param name   姓名
     * @param idCard 身份证号码
     */
    private void verifyRemote(String authToken, String name, String idCard) {
        // The name is checked before the ID number, so a blank name with a bad number reports only
        // the name error.
        if (TextUtils.isEmpty(name)) {
            reportFailure("姓名不能为空！");
            return;
        }

        if (!IdCardValidator.isValidIdCard(idCard)) {
            reportFailure("请输入正确的身份证号码！");
            return;
        }

        // No precheck runs on this path, unlike the OCR calls, so context and appId are used
        // exactly as found.
        String appId = AliveDetectorApplication.getAppId();
        Context context = AliveDetectorApplication.getContext();

        String packageName = AppInfoUtils.getPackageName(context); // 包名
        String packageSign = AppInfoUtils.getPackageSign(context); // 签名

        String encryptedName = RsaUtils.encrypt(name);
        String encryptedIdCard = RsaUtils.encrypt(idCard);

        // Seven entries, so capacity 10 (7 / 0.75 + 1 = 10.33, truncated).
        Map<String, Object> callMap = HeaderBuilder.newSizedMap(7);
        callMap.put("platform_type", 2);
        callMap.put("package_name", packageName);
        callMap.put("package_sign", packageSign);
        callMap.put("app_key", appId);
        callMap.put("name", encryptedName);
        callMap.put("id_num", encryptedIdCard);
        callMap.put("auth_token", authToken);


        // Only Content-Type is sent: this body is neither gzip-compressed nor AES-encrypted, and
        // no Data-Key header is built.
        Map<String, Object> headerMap = new HashMap<>(1);                                           //生成http请求头
        headerMap.put("Content-Type", "application/json");

        NetConfig netConfig = new NetConfig();
        netConfig.setAsynchronousRequest(true);
        netConfig.setConnectTimeout(30_000);
        netConfig.setReadTimeout(30_000);

        NetClient netClient = new NetClient(NetConfig.getServerUrl() + "/identity_auth/idCardAuth/v3");
        netClient.post(callMap, headerMap, netConfig, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.d("IdCardVerifyApiModel<TAG->", "json:" + json);

                // The raw reply is passed on whatever its code, and no field is decrypted.
                UserConfigManager.getInstance().notifySuccess(json);
            }

            @Override
            public void onFailure(int code, String call) {
                LogTool.e("IdCardVerifyApiModel<TAG->", "onFailure():call=" + call);

                ErrorCode errorCode = ErrorCode.NETWORK_EXCEPTION;
                UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            }
        });
    }

    /**
     * Reports a local validation failure through notifySuccess with a false flag, so the caller
     * sees a completed call whose result is a rejection, e.g. {"verify":false,"reason":"姓名不能为空！"}.
     */
    private void reportFailure(String error) {
        Map<String, Object> responseMap = HeaderBuilder.newSizedMap(2);
        responseMap.put("verify", false);
        responseMap.put("reason", error);

        // 通知 - 成功,但认证不通过
        String result = toJson(responseMap);
        UserConfigManager.getInstance().notifySuccess(result, false);
    }

    /**
     * Copies each map entry into a JSONObject; an entry that put rejects is logged and skipped, so
     * the output may lack it.
     */
    private String toJson(Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            try {
                jsonObject.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    /**
     * The listener is stored first because the validation failures and the network callbacks all
     * report through UserConfigManager.
     */
    @Override
    public void verifyIdCard(String authToken, String name, String idCard, IDetectedListener l) {
        UserConfigManager.getInstance().setDetectedListener(l);

        verifyRemote(authToken, name, idCard);
    }
}
