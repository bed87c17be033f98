/*
 * Request body helpers: AES-CBC encryption, gzip, form / JSON encoding of parameter maps and RSA
 * encryption with a public key.
 */
package com.chuanglan.sdk.utils;

import com.chuanglan.alivedetected.RsaUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataProcessUtils {

    /**
     * AES/CBC/PKCS5Padding，key与iv各16个字符
     */
    public static byte[] aesEncrypt(byte[] data, String key, String iv) {
        // Key and iv are taken as UTF-8 bytes: 16 ASCII characters give an AES-128 key and the
        // 16-byte IV that CBC needs. PKCS5 padding rounds the output up to the next 16-byte
        // multiple, so 20 input bytes give 32 and exactly 16 also give 32.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Wrong key or IV lengths and missing providers surface as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] compressForGzip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try writes its trailer into bos, so the array
        // read afterwards is a complete gzip file.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    public static byte[] gzipPostParams(Map<String, Object> params) {
        // The JSON form of the map is compressed, not the form-encoded one.
        return compressForGzip(encodePostParamsJson(params));
    }

    /**
     * application/x-www-form-urlencoded
     */
    public static byte[] encodePostParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                // Pairs follow the map's iteration order, joined by '&'.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Values go through String.valueOf, so null becomes the text null; URLEncoder
                    // turns spaces into '+', so {a: "x y"} gives a=x+y.
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // A null or empty map gives an empty array.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodePostParamsJson(Map<String, Object> params) {
        return toJson(params).toString().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodePostParamsJsonArray(Map<String, Object> params) {
        // Wraps the single object in an array, giving [{...}].
        return new JSONArray().put(toJson(params)).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject toJson(Map<String, Object> params) {
        // A null map becomes {} rather than failing.
        return params == null ? new JSONObject() : new JSONObject(params);
    }

    public static String encryptData(byte[] data, PublicKey publicKey) {
        // The bytes are decoded as UTF-8 before RsaUtils encrypts them with the key.
        return RsaUtils.encryptByKey(new String(data, StandardCharsets.UTF_8), publicKey);
    }

    public static PublicKey loadPublicKey(String publicKeyBase64) {
        return RsaUtils.getPublicKey(publicKeyBase64);
    }
}
