/*
 * Loads classes by name, creates instances through their no-argument constructors and calls a
 * named method on them, all by Java reflection. invokeModuleMethod combines the helpers: for each
 * module class it calls createInstance, then findMethod with the given parameter types, then
 * invokeMethod. Reflection failures are logged and swallowed, with null returned or the step
 * skipped, so callers must check results for null.
 */
package com.chuanglan.alivedetected;

import com.chuanglan.sdk.tools.LogTool;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtils {

        /**
         * Java 反射
         */
        public static Class<?>[] classesForNames(String[] clsArray) {
            // The result has one slot per input name. A name that cannot be loaded leaves a null
            // slot, because getClassByName returns null instead of throwing. A null input array
            // throws before the try is reached.
            Class<?>[] paramsClasses = new Class[clsArray.length];
            try {
                for (int index = 0; index < clsArray.length; index++) {
                    paramsClasses[index] = ReflectUtils.getClassByName(clsArray[index]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w("PROCESS_LOGTAG<TAG->", "getSdkTypeList Exception:", e);
            }
            return paramsClasses;
        }

        /**
         * Java 反射
         */
        public static void invokeModuleMethod(String methodName, Class<?>[] paramsClasses, Class<?>[] modules, Object[] args) {
            try {
                // Each module gets a fresh instance on every call, so no state carries over
                // between calls. Modules lacking a usable no-arg constructor or the method are
                // skipped, and since invokeMethod swallows its own errors, one module failing does
                // not stop the rest.
                for (Class<?> module : modules) {
                    Object moduleInstanceObject = ReflectUtils.createInstance(module);
                    if (moduleInstanceObject == null) {
                        LogTool.d("PROCESS_LOGTAG<TAG->", "instanceObject is null", module);
                        continue;
                    }
                    Method method = ReflectUtils.findMethod(module, methodName, paramsClasses);
                    if (method == null) {
                        LogTool.d("PROCESS_LOGTAG<TAG->", "method is null", methodName);
                        continue;
                    }
                    ReflectUtils.invokeMethod(method, moduleInstanceObject, args);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.w("PROCESS_LOGTAG<TAG->", "invokeModuleMethod Exception:", e);
            }
        }

        /**
         * Java 反射根据类名动态取得Class
         */
        public static Class getClassByName(String className) {
            Class cls;
            try {
                // Class.forName also runs the class's static initializers the first time it is
                // loaded.
                cls = Class.forName(className);
            } catch (Exception e) {
                cls = null;
                LogTool.w("EXCEPTION_LOGTAG<TAG->", "getClass Exception:", e);
            }
            return cls;
        }

        /**
         * Java 反射动态装配
         */
        public static Object createInstance(Class<?> cls) {
            Object instance = null;
            if (cls != null) {
                Constructor<?> dec;
                try {
                    // Only the no-argument constructor is used, and setAccessible lets a private
                    // one be called; a missing constructor or one that throws yields null.
                    dec = cls.getDeclaredConstructor();
                    if (dec != null) {
                        dec.setAccessible(true);
                        instance = dec.newInstance();
                    }
                } catch (Exception e) {
                    LogTool.w("EXCEPTION_LOGTAG<TAG->", "getDecInstanceObject Exception:", cls, e);
                }
            }
            return instance;
        }

        /**
         * Java 反射动态装配
         */
        public static Method findMethod(Class<?> cls, String methodName, Class<?>[] args) {
            Method method = null;
            if (cls != null) {
                try {
                    // getDeclaredMethod matches only methods declared on this exact class with
                    // exactly these parameter types, not inherited ones; no match leaves null.
                    method = cls.getDeclaredMethod(methodName, args);
                    if (method != null) {
                        method.setAccessible(true);
                    }
                } catch (Exception e) {
                    LogTool.w("PROCESS_LOGTAG<TAG->", "getDecMethod Exception:", cls, e);
                }
            }
            return method;
        }

        public static void invokeMethod(Method method, Object instanceObject, Object[] args) {
            try {
                if (method != null && instanceObject != null) {
                    // The return value is discarded. An exception thrown by the target method
                    // arrives wrapped and is only logged.
                    method.invoke(instanceObject, args);
                }
            } catch (Exception e) {
                LogTool.w("EXCEPTION_LOGTAG<TAG->", "invoke Exception:", method, e);
            }
        }
}
