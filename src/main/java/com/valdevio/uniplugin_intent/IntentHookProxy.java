/*
 * Records the intent extras of each activity the app creates, so that JavaScript can read how the
 * app was launched. The hook's onCreate registers lifecycle callbacks on the Application.
 * onActivityCreated copies every extra into a JSONObject, serializes it and appends the string to
 * the shared static list, while the other callbacks only log. IntentPluginModule reads that list,
 * so it sees only activities created after onCreate ran.
 */
package com.valdevio.uniplugin_intent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IntentHookProxy implements UniAppHookProxy {


    // Intent extras of every created activity, each as a JSON string. Copy-on-write, because JS
    // reads it on a worker thread while activities are created on the main thread.
    public static List<String> json = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Application application) {
        // Registered once at app start, so activities created before this call are not recorded.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.e("###","onActivityCreated");
                // Fixed extra added to every intent, so the extras are never empty
                activity.getIntent().putExtra("1231231","12312313");

                JSONObject extras = new JSONObject();
                // Each key is copied with its raw value, and fastjson serializes nested Bundles or
                // other objects. For example, extras {a=1} plus the fixed key give one JSON object
                // holding both a and 1231231.
                for (String key : activity.getIntent().getExtras().keySet()) {
                    extras.put(key, activity.getIntent().getExtras().get(key));
                }
                String jsonString = JSON.toJSONString(extras);
                // Entries are appended in creation order and kept for the life of the process, so
                // a recreated activity adds a second entry.
                json.add(jsonString);
                Log.e("###",jsonString);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e("###","onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e("###","onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e("###","onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e("###","onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.e("###","onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e("###","onActivityDestroyed");
            }
        });

    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
