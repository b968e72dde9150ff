/*
 * Records the Application instance and the activity most recently created or resumed, using
 * lifecycle callbacks, so static helpers can reach a Context or an Activity. The stored activity
 * is cleared only when that same activity is destroyed.
 */
package com.lorrovik.alib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the application and the activity in front, for code that has no context of its own.
 */
public class BaseApplication extends Application {
    private static BaseApplication application;
    private static Activity baseActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so getApplication already works inside the
        // first activity's callbacks.
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation also counts, so an activity is reachable before it first resumes.
                baseActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                baseActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer front activity: if A is destroyed after B
                // resumed, baseActivity stays B.
                if (baseActivity == activity) {
                    baseActivity = null;
                }
            }
        });
    }

    public static BaseApplication getApplication() {
        return application;
    }

    /**
     * The activity in front, or null when none is alive.
     */
    public static Activity getBaseActivity() {
        return baseActivity;
    }
}
