/*
 * Reads and writes typed values in the shared preferences file through SharedPreferencesHelper,
 * catching any Exception. Each put method edits the one shared Editor and saves it through
 * SharedPreferencesCompat.apply, which calls Editor.apply by reflection and falls back to commit.
 * Each get method returns the caller's default when the context is null or the read throws, so
 * callers get no Exception from here.
 */
package com.chuanglan.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.chuanglan.sdk.constant.LogConstant;

import java.lang.reflect.Method;

/**
 * SharedPreferences存取工具
 */
public class SpTool {

    //清空
    public static void clear(Context context) {
        // Unlike the put and get methods, clear has no null-context check; any exception raised is
        // caught and logged instead.
        try {
            // clear() on the shared editor removes every key in the file once apply or commit
            // runs.
            SharedPreferencesCompat.apply(SharedPreferencesHelper.getInstance(context).getEditor().clear());
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.w(LogConstant.EXCEPTION_LOGTAG, "clear--Exception", e);
        }

    }

    public static void putString(Context context, String key, String value) {
        // A null context skips the write silently, and no log is written.
        if (context != null) {
            try {
                SharedPreferencesCompat.apply(SharedPreferencesHelper.getInstance(context).getEditor().putString(key, value));
            } catch (Exception e) {
                e.printStackTrace();
                // This log appears only when LogConstant.IS_DEBUGGABLE is true; the
                // printStackTrace above runs either way.
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "putString--Exception", key, "value", value, "e", e);
            }
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            try {
                SharedPreferencesCompat.apply(SharedPreferencesHelper.getInstance(context).getEditor().putInt(key, value));
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "putInt--Exception", key, "value", value, "e", e);
            }
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            try {
                SharedPreferencesCompat.apply(SharedPreferencesHelper.getInstance(context).getEditor().putBoolean(key, value));
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "putBoolean--Exception", key, "value", value, "e", e);
            }
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            try {
                SharedPreferencesCompat.apply(SharedPreferencesHelper.getInstance(context).getEditor().putLong(key, value));
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "putLong--Exception", key, "value", value, "e", e);
            }
        }
    }

    /**
     * 返回键对应的String值
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (context != null) {
            try {
                // getString returns defaultValue when the key is absent; a key stored with another
                // type throws ClassCastException, which is caught here and also yields
                // defaultValue.
                return SharedPreferencesHelper.getInstance(context).getSp().getString(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "getString--Exception__key", key, "defaultValue", defaultValue, "e", e);
            }
        }
        return defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context != null) {
            try {
                // Same default rule as getString: a missing key, a wrong stored type or a null
                // context all return defaultValue.
                return SharedPreferencesHelper.getInstance(context).getSp().getInt(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "getInt--Exception__key", key, "defaultValue", defaultValue, "e", e);
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            try {
                return SharedPreferencesHelper.getInstance(context).getSp().getBoolean(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "getBoolean--Exception__key", key, "defaultValue", defaultValue, "e", e);
            }
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context != null) {
            try {
                return SharedPreferencesHelper.getInstance(context).getSp().getLong(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w(LogConstant.EXCEPTION_LOGTAG, "getLong--Exception__key", key, "defaultValue", defaultValue, "e", e);
            }
        }
        return defaultValue;
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used; it is null if the lookup fails,
         * which sends every save to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        static void apply(SharedPreferences.Editor editor) {
            try {
                // apply writes to memory at once and to disk in the background without a result;
                // commit writes synchronously and returns a success flag that is discarded here.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
                // If invoke throws, control falls through to commit, so the edit is still written
                // by commit.
                e.printStackTrace();
            }
            editor.commit();
        }
    }


}
