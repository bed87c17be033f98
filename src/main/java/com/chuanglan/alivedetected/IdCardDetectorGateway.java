/*
 * Binds DetectorGateway to the IdCardRecognizerImpl singleton, so every gateway instance shares
 * one recognizer.
 */
package com.chuanglan.alivedetected;

/**
 * 证件识别入口
 */
public class IdCardDetectorGateway extends DetectorGateway {

    @Override
    protected IdCardRecognizer provideDelegate() {
        return IdCardRecognizerImpl.getInstance();
    }
}
