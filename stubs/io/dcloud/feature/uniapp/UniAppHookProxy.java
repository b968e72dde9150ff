package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app host's start hook (DCloud's runtime): the host calls onCreate in the
 * app's main process, onSubProcessCreate in its other processes, as the application starts.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
