/*
 * Contract for the web view wrappers that BaseWebActivity drives, covering loading, script
 * evaluation, two bridge styles with answers through OnReturnValue, lifecycle forwarding and
 * history. getWebView supplies the concrete view the activity adds to its layout; every other call
 * goes through this interface.
 */
package com.lorrovik.alib.ui.web.base;

import android.view.View;

import com.lorrovik.alib.ui.web.dsbridge.OnReturnValue;

public interface BaseWebView<T extends View> {

    T getWebView();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String content, String mimeType, String encoding, String fail_url);

    void evaluateJavascript(String value);

    void addJavascriptInterface(Object obj, String interfaceName);

    void addJavascriptObject(Object object, String namespace);

    void removeJavascriptObject(String namespace);

    void callHandler(String method, Object[] args);

    <T> void callHandler(String method, OnReturnValue<T> handler);

    <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler);

    void hasJavascriptMethod(String methodName, OnReturnValue<Boolean> handler);

    void onPause();

    void onResume();

    void reload();

    void clearHistory();

    boolean canGoBack();

    void goBack();

    void destroy();
}
