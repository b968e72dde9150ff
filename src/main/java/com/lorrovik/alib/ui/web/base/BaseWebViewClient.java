/*
 * Tracks page-load state for a BaseWebActivity and drives its error view and load listeners. Each
 * page start makes the error view unclickable and notifies the start listeners. Finish and error
 * both count the page, settle the first-load flag and notify the over listeners; a finish hides
 * the error view, while an error shows it and makes it clickable. shouldOverrideUrlLoading sends
 * web and file links back through the activity and hands other schemes to the system.
 */
package com.lorrovik.alib.ui.web.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lorrovik.alib.ui.web.interfaces.OnLoadOverListener;
import com.lorrovik.alib.ui.web.interfaces.OnLoadStartListener;
import com.lorrovik.alib.ui.web.tbridge.JSBridgeUtil;

import java.util.LinkedList;
import java.util.List;

public class BaseWebViewClient {
    private BaseWebActivity<?> baseWebActivity;

    /**
     * 当前正在加载的url
     */
    private String currentUrl;

    /**
     * 已经完成加载的页面数量
     */
    private int loadedNum = 0;

    /**
     * 是否在首次加载过程中
     */
    private boolean isFirstLoadOver = true;

    /**
     * 是否正在加载网页
     */
    private boolean loading;

    /**
     * 进行下次加载时是否将回退栈重置为首个页面
     */
    boolean isResetToFirstLoad = false;

    /**
     * Listeners run in the order they were added, duplicates included, and each runs in its own
     * try so one that throws does not stop the rest.
     */
    private List<OnLoadStartListener> onLoadStartListenerList;
    private List<OnLoadOverListener> onLoadOverListenerList;


    private BaseWebViewClient(BaseWebActivity<?> baseWebActivity) {
        this.baseWebActivity = baseWebActivity;
        onLoadStartListenerList = new LinkedList<>();
        onLoadOverListenerList = new LinkedList<>();
    }

    static BaseWebViewClient with(BaseWebActivity<?> baseWebActivity) {
        return new BaseWebViewClient(baseWebActivity);
    }

    public void onPageStarted(String url, Bitmap favicon) {
        Log.e("######", url);
        // Error-view clicks stay off while a page loads and come back only on error.
        baseWebActivity.setErrorViewClickAble(false);
        currentUrl = url;
        loading = true;
        for (OnLoadStartListener onLoadStartListener : onLoadStartListenerList) {
            try {
                onLoadStartListener.onLoadStart(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onPageFinished(String url) {
        currentUrl = url;
        // The T bridge script is injected after every finished page, not only the first, whenever
        // a module is set.
        if (baseWebActivity.tJsBridgeModule != null) {
            JSBridgeUtil.injectionJSBridge(baseWebActivity);
        }
        boolean isFirst = false;
        // After loadUrl(url, true), the finish of that load clears history so back cannot go past
        // it. Example: pages A and B are loaded, then loadUrl(C, true); at C's finish history is
        // cleared, loadedNum becomes 1 and listeners get isFirst true.
        if (isResetToFirstLoad) {
            // 重置
            isResetToFirstLoad = false;
            baseWebActivity.getWebView().clearHistory();
            loadedNum = 1;
            isFirst = true;
        } else {
            // 正常加载结束
            loadedNum += 1;
            // Only the first finish or error since this client was created is reported as first;
            // later ones get false unless a reset is pending.
            if (isFirstLoadOver) {
                isFirst = true;
                isFirstLoadOver = false;
            }
        }
        baseWebActivity.setErrorViewShow(false);
        loading = false;
        for (OnLoadOverListener onLoadOverListener : onLoadOverListenerList) {
            try {
                onLoadOverListener.onLoadOver(isFirst, url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onReceivedError(String url, String description) {
        boolean isFirst = false;
        // Same bookkeeping as onPageFinished, so a failed load also uses up a pending reset and
        // the first-load flag.
        if (isResetToFirstLoad) {
            // 重置
            isResetToFirstLoad = false;
            baseWebActivity.getWebView().clearHistory();
            loadedNum = 1;
            isFirst = true;
        } else {
            // 加载出错结束
            loadedNum += 1;
            if (isFirstLoadOver) {
                isFirst = true;
                isFirstLoadOver = false;
            }
        }
        // The error view becomes tappable and visible, and its click reloads the page.
        baseWebActivity.setErrorViewClickAble(true);
        baseWebActivity.setErrorViewShow(true);
        loading = false;
        for (OnLoadOverListener onLoadOverListener : onLoadOverListenerList) {
            try {
                onLoadOverListener.onLoadOver(isFirst, url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Log.e("onReceivedError", description);
    }

    public boolean shouldOverrideUrlLoading(String url) {
        // Anything not starting with http or file, such as tel: links, goes to the system as a
        // view intent; if no app can handle it, the exception is printed and nothing else happens.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("file")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                baseWebActivity.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.e("######", "" + url);
            // Web and file links load through the activity, which also sets hasLoad; the method
            // returns true for every url.
            baseWebActivity.loadUrl(url);
        }
        return true;
    }

    void addOnLoadStartListener(OnLoadStartListener onLoadStartListener) {
        onLoadStartListenerList.add(onLoadStartListener);
    }

    void addOnLoadOverListener(OnLoadOverListener onLoadOverListener) {
        onLoadOverListenerList.add(onLoadOverListener);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isLoading() {
        return loading;
    }
}
