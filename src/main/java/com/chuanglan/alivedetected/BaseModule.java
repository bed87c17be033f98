/*
 * Singleton that, in initialize, resolves the class names in ReflectionTargets to classes,
 * registers activity lifecycle callbacks, and then forwards setContext to those classes by
 * reflection. setContext relies on delegateClasses having been filled by initialize first.
 */
package com.chuanglan.alivedetected;

import android.content.Context;

import com.chuanglan.sdk.lifecycle.LifecycleTracker;
import com.chuanglan.sdk.listener.BaseInterface;
import com.chuanglan.sdk.tools.LogTool;

public class BaseModule implements BaseInterface {

  private static volatile BaseModule mBaseModule;
  private Class<?>[] delegateClasses;

  public static BaseModule getInstance() {
    if (mBaseModule == null) {
      synchronized (BaseModule.class) {
        if (mBaseModule == null) {
          mBaseModule = new BaseModule();
        }
      }
    }
    return mBaseModule;
  }

  private BaseModule () {}

  @Override
  public void setContext(Context context, String appId) {
    LogTool.d("PROCESS_LOGTAG<TAG->", "Base setContext ");
    ReflectUtils.invokeModuleMethod("setContext",
        new Class<?>[] { Context.class, String.class },
        delegateClasses, new Object[] { context, appId });
  }

  public void initialize(Context context, String appId) {
    try {
      LogTool.d("PROCESS_LOGTAG<TAG->", "baseInit ", appId);
      // 初始化时进行类名解析
      delegateClasses = ReflectUtils.classesForNames(ReflectionTargets.targetClassNames);
      LifecycleTracker.registerActivityLifecycleCallbacks(context);
      setContext(context, appId);
    } catch (Exception e) {
      // Any failure here is printed and logged but not rethrown, so the caller is not told whether
      // the delegates were set up.
      e.printStackTrace();
      LogTool.w("EXCEPTION_LOGTAG<TAG->", "baseInit outSide Exception:", e);
    }
  }
}
