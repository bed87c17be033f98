/*
 * Fans the application's activity lifecycle events out to one static set of ActivityTracker
 * callbacks and keeps a rough foreground start time. registerActivityLifecycleCallbacks must be
 * called with a context whose application context is an Application; trackers in the set at the
 * time of each event receive it. A resume event records the first resume time and the current
 * activity, and a stop event clears both when the stopped activity is the last one resumed.
 */
package com.chuanglan.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LifecycleTracker {

    /**
     * A set, so adding the same tracker twice has no effect; copy-on-write, so a tracker may add
     * or remove trackers from inside its own callback.
     */
    private static Set<ActivityTracker> trackers = new CopyOnWriteArraySet<>();

    private static Activity currentActivity = null;

    /**
     * Elapsed-realtime milliseconds of the first resume since the last reset; 0 means no start
     * time is held.
     */
    private static long resumedElapsedTime = 0;


    /**
     * 注册回调事件，默认调用上下文中的application
     *
     * @param context 上下文
     */
    public static void registerActivityLifecycleCallbacks(Context context) {
        // With a null context, no application context, or an application context that is not an
        // Application, nothing is registered and no tracker ever gets events.
        if (context != null && context.getApplicationContext() != null) {
            Context mContext = context.getApplicationContext();
            if (mContext instanceof Application) {
                Application application = (Application) mContext;
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        for (ActivityTracker tracker : trackers) {
                            tracker.onActivityCreated(activity, savedInstanceState);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                      
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        for (ActivityTracker tracker : trackers) {
                            tracker.onActivityResumed(activity);
                        }
                        //默认第一个切换到前台
                        if (resumedElapsedTime == 0) {
                            resumedElapsedTime = SystemClock.elapsedRealtime();
                        }
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        for (ActivityTracker tracker : trackers) {
                            tracker.onActivityPaused(activity);
                        }

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        for (ActivityTracker tracker : trackers) {
                            tracker.onActivityStopped(activity);
                        }
                        //两次相同才代表在同一个任务栈中都退到后台
                        if (currentActivity == null || currentActivity == activity) {
                            //同一个任务栈中的所有activity退到后台，计时重置
                            resumedElapsedTime = 0;
                            currentActivity = null;
                        }


                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        for (ActivityTracker tracker : trackers) {
                            tracker.onActivityDestroyed(activity);
                        }
                    }
                });
            }
        }
    }


    /**
     * 添加回调事件
     *
     * @param activityTracker 回调事件实现
     */
    public static void addActivityTracker(ActivityTracker activityTracker) {
        if (activityTracker != null) {
            trackers.add(activityTracker);
        }
    }

    /**
     * 移除改回调事件
     *
     * @param activityTracker 回调事件实现
     */
    public static void removeActivityTracker(ActivityTracker activityTracker) {
        trackers.remove(activityTracker);
    }

}
