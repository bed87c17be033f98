/*
 * Contract of the modules that BaseModule loads by name and hands the SDK context and app id to.
 */
package com.chuanglan.sdk.listener;

import android.content.Context;

public interface BaseInterface {
    void setContext(Context context, String appId);
}
