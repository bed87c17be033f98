/*
 * Fetches a random list of liveness actions and publishes it. requestRandomActions takes the
 * security level, token and requested count from UserConfigManager.buildParams and posts them
 * asynchronously. On success it saves the returned session id in shared preferences and hands the
 * action codes to parseActions, which maps them to prompts, stores the count and notifies
 * CallbackManager. Server errors, parse errors and transport failures all clear
 * RecordingFlags.picDetectSuccess and report an error.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.OnlineAliveBean;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetConfig;
import com.chuanglan.sdk.net.NetListener;
import com.chuanglan.sdk.tools.LogTool;
import com.chuanglan.sdk.tools.SpTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandomActionApiModel {

    private static final String TAG = "RandomActionApiModel<TAG->";

    private static volatile RandomActionApiModel instance = null;
    /**
     * The number of actions in the last reply that had an actions array. This field, not the
     * requested count, is passed to ActionsCallback; it starts at 0.
     */
    private int actionCount;

    private RandomActionApiModel() {
    }

    public static RandomActionApiModel getInstance() {
        if (instance == null) {
            synchronized (RandomActionApiModel.class) {
                if (instance == null) {
                    instance = new RandomActionApiModel();
                }
            }
        }
        return instance;
    }

    // 统一的网络错误回调处理
    private void reportNetworkError() {
        int errorCode = ErrorCode.NETWORK_EXCEPTION.getCode();
        String errorMsg = ErrorCode.NETWORK_EXCEPTION.getMessage();
        CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
    }

    // 随机生成动作数：nextInt(3) 取值0-2，故要加1
    private int randomActionCount() {
        return (new Random().nextInt(3) % 3) + 1;
    }

    // 解析动作列表并映射到提示文案
    private void parseActions(JSONArray actionArray) {
        // With no actions array, actionCount and the listeners are left untouched, so the callback
        // reports the previous count.
        if (actionArray == null) {
            return;
        }
        List<OnlineAliveBean> list = new ArrayList<>();
        int size = actionArray.length();
        for (int i = 0; i < size; i++) {
            String code = actionArray.optString(i);
            OnlineAliveBean bean = new OnlineAliveBean();
            bean.setCode(code);
            // Codes 0, 4, 5, 6 and 7 get a prompt. Any other code still becomes a bean with no
            // message, so the list always has as many entries as the array.
            switch (code) {
                case "4":
                    bean.setMessage("请抬头");
                    break;
                case "5":
                    bean.setMessage("请低头");
                    break;
                case "6":
                    bean.setMessage("请张嘴");
                    break;
                case "7":
                    bean.setMessage("请摇头");
                    break;
                case "0":
                    bean.setMessage("请眨眼");
                    break;
            }
            list.add(bean);
        }
        actionCount = list.size();
        // 回调动作列表
        CallbackManager.notifyReceivedActions(list);
    }

    /*
     * 请求随机活体动作
     */
    public void requestRandomActions(final ActionsCallback actionsCallback) {
        
        DetectionState state = UserConfigManager.getInstance().buildParams();
        int securityLevel = state.getSecurityLevel();
        String authToken = state.getAuthToken();
        // This local variable holds only the requested count; the field of the same name is set
        // from the reply.
        int actionCount = state.getActionSize();
        
        // 动作数为4时改为随机动作数
        if (actionCount == 4) {
            // A configured size of 4 means a random count of 1 to 3 is requested; any other value
            // is sent unchanged, as a string.
            actionCount = randomActionCount();
        }

        Map<String, Object> params = HeaderBuilder.newSizedMap(3);
        params.put("app_key", AliveDetectorApplication.getAppId());
        params.put("auth_token", authToken);
        params.put("platform_type", 2);
        params.put("actions_count", String.valueOf(actionCount));
        params.put("security_level", securityLevel);
        
        Map<String, Object> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        
        NetConfig netConfig = new NetConfig();
        // The request is posted in asynchronous mode, so results arrive only through the listener
        // below.
        netConfig.setAsynchronousRequest(true); // 设置异步请求
        netConfig.setConnectTimeout(10 * 1000); // 连接超时时间
        netConfig.setReadTimeout(10 * 1000); // 响应读取超时时间
        
        NetClient netClient = new NetClient(NetConfig.getServerUrl() + "/identity_auth/faceAlive/v3/actions");
        netClient.post(params, headers, netConfig, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.v(TAG, "getRandomVerifyCode() -> json: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    
                    if (ResponseValidator.isSuccessCode(code)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String sessionId = data.optString("session_id");
                        // The session id is stored under alive_detected_session_id, replacing the
                        // previous one. An absent id is stored as the empty string that optString
                        // returns.
                        SpTool.putString(AliveDetectorApplication.getContext(), "alive_detected_session_id", sessionId);
                        JSONArray actions = data.optJSONArray("actions");
                        parseActions(actions);
                        // The current face state is re-sent once actions arrive, so listeners
                        // learn whether a picture check has already passed.
                        CallbackManager.notifyFaceState(RecordingFlags.picDetectSuccess.get());
                        if (actionsCallback != null) {
                            actionsCallback.onActions(RandomActionApiModel.this.actionCount);
                        }
                    } else {
                        // Clearing the flag lets FaceDetectApiModel resume checking frames, and
                        // lets a running timeout tick fire again.
                        RecordingFlags.picDetectSuccess.set(false);
                        CallbackManager.notifyError(code, message);
                    }
                } catch (Exception e) {
                    // The try also covers parseActions and the callbacks, so an exception thrown
                    // by a listener is reported as a parse error as well.
                    LogTool.e(TAG, "getRandomActions() -> Exception: " + e.toString());
                    RecordingFlags.picDetectSuccess.set(false);
                    int errorCode = ErrorCode.RESPONSE_DATA_PARSE_ERROR.getCode();
                    String errorMsg = ErrorCode.RESPONSE_DATA_PARSE_ERROR.getMessage();
                    CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
                }
            }

            @Override
            public void onFailure(int code, String call) {
                RecordingFlags.picDetectSuccess.set(false);
                LogTool.e(TAG, "onFailure():call=" + call);
                reportNetworkError();
            }
        });
    }

}
