/*
 * Supplied by the app through SdkConfiguration.Builder.setICameraConfig: sets the camera
 * parameters and returns the preview size that frames are checked against.
 */
package com.chuanglan.alivedetected;

import android.hardware.Camera;

public interface CameraConfig {
    Camera.Size configureCamera(Camera camera);
}
