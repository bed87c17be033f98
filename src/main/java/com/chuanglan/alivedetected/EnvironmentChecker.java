/*
 * Checks, in order, that the SDK context is set, that an appId is available and that the camera
 * permission is granted. Only the first failing check is reported, to the listener held by
 * UserConfigManager, and false is returned; true means all three passed.
 */
package com.chuanglan.alivedetected;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.sdk.utils.PermissionUtils;

/**
 *  证件识别前的环境检测
 */
public class EnvironmentChecker implements DetectionPrecheck {

    @Override
    public boolean canDetect() {
        Context context = AliveDetectorApplication.getContext();
        // getAppId may write the in-memory appId to storage as a side effect.
        String appId = AliveDetectorApplication.getAppId();

        if (context == null) {
            ErrorCode errorCode = ErrorCode.CONTEXT_IS_NULL;
            UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            return false;
        }

        if (TextUtils.isEmpty(appId)) {
            ErrorCode errorCode = ErrorCode.APP_ID_IS_NULL;
            UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            return false;
        }

        // Camera permission is required here even for the ID-card calls that reach this checker
        // through runPrecheck(2).
        if (!PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)) {
            ErrorCode errorCode = ErrorCode.LACK_CAMERA_PERMISSION;
            UserConfigManager.getInstance().notifyFailed(errorCode.getCode(), errorCode.getMessage());
            return false;
        }
        return true;
    }

}
