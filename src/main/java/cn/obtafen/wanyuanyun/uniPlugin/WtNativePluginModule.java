/*
 * Exposes native functions to uni-app JavaScript through UniJSMethod methods. They cover WeChat
 * mini program launch, the API level, file picking, JPush setup, widget pinning and the update
 * dialog. Callbacks registered from JavaScript are kept in static fields. This lets static
 * methods, called from outside any module instance, send push data and widget actions back later.
 * A new registration replaces the previous one.
 */
package cn.obtafen.wanyuanyun.uniPlugin;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import cn.obtafen.wanyuanyun.WtApplication;
import cn.obtafen.wanyuanyun.network.mapper.Version;
import cn.obtafen.wanyuanyun.ui.common.activity.FilePickerActivity;
import cn.obtafen.wanyuanyun.ui.weight.WidgetUtils;
import cn.obtafen.wanyuanyun.wxapi.MyWxApiImpl;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class WtNativePluginModule extends UniModule {

    private static JSCallback pushCallBack;
    private static JSCallback widgetClickListener;

    // 跳转微信小程序
    @UniJSMethod
    public void launchWXMiniProgram(String dataString, UniJSCallback callback) {
        MyWxApiImpl.uniLaunchWXMiniProgram(dataString, callback);
    }

    // 同步执行，注意这里不用写 callback
    @UniJSMethod(uiThread = false)
    public String getSysInfo() {
        // On a device with SDK_INT 30 this returns {"apiLevel":30}.
        Map<String, Object> data = new HashMap<>();
        data.put("apiLevel", Build.VERSION.SDK_INT);
        return JSON.toJSONString(data);
    }

    // 选取文件
    @UniJSMethod
    public void openFilePicker(String typeId, UniJSCallback callback) {
        // Without a uni-app instance there is no context for the picker. The callback then gets an
        // error result, serialized the same way as a picker result.
        if (mUniSDKInstance != null) {
            FilePickerActivity.openFilePicker(mUniSDKInstance.getContext(), callback);
        } else {
            // 如果没有上下文，直接报错
            FilePickerActivity.FilePickerResultGroup resultGroup =
                    new FilePickerActivity.FilePickerResultGroup("Uni上下文对象为空，无法调起");
            callback.invoke(JSON.toJSONString(resultGroup));
        }
    }

    @UniJSMethod
    public void initJPush() {
        String id  = JPushInterface.getRegistrationID(WtApplication.getContext());
        Log.d("initJPush", "initJPush: id = " + id );
        Log.d("initJPush", id.length() + "");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(WtApplication.getContext());
    }

    @UniJSMethod
    public void requestPinAppWidget() {
        // Only an Activity context is passed on; with any other context the request does nothing.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            WidgetUtils.requestPinWidget4MulMan((Activity)mUniSDKInstance.getContext());
        }
    }

    @UniJSMethod(uiThread = false)
    public void registerWidgetClickListener(UniJSCallback listener) {
        widgetClickListener = listener;
    }

    public static void onWidgetClick(String action) {
        Log.d("传递给uniapp的小部件点击action", action);
        // Reading the field once keeps the check and the call on the same callback even if
        // JavaScript re-registers meanwhile. invokeAndKeepAlive lets one callback receive every
        // later click.
        JSCallback listener = widgetClickListener;
        if(listener != null){
            listener.invokeAndKeepAlive(action);
        }
    }

    public static Boolean isWidgetClickListenerNull() {
        return widgetClickListener == null;
    }

    @UniJSMethod(uiThread = false)
    public void registerJPushMsg(UniJSCallback callback) {
        pushCallBack = callback;
    }

    @UniJSMethod(uiThread = false)
    public String getOfflineMsgByUserTap() {
        // Read and clear: a second call returns null until WtApplication stores another message.
        String msg = WtApplication.offlineMsg;
        WtApplication.offlineMsg = null;
        return msg;
    }

    @UniJSMethod(uiThread = false)
    public String getJPushRegId() {
        return JPushInterface.getRegistrationID(WtApplication.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void appUpGrade(String data) {
        Log.d("调checkAppUpdate了", data);
        // data = {"versionCode"："1.2","downloadUrl"：".....apk","isForce":0,"content":"......"}
        JSONObject json = JSONObject.parseObject(data);
        // versionCode becomes the title, downloadUrl the url, isForce the value given to setIsAuto
        // and content the content. The version number is fixed at 2.
        Version version = new Version();
        version.setTitle(json.getString("versionCode"));
        version.setUrl(json.getString("downloadUrl"));
        version.setIsAuto(json.getInteger("isForce"));
        version.setContent(json.getString("content"));
        version.setVersion(2);
        // The dialog needs an Activity for its fragment manager, so with any other context nothing
        // is shown.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            VersionUpdateDialog.versionPrompt((Activity)mUniSDKInstance.getContext(), version);
        }
    }

    /**
     * Requires registerJPushMsg to have run first; callers can check isPushCallBackNull before
     * calling.
     */
    public static void executePushCallBack(String data){
        Log.d("传递给uniapp的参数", data);
        pushCallBack.invokeAndKeepAlive(data);
    }
    public static Boolean isPushCallBackNull(){
        return pushCallBack == null;
    }
}
