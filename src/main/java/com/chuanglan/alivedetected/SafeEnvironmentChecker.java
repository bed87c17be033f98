/*
 * Runs the same three checks as EnvironmentChecker (context, then appId, then camera permission)
 * but reports failures through CallbackManager.notifyError, with the code converted to a string.
 * Any exception during the checks returns true, so detection goes ahead whenever a check cannot
 * complete.
 */
package com.chuanglan.alivedetected;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.sdk.utils.PermissionUtils;

/**
 * 检测前的环境检查，检查过程出现异常时放行
 */
public class SafeEnvironmentChecker implements DetectionPrecheck {

    @Override
    public boolean canDetect() {
        try {
            Context context = AliveDetectorApplication.getContext();
            String appId = AliveDetectorApplication.getAppId();

            if (context == null) {
                ErrorCode errorCode = ErrorCode.CONTEXT_IS_NULL;
                // String.valueOf turns the numeric error code into the string form that
                // notifyError takes.
                CallbackManager.notifyError(String.valueOf(errorCode.getCode()), errorCode.getMessage());
                return false;
            }

            if (TextUtils.isEmpty(appId)) {
                ErrorCode errorCode = ErrorCode.APP_ID_IS_NULL;
                CallbackManager.notifyError(String.valueOf(errorCode.getCode()), errorCode.getMessage());
                return false;
            }

            if (!PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)) {
                ErrorCode errorCode = ErrorCode.LACK_CAMERA_PERMISSION;
                CallbackManager.notifyError(String.valueOf(errorCode.getCode()), errorCode.getMessage());
                return false;
            }

            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
