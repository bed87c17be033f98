/*
 * Supplies the OnlineAliveDetector singleton as this launcher's detection service.
 */
package com.chuanglan.alivedetected;

public class OnlineAliveDetectorProvider extends DetectionLauncher {

    @Override
    protected DetectionService provideService() {
        return OnlineAliveDetector.getInstance();
    }

}
