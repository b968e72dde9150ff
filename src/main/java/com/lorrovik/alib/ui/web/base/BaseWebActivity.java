/*
 * Base screen that hosts a web view behind the BaseWebView interface and adds a title bar,
 * progress bar, optional error view, back-key handling and two JavaScript bridge styles. initView
 * builds the layout and gets the web view from the subclass, and initControl creates the helper
 * clients that update progress and error state. onCreate then calls onWebPagePrepared and loads a
 * fixed default page only if nothing has been loaded yet. Lifecycle calls are passed on to the web
 * view, and back presses step through web history before the screen is left.
 */
package com.lorrovik.alib.ui.web.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorrovik.alib.R;
import com.lorrovik.alib.base.BaseActivity;
import com.lorrovik.alib.ui.web.dsbridge.OnReturnValue;
import com.lorrovik.alib.ui.web.interfaces.OnLoadOverListener;
import com.lorrovik.alib.ui.web.interfaces.OnLoadStartListener;
import com.lorrovik.alib.ui.web.tbridge.JSBridgeModule;
import com.lorrovik.alib.views.TitleView;

public abstract class BaseWebActivity<T extends BaseWebView<?>> extends BaseActivity {

    /**
     * Set only in initView from createWebView; the lifecycle and bridge methods use it without a
     * null check.
     */
    protected T tWebView;
    /**
     * Package-visible so BaseWebViewClient can inject the bridge script after each page finishes;
     * null means no T bridge is set.
     */
    JSBridgeModule tJsBridgeModule;

    protected TitleView tWebTitle;
    protected ProgressBar tWebProgress;
    protected FrameLayout tWebContainerFl;
    protected RelativeLayout tWebParentRl;

    /**
     * Stays null until a setErrorView method runs; until then the show and clickable helpers do
     * nothing.
     */
    protected View tWebErrorView;

    protected BaseWebViewClient baseWebViewClient;
    protected BaseWebChromeClient baseWebChromeClient;

    /**
     * Set by every load call, so a page loaded inside onWebPagePrepared stops onCreate from
     * loading the default page.
     */
    protected boolean hasLoad = false;

    /**
     * These three are filled in by setCustomLayout and read once in initView, so they must be set
     * before that, for example in beforeWebPagePrepare.
     */
    protected boolean isCustomLayout = false;
    protected int customLayoutRes;
    protected int containerId;

