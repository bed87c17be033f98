/*
 * Relays detection events to the listener held by UserConfigManager, always running the listener
 * method on the main thread through MainHandler.post. Each notify method reads the listener at
 * call time and drops the event when none is registered, so events sent after
 * UserConfigManager.releaseAliveListener reach no one. Error, over-time and start-detect events
 * first stop the camera preview, and face-ready first cancels the second timeout timer, so these
 * side effects happen even when no listener is set.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.alivedetected.entity.OnlineAliveBean;
import com.chuanglan.alivedetected.interfaces.IAliveDetectedListener;
import com.chuanglan.sdk.async.MainHandler;
import com.chuanglan.sdk.tools.LogTool;

import java.util.List;

public class CallbackManager {

    public static void notifyReady() {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(listener::onReady);
        }
    }

    public static void notifyReceivedActions(List<OnlineAliveBean> actionList) {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(() -> listener.onReceivedActions(actionList));
        }
    }

    public static void notifyFaceReady() {
        // The face was found, so the readiness timer started by start is cancelled before the
        // listener hears about it.
        TimeoutDetectApiModel.getInstance().stopTimer();
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(listener::onFaceReady);
        }
    }

    public static void notifyError(String errCode, String errMsg) {
        LogTool.e("CallbackManager<TAG->", "errCode: " + errCode + ",errMsg: " + errMsg);
        // Preview is stopped on the calling thread before the error is posted, so no further
        // frames arrive while the listener handles it.
        Camera1Manager.getInstance().stopPreview();
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(() -> listener.onError(errCode, errMsg));
        }
    }

    public static void notifyStateTip(String stateTip) {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(() -> listener.onStateTipChanged(stateTip));
        }
    }

    public static void notifyActionChanged(int actionIndex) {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(() -> listener.onActionChanged(actionIndex));
        }
    }

    public static void notifyFaceState(boolean isLiveFace) {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(() -> listener.onFaceStateChanged(isLiveFace));
        }
    }

    public static void notifyStartDetect() {
        // Frames stop flowing before the listener is told detection starts.
        Camera1Manager.getInstance().stopPreview();
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(listener::onStartDetect);
        }
    }

    public static void notifyDetectComplete() {
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(listener::onDetectComplete);
        }
    }

    public static void notifyOverTime() {
        // A timeout ends the preview too, so the face detector gets no more frames.
        Camera1Manager.getInstance().stopPreview();
        IAliveDetectedListener listener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (listener != null) {
            MainHandler.post(listener::onOverTime);
        }
    }

}
