/*
 * Holds the settings for one liveness session, and the private constructor means instances come
 * only from the nested Builder. Each Builder setter stores a value only when it passes its range
 * check and otherwise keeps what it had, so bad input silently falls back to the default. build
 * copies the Builder's fields into a new object, and afterwards the outer class's only setter is
 * setAuthToken. The activity is kept in a WeakReference, so holding the configuration does not
 * stop the activity from being garbage-collected.
 */
package com.chuanglan.alivedetected.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.chuanglan.alivedetected.CameraConfig;

import java.lang.ref.WeakReference;

/**
 * 配置信息
 */
public class SdkConfiguration {

    private SdkConfiguration() {

    }

    private int timeout = 30;// 超时时间，单位秒
    private String authToken;
    private int actionSize = 1; // 默认活体动作数
    private int securityLevel = 0; // 安全级别
    private int actionSecond = 2500;//每个动作间隔时间
    private CameraConfig iCameraConfig;
    private WeakReference<Activity> activityWeakReference;


    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getActionSize() {
        return actionSize;
    }


    public int getSecurityLevel() {
        return securityLevel;
    }


    public int getActionSecond() {
        return actionSecond;
    }

    public CameraConfig getICameraConfig() {
        return iCameraConfig;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    @Override
    public String toString() {
        return "SdkConfiguration{" +
                "timeout=" + timeout +
                ", authToken='" + authToken + '\'' +
                ", actionSize=" + actionSize +
                ", securityLevel=" + securityLevel +
                ", actionSecond=" + actionSecond +
                ", activityWeakReference=" + activityWeakReference +
                '}';
    }


    public static class Builder {

        private int timeout = 30;// 超时时间，单位秒
        private String authToken;
        private int actionSize = 1; // 默认活体动作数
        private int securityLevel = 0; // 默认安全级别
        private int actionSecond = 3;//每个动作间隔时间，单位秒
        private CameraConfig iCameraConfig;
        private WeakReference<Activity> activityWeakReference;


        /**
         * 检测超时时间
         *
         * @param timeout 超时时间
         * @return Builder
         */
        public Builder setTimeout(int timeout) {
            // Bounds are exclusive: 11 to 119 are kept, while 10 or 120 leave the earlier value,
            // which is 30 by default.
            if (timeout < 120 && timeout > 10) {
                this.timeout = timeout;
            }
            return this;
        }


        /**
         * @param authToken 认证id
         * @return Builder
         */
        public Builder setAuthToken(String authToken) {
            // Null or empty tokens are ignored, so they cannot clear a token set by an earlier
            // call.
            if (!TextUtils.isEmpty(authToken)) {
                this.authToken = authToken;
            }
            return this;
        }

        /**
         * 设置检测动作数
         *
         * @param actionSize 动作数目
         * @return Builder
         */
        public Builder setActionSize(int actionSize) {
            // Accepts 1 to 4 inclusive; 0 or 5 leave the count at its earlier value.
            if (actionSize >= 1 && actionSize <= 4) {
                this.actionSize = actionSize;
            }
            return this;
        }


        /**
         * 设置活体安全级别
         *
         * @param securityLevel 安全级别，仅接受1
         * @return Builder
         */
        public Builder setSecurityLevel(int securityLevel) {
            // Only 1 is stored, so any other value, 0 included, leaves the level unchanged, and
            // once 1 is set this Builder cannot return it to 0.
            if (1 == securityLevel) {
                this.securityLevel = securityLevel;
            }
            return this;
        }

        /**
         * 设置动作间隔时间,单位是秒
         *
         * @param actionSecond 间隔秒数
         * @return Builder
         */
        public Builder setActionSecond(int actionSecond) {
            // Accepts 1 to 5 seconds inclusive; for example, 6 keeps the default of 3.
            if (actionSecond >= 1 && actionSecond <= 5) {
                this.actionSecond = actionSecond;
            }
            return this;
        }


        /**
         * 摄像头设置
         *
         * @param iCameraConfig 设置
         * @return Builder
         */
        public Builder setICameraConfig(CameraConfig iCameraConfig) {
            if (iCameraConfig != null) {
                this.iCameraConfig = iCameraConfig;
            }

            return this;
        }

        /**
         * 设置activity
         *
         * @param activity activity
         * @return Builder
         */
        public Builder setActivity(Activity activity) {
            // Each non-null call wraps the activity in a new WeakReference; null keeps the earlier
            // one.
            if (activity != null) {
                activityWeakReference = new WeakReference<>(activity);
            }
            return this;
        }


        /**
         * 构建
         *
         * @return SdkConfiguration配置信息
         */
        public SdkConfiguration build() {
            // Each call makes a fresh object, so setters called on the Builder afterwards do not
            // change configurations already built.
            SdkConfiguration sdkConfiguration = new SdkConfiguration();
            applyConfig(sdkConfiguration);
            return sdkConfiguration;
        }

        /**
         * Copies field by field. The CameraConfig and WeakReference are references shared with the
         * Builder, so objects from repeated build calls point to the same instances.
         */
        void applyConfig(SdkConfiguration configuration) {
            configuration.timeout = timeout;
            configuration.authToken = authToken;
            configuration.actionSize = actionSize;
            configuration.securityLevel = securityLevel;
            configuration.actionSecond = actionSecond;
            configuration.iCameraConfig = iCameraConfig;
            configuration.activityWeakReference = activityWeakReference;
        }
    }
}
