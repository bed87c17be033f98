/*
 * Maps a type number to a precheck and runs it: 1 uses SafeEnvironmentChecker, 2 uses
 * EnvironmentChecker, and any other value returns false without checking or notifying anyone.
 */
package com.chuanglan.alivedetected;

/**
 * 检测前的环境检查入口
 */
public class PrecheckRunner {

    /**
     * 环境检查
     *
     * @param type 1：SafeEnvironmentChecker，2：EnvironmentChecker
     * @return 可检测返回true
     */
    public static boolean runPrecheck(int type) {
        // Stays null for unknown types, which the check below turns into false.
        DetectionPrecheck detectionPrecheck = null;

        switch (type) {
            case 2:
                detectionPrecheck = new EnvironmentChecker();
                break;
            case 1:
                detectionPrecheck = new SafeEnvironmentChecker();
                break;
        }

        if (detectionPrecheck == null) {
            return false;
        }

        return detectionPrecheck.canDetect();
    }

}
