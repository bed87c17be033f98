package com.chuanglan.alivedetected.interfaces;

import com.chuanglan.alivedetected.entity.OnlineAliveBean;

import java.util.List;

/**
 * 通知回调
 */
public interface IAliveDetectedListener {
    /**
     * sdk准备完成
     */
    void onReady();

    /**
     * 收到检测动作
     *
     * @param actions 具体动作
     */
    void onReceivedActions(List<OnlineAliveBean> actions);

    /**
     * 活体动作变化
     *
     * @param actionId 动作id
     */
    void onActionChanged(int actionId);

    /**
     * 状态提示变化
     *
     * @param actionTip 提示语
     */
    void onStateTipChanged(String actionTip);

    /**
     * 人脸状态变化
     *
     * @param faceState 人脸状态
     */
    void onFaceStateChanged(boolean faceState);

    /**
     * 人脸就绪
     */
    void onFaceReady();

    /**
     * 开始检测时的通知
     */
    void onStartDetect();

    /**
     * 结束检测时的通知
     */
    void onDetectComplete();

    /**
     * 检测通过时的回调
     *
     * @param validateId 标签
     */
    void onPassed(String validateId);

    /**
     * 过程有错回调
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(String errorCode, String errorMessage);

    /**
     * 超时
     */
    void onOverTime();

}
