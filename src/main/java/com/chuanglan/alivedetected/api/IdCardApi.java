/*
 * Exposes a lazily created shared instance whose two methods forward identity-card checks to the
 * model from ApiModelFactory.createDetectorGateway(). One method sends a single image with the
 * side it shows, the other a front and back image pair, and both pass the caller's
 * IDetectedListener along unchanged.
 */
package com.chuanglan.alivedetected.api;

import com.chuanglan.alivedetected.ApiModelFactory;
import com.chuanglan.alivedetected.interfaces.IDetectedListener;

/**
 * 身份验证api
 */
public class IdCardApi {

    private IdCardApi() {

    }

    /**
     * volatile makes the finished instance visible to threads that read it without taking the
     * lock.
     */
    private static volatile IdCardApi INSTANCE;

    public static IdCardApi getInstance() {
        if (INSTANCE == null) {
            synchronized (IdCardApi.class) {
                // Rechecked under the lock so that two threads which both saw null build only one
                // instance.
                if (INSTANCE == null) {
                    INSTANCE = new IdCardApi();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 单面检测
     *
     * @param authToken      认证token
     * @param side           证件所在面，front|back
     * @param image          认证图片
     */
    public void singleSide(String authToken, String side, byte[] image, IDetectedListener detectedListener) {
        ApiModelFactory.createDetectorGateway().recognizeIdCard(authToken, side, image, detectedListener);
    }


    /**
     * 双面检测
     *
     * @param authToken      认证token
     * @param frontImage     正面
     * @param backSideImage  反面
     * @param detectedListener 监听
     */
    public void doubleSide(String authToken, byte[] frontImage, byte[] backSideImage, IDetectedListener detectedListener) {
        ApiModelFactory.createDetectorGateway().recognizeIdCardDoubleSide(authToken, frontImage, backSideImage, detectedListener);
    }
}
