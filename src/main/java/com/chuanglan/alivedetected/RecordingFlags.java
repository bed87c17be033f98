/*
 * State flags shared by the camera, the face detector, the action request and the recorders
 * during one liveness session.
 */
package com.chuanglan.alivedetected;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordingFlags {
    public static final AtomicBoolean forceAllFrames = new AtomicBoolean(false);
    public static final AtomicBoolean busy = new AtomicBoolean(false);
    public static final AtomicBoolean recording = new AtomicBoolean(false);
    public static final AtomicBoolean picDetectSuccess = new AtomicBoolean(false);
    public static final AtomicBoolean picDetecting = new AtomicBoolean(false);
    public static final AtomicInteger actionCounter = new AtomicInteger(0);

    public static void reset() {
        forceAllFrames.set(false);
        busy.set(false);
        recording.set(false);
        picDetectSuccess.set(false);
        picDetecting.set(false);
        actionCounter.set(0);
    }
}
