/*
 * Makes a random 32-character lowercase hex id by stripping the four hyphens from a random UUID
 * string.
 */
package com.chuanglan.alivedetected;

import java.util.UUID;

/**
 * requestId 随机生成
 */
public class RequestIdGenerator {

    public static String randomHexId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