    /**
     * Read in initView and initListener; changing it later through setShowNativeTitle changes
     * visibility but adds no back listener.
     */
    protected boolean showNativeTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tWebView is assigned only in initView, so this block runs only when initView has already
        // run inside super.onCreate.
        if (tWebView != null) {
            onWebPagePrepared();
            if (!hasLoad) {
                // Fallback page, loaded only when onWebPagePrepared called neither loadUrl nor
                // loadDataWithBaseURL.
                tWebView.loadUrl("https://www.baidu.com");
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        beforeWebPagePrepare();

        // In custom mode the standard web layout is inflated into the subclass's container, so the
        // ids looked up below still come from that layout; containerId must exist in
        // customLayoutRes or addView hits a null parent.
        if (isCustomLayout) {
            setContentView(customLayoutRes);
            ViewGroup customLayoutRootView = findViewById(containerId);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_web_page, customLayoutRootView, false);
            customLayoutRootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(R.layout.activity_web_page);
        }

        tWebParentRl = findViewById(R.id.t_web_parent_rl);

        tWebTitle = findViewById(R.id.t_web_title);
        if (showNativeTitle) {
            tWebTitle.setVisibility(View.VISIBLE);
        } else {
            tWebTitle.setVisibility(View.GONE);
        }

        tWebProgress = findViewById(R.id.t_web_progress);

        tWebContainerFl = findViewById(R.id.t_web_container_fl);

        tWebView = createWebView();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view returned by the wrapper fills the container frame.
        tWebContainerFl.addView(tWebView.getWebView(), layoutParams);

        // Turns on hardware acceleration for the whole window after the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * 在设置布局和创建WebView实例之前调用
     */
    protected void beforeWebPagePrepare() {

    }

    /**
     * WebView创建完成后，在onCreate中回调
     */
    protected abstract void onWebPagePrepared();

    @Override
    protected void initControl() {
        // Clients are created here, after initView; load listeners added before this point are
        // dropped silently.
        baseWebViewClient = BaseWebViewClient.with(this);
        baseWebChromeClient = BaseWebChromeClient.with(this);
    }

    @Override
    protected void initListener() {
        if (showNativeTitle) {
            // The title's back button goes through the same path as the back key.
            tWebTitle.setBackListener(view -> webBack());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        tWebView.destroy();
        super.onDestroy();
    }

    /**
     * 创建WebView
     */
    protected abstract T createWebView();

    /**
     * 清空缓存和cookie
     */
    public abstract void clearCacheAndCookie();

    public T getWebView() {
        return tWebView;
    }

    /**
     * 设置自定义布局
     *
     * <p>传入的布局文件中必须要包含一个id为{@code containerId} 的控件，将用来包含默认webView所处的View
     *
     * @param customLayoutRes e：R.layout.haha
     * @param containerId     e : R.id.webContainerRl
     */
    protected final void setCustomLayout(int customLayoutRes, int containerId) {
        // Only stores the values; they take effect only if set before initView runs.
        this.isCustomLayout = true;
        this.customLayoutRes = customLayoutRes;
        this.containerId = containerId;
    }

    /**
     * Called by BaseWebViewClient: the error view is hidden when a page finishes and shown when an
     * error is received.
     */
    void setErrorViewShow(boolean isShow) {
        if (tWebErrorView == null) {
            return;
        }
        tWebErrorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Made clickable on error so a tap can reload; each new page start turns clicks off again.
     */
    void setErrorViewClickAble(boolean clickAble) {
        if (tWebErrorView == null) {
            return;
        }
        tWebErrorView.setClickable(clickAble);
    }

    /**
     * 设置一个加载错误的view
     */
    protected void setErrorViewEasy(View errorView) {
        // Uses a view already in the layout as it is, unlike setErrorView, which adds the view
        // itself; a click reloads the current page.
        if (errorView == null) {
            return;
        }
        this.tWebErrorView = errorView;
        this.tWebErrorView.setOnClickListener(v -> {
            tWebView.reload();
        });
    }

    protected void setErrorViewEasy(int rootViewId) {
        View errorView = findViewById(rootViewId);
        setErrorViewEasy(errorView);
    }

    /**
     * 设置一个加载错误的view
     */
    protected void setErrorView(View errorView) {
        // tWebParentRl is set in initView, so this throws if called before the layout exists;
        // onWebPagePrepared is the first hook where it is ready.
        if (tWebParentRl == null) {
            throw new RuntimeException("设置加载错误view必须在onWebPagePrepared中调用");
        }
        this.tWebErrorView = errorView;
        this.tWebErrorView.setOnClickListener(v -> {
            tWebView.reload();
        });
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Placed below the title bar and kept hidden until BaseWebViewClient reports an error.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.t_web_title);
            tWebParentRl.addView(tWebErrorView, layoutParams);
            tWebErrorView.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void setErrorView(int errorViewRes) {
        // Inflated with no parent so that setErrorView can add it with its own layout params.
        View errorView = View.inflate(BaseWebActivity.this, errorViewRes, null);
        setErrorView(errorView);
    }

    /**
     * 设置是否显示原生标题
     */
    protected void setShowNativeTitle(boolean showNativeTitle) {
        this.showNativeTitle = showNativeTitle;
        // Before initView runs, the flag is only stored, and initView applies it.
        if (tWebTitle != null) {
            if (showNativeTitle) {
                tWebTitle.setVisibility(View.VISIBLE);
            } else {
                tWebTitle.setVisibility(View.GONE);
            }
        }
    }

    public final void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * With isResetToFirstLoad, the client clears back history when this load finishes, so the new
     * page becomes the first entry. hasLoad is set before the checks, so even an ignored call
     * stops onCreate's default page.
     */
    public final void loadUrl(String url, boolean isResetToFirstLoad) {
        hasLoad = true;
        if (isResetToFirstLoad) {
            baseWebViewClient.isResetToFirstLoad = true;
        }
        if (tWebView != null && !TextUtils.isEmpty(url)) {
            tWebView.loadUrl(url);
        }
    }

    public final void loadDataWithBaseURL(String baseUrl, String html, String mimeType, String encoding, String failUrl) {
        hasLoad = true;
        if (tWebView != null) {
            tWebView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, failUrl);
        }
    }

    public void evaluateJavascript(String script) {
        if (tWebView != null) {
            tWebView.evaluateJavascript(script);
        }
    }

    /**
     * 设置T桥方式的js交互接口
     */
    public final void setTJSBridge(JSBridgeModule jsBridgeModule) {
        tJsBridgeModule = jsBridgeModule;
        if (tJsBridgeModule == null) {
            return;
        }
        // init runs before the module is exposed to page scripts under the name JSBridgeModule; a
        // null module only clears the field.
        tJsBridgeModule.init(this);
        tWebView.addJavascriptInterface(tJsBridgeModule, "JSBridgeModule");
    }

    /**
     * 添加DSBridge类型的js交互接口
     */
    public final void addDSBridge(Object jsObj, String jsObjName) {
        // The DSBridge methods pass straight through to the wrapped web view, which owns the named
        // objects and the handler calls.
        tWebView.addJavascriptObject(jsObj, jsObjName);
    }

    /**
     * 删除DSBridge类型的js交互接口
     */
    public final void removeDSBridge(String jsObjName) {
        tWebView.removeJavascriptObject(jsObjName);
    }

    /**
     * 调用DSBridge类型的js方法
     */
    public final void callDSMethod(String methodName, Object[] args) {
        tWebView.callHandler(methodName, args);
    }

    public final <T> void callDSMethod(String methodName, OnReturnValue<T> handler) {
        tWebView.callHandler(methodName, handler);
    }

    /**
     * 调用DSBridge类型的js方法
     */
    public final <T> void callDSMethod(String methodName, Object[] args, OnReturnValue<T> handler) {
        tWebView.callHandler(methodName, args, handler);
    }

    /**
     * 判断是否存在某个DSBridge类型js方法
     */
    public final void hasDSMethod(String methodName, OnReturnValue<Boolean> handler) {
        tWebView.hasJavascriptMethod(methodName, handler);
    }

    /**
     * 添加WebView开始加载的监听
     */
    public final void addOnLoadStartListener(OnLoadStartListener onLoadStartListener) {
        if (baseWebViewClient != null) {
            baseWebViewClient.addOnLoadStartListener(onLoadStartListener);
        }
    }

    /**
     * 添加WebView加载结束时的监听
     */
    public final void addOnLoadOverListener(OnLoadOverListener onLoadOverListener) {
        if (baseWebViewClient != null) {
            baseWebViewClient.addOnLoadOverListener(onLoadOverListener);
        }
    }

    // =================================一般辅助=======================================

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even when the page cannot go back; webBack decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses see the press first through onBackDown; returning true stops web navigation.
     */
    private void webBack() {
        boolean backDowned = onBackDown();
        if (!backDowned) {
            webGoBack();
        }
    }

    protected boolean onBackDown() {
        return false;
    }

    /**
     * Steps back through web history, and calls onBackDownAndWebCantGoBack only when no history is
     * left.
     */
    protected void webGoBack() {
        if (tWebView.canGoBack()) {
            tWebView.goBack();
        } else {
            onBackDownAndWebCantGoBack();
        }
    }

    protected void onBackDownAndWebCantGoBack() {
        // Override to change what happens when web history is empty.
        backToPhoneHome();
    }
}
