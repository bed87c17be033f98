/*
 * Class names of the modules that BaseModule loads and passes setContext to.
 */
package com.chuanglan.alivedetected;

public class ReflectionTargets {
    public static final String[] targetClassNames = {
            "com.chuanglan.alivedetected.manager.AliveDetectorInitManager"
    };
}
