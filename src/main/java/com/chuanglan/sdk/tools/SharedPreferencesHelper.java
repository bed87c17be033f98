/*
 * Lazily opens the private preferences file "cl_rp_file" once and hands one shared
 * SharedPreferences and one shared Editor to SpTool through package-private getters.
 */
package com.chuanglan.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private volatile static SharedPreferencesHelper instance = null;
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    private static Context mContext;

    public static SharedPreferencesHelper getInstance(Context context) {
        // Double-checked locking on the volatile instance; only the first caller's application
        // context is stored and used, and contexts passed later are ignored.
        if (instance == null) {
            synchronized (SharedPreferencesHelper.class) {
                if (instance == null) {
                    mContext = context.getApplicationContext();
                    instance = new SharedPreferencesHelper();
                    sp = mContext.getSharedPreferences("cl_rp_file", Context.MODE_PRIVATE);
                    editor = sp.edit();
                }
            }
        }
        return instance;
    }

    private SharedPreferencesHelper() {
    }

    SharedPreferences getSp() {
        // getInstance sets sp and editor together, so once it has run, these getters return the
        // stored objects.
        return sp == null ? mContext.getSharedPreferences("cl_rp_file", Context.MODE_PRIVATE) : sp;
    }

    SharedPreferences.Editor getEditor() {
        return editor == null ? sp.edit() : editor;
    }
}
