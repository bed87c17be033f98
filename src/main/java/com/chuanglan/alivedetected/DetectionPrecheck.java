/*
 * A check that runs before detection; true means detection may go ahead.
 */
package com.chuanglan.alivedetected;

public interface DetectionPrecheck {
    boolean canDetect();
}
