/*
 * Builds presized HashMaps and the headers for encrypted uploads. buildHeaders encrypts the given
 * requestId with an embedded public key into a Data-Key header and adds JSON and gzip content
 * headers.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.sdk.utils.DataProcessUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  设置请求头
 */
public class HeaderBuilder {

    public static <K, V> Map<K, V> newSizedMap(int expectedSize) {
        return new HashMap<>(capacityFor(expectedSize));
    }

    /**
     * Picks a capacity that holds expectedSize entries under the default 0.75 load factor: 0 to 2
     * give size + 1, 6 gives 9 and 7 gives 10, while 2^30 and above give Integer.MAX_VALUE.
     */
    private static int capacityFor(int expectedSize) {
        if (expectedSize < 3) {
            checkNonNegative(expectedSize);
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            // The cast truncates after 1 is added, e.g. 3 / 0.75 + 1 = 5.
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    private static void checkNonNegative(int expectedSize) {
        if (expectedSize < 0) {
            throw new IllegalArgumentException("expectedSize cannot be negative but was: " + expectedSize);
        }
    }

    public static Map<String, Object> buildHeaders(String requestId) {
        // 把data_key加密
        // The full requestId is encrypted here, the same string whose two halves feed the AES step
        // in the OCR requests.
        String dataKey = DataProcessUtils.encryptData(requestId.getBytes(),
                DataProcessUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuQue3tJHQi+wm0vDThx/YUgSE+IVlJ7K2aHtmzbflmZDP1ruVZlRxBvxzT2aw0savKRNOCc/brHqv2xEoMRRM39NFLuDvtshM0gA8pCfUypukml1dye6sDrUbMprndaAEgsPaSBQOOkzpHvLq3wsTr3jyDUUYn9oyokXmuCUT5wIDAQAB"));


        Map<String, Object> headerMap = HeaderBuilder.newSizedMap(3);
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Content-Encoding", "gzip");
        headerMap.put("Data-Key", "0" + dataKey);
        return headerMap;
    }
}
