/*
 * RSA helpers built around a public key embedded as Base64 text. encrypt and decrypt parse that
 * key with getPublicKey and delegate to encryptByKey and decryptByKey, which use PKCS#1 v1.5
 * padding, work in fixed-size blocks and join the results. Failures are rethrown unchecked through
 * sneakyThrow, except in encrypt, which prints them and returns an empty string.
 */
package com.chuanglan.alivedetected;

import android.util.Base64;

import com.chuanglan.sdk.tools.LogTool;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * => RSA工具类，用于加解密
 */
public class RsaUtils {

    private static final String TAG = "RsaUtils<TAG->";

    // 从Base64字符串解析X.509格式的公钥
    public static PublicKey getPublicKey(String publicKeyBase64) {
        PublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Expects DER X.509 public key bytes in Base64. A null or malformed string surfaces as
            // the original exception, not wrapped.
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Throwable e) {
            // sneakyThrow throws by itself; the outer throw only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(e);
        }
        return publicKey;
    }

    /**
     * 加密
     *
     * @param data 要加密的数据
     */
    public static String encrypt(String data) {
        String encryption = "";
        try {
            String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuQue3tJHQi+wm0vDThx/YUgSE+IVlJ7K2aHtmzbflmZDP1ruVZlRxBvxzT2aw0savKRNOCc/brHqv2xEoMRRM39NFLuDvtshM0gA8pCfUypukml1dye6sDrUbMprndaAEgsPaSBQOOkzpHvLq3wsTr3jyDUUYn9oyokXmuCUT5wIDAQAB";
            //公钥加密
            encryption = encryptByKey(data,getPublicKey(publicKeyBase64));
            LogTool.d(TAG, "encryption:"+encryption);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryption;
    }

    /**
     * 解密
     *
     * @param data 要解密的数据
     */
    public static String decrypt(String data) {
        String decryption = "";
        try {
            //公钥解密
            String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuQue3tJHQi+wm0vDThx/YUgSE+IVlJ7K2aHtmzbflmZDP1ruVZlRxBvxzT2aw0savKRNOCc/brHqv2xEoMRRM39NFLuDvtshM0gA8pCfUypukml1dye6sDrUbMprndaAEgsPaSBQOOkzpHvLq3wsTr3jyDUUYn9oyokXmuCUT5wIDAQAB";
            decryption = decryptByKey(data,getPublicKey(publicKeyBase64));
            LogTool.d(TAG, "decryption:"+decryption);
        } catch (Exception e) {
            // Unlike encrypt, failures here are rethrown to the caller after printing.
            e.printStackTrace();
            throw sneakyThrow(e);
        }
        return decryption;
    }

    /**
     * 公钥加密，分段加密
     *
     */
    public static String encryptByKey(String data, PublicKey key) {
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Lengths count encoded bytes, not characters, so multibyte text uses up the 117-byte
            // blocks faster.
            int inputLen = data.getBytes().length;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 加密时超过117字节就报错。为此采用分段加密的办法来加密
            while (inputLen - offset > 0) {
                // 117 is the PKCS#1 v1.5 plaintext limit for a 128-byte modulus (128 − 11). For
                // example, 300 bytes split into 117, 117 and 66, giving three 128-byte blocks, 384
                // bytes before Base64.
                if (inputLen - offset > 117) {
                    cache = cipher.doFinal(data.getBytes(), offset, 117);
                } else {
                    cache = cipher.doFinal(data.getBytes(), offset, inputLen - offset);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block index, so each pass starts exactly one
                // block further on.
                offset = i * 117;
            }

            final byte[] encryptedData = out.toByteArray();
            out.close();
            // NO_WRAP produces a single line; decryptByKey decodes with DEFAULT, which also
            // accepts it.
            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 公钥解密，分段解密
     *
     */
    public static String decryptByKey(String data, PublicKey key) {
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);

            int inputLen = dataBytes.length;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 每段密文128字节，采用分段解密
            while (inputLen - offset > 0) {
                if (inputLen - offset > 128) {
                    // Ciphertext is split into 128-byte blocks to match encryptByKey, so 384 bytes
                    // decrypt as three blocks.
                    cache = cipher.doFinal(dataBytes, offset, 128);
                } else {
                    cache = cipher.doFinal(dataBytes, offset, inputLen - offset);
                }
                out.write(cache, 0, cache.length);
                i++;
                offset = i * 128;
            }

            final byte[] decryptedData = out.toByteArray();
            out.close();
            // The joined plaintext is decoded as UTF-8.
            return new String(decryptedData, "UTF-8");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        throw (T) ex;
    }

}
