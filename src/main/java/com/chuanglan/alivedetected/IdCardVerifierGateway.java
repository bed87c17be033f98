/*
 * Forwards name and ID-number verification to the IdCardVerifier that the subclass returns from
 * provideVerifier, which is asked for again on each call.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.interfaces.IDetectedListener;

/**
 * 证件核验入口
 */
public abstract class IdCardVerifierGateway {

    protected abstract IdCardVerifier provideVerifier();

    /**
     * 身份证核验
     *
     * @param authToken  授权令牌
     * @param name   姓名
     * @param idCard 身份证号码
     * @param l      结果回调
     */
    public void verifyIdCard(String authToken, String name, String idCard, IDetectedListener l) {
        provideVerifier().verifyIdCard(authToken, name, idCard, l);
    }

}
