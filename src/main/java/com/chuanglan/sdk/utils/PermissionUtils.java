/*
 * Reports whether the context currently holds a permission, by comparing checkSelfPermission with
 * PERMISSION_GRANTED.
 */
package com.chuanglan.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * @return 权限已授予返回true
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
