/*
 * Tells a successful server answer by its code field.
 */
package com.chuanglan.alivedetected;

public class ResponseValidator {
    public static final String SUCCESS_CODE = "000000";

    public static boolean isSuccessCode(String code) {
        return SUCCESS_CODE.equals(code);
    }
}
