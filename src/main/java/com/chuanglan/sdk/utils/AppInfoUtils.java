/*
 * Package name and signing-certificate fingerprint of the host app, read from PackageManager.
 */
package com.chuanglan.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class AppInfoUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return 签名证书的MD5（小写十六进制），取不到时为空串
     */
    public static String getPackageSign(Context context) {
        // Any failure, such as a missing package or digest algorithm, yields an empty string
        // rather than an exception.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed; MD5 gives 16 bytes, so the result is 32 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value and pads to two digits, so
                // 0x0A becomes 0a and -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
