/*
 * Base callback type that LifecycleTracker calls on activity events; subclasses must implement
 * resume and stop, while create, pause and destroy default to doing nothing.
 */
package com.chuanglan.sdk.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityTracker {

    
    protected   void onActivityCreated(Activity activity, Bundle savedInstanceState){
    }

    protected abstract void onActivityResumed(Activity activity);

    protected void onActivityPaused(Activity activity) {
      
    }

    protected abstract void onActivityStopped(Activity activity);

    protected  void onActivityDestroyed(Activity activity){
      
    }
}
