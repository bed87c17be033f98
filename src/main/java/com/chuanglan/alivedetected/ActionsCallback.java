/*
 * Receives the number of random actions that the server handed out.
 */
package com.chuanglan.alivedetected;

public interface ActionsCallback {
    void onActions(int actionCount);
}
