/*
 * Exposes the recorded launch extras to JavaScript as one synchronous call.
 */
package com.valdevio.uniplugin_intent;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class IntentPluginModule extends UniModule {

    String TAG = "IntentPluginModule";

    @UniJSMethod(uiThread = false) // 同步
    public String getAppStartExtras() {
        // The result is a JSON array whose elements are themselves JSON strings, so callers must
        // parse each element again.
        return JSON.toJSONString(IntentHookProxy.json);
    }
}
