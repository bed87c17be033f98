/*
 * Fronts ID-card recognition. Each public call asks the subclass for a recognizer through
 * provideDelegate and forwards its arguments unchanged, so the subclass chooses the concrete
 * recognizer and it is looked up again on every call.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;

/**
 * 证件识别入口
 */
public abstract class DetectorGateway {

    /**
     * Called once per request; results arrive through the listener, not through a return value.
     */
    protected abstract IdCardRecognizer provideDelegate();

    /**
     * 识别身份证单面
     *
     * @param authToken 授权令牌
     * @param side      front/back
     * @param file      图片文件
     * @param l         结果回调
     */
    public void recognizeIdCard(String authToken, String side, byte[] file, IDetectedListener l) {
        provideDelegate().recognizeIdCard(authToken, side, file, l);
    }

    /**
     * 识别身份证聚合版本
     * @param authToken 授权令牌
     * @param frontFile  正面
     * @param backFile  反面
     * @param l      结果回调
     */
    public void recognizeIdCardDoubleSide(String authToken, byte[] frontFile, byte[] backFile, IDetectedListener l){
        provideDelegate().recognizeIdCardDoubleSide(authToken, frontFile, backFile, l);
    }

}
