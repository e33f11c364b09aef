// Stand-in for the Instabug SDK's InstabugInternalTrackingDelegate: tracks the activity currently in front.
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static InstabugInternalTrackingDelegate instance;

    private Activity targetActivity;

    public static synchronized InstabugInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new InstabugInternalTrackingDelegate();
        }
        return instance;
    }

    /** The SDK starts tracking when it is built; nothing in src builds it, so tests call this. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    public synchronized Activity getTargetActivity() {
        return targetActivity;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        targetActivity = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (targetActivity == activity) {
            targetActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
