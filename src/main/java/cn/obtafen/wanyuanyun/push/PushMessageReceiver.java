package cn.obtafen.wanyuanyun.push;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.obtafen.wanyuanyun.WtApplication;
import cn.obtafen.wanyuanyun.uniPlugin.WtNativePluginModule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;

/**
 * A tapped push notification opens the app and goes to JS's push listener as
 * {"n_title": …, "n_content": …, "n_extras": {…}}; before JS has registered one, it waits in
 * WtApplication.offlineMsg for getOfflineMsgByUserTap.
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        JSONObject payload = new JSONObject(true);
        payload.put("n_title", message.notificationTitle);
        payload.put("n_content", message.notificationContent);
        payload.put("n_extras", message.notificationExtras == null ? new JSONObject() : JSON.parseObject(message.notificationExtras));
        String data = payload.toJSONString();
        AppUtils.launchApp(context.getPackageName());
        if (!WtNativePluginModule.isPushCallBackNull()) {
            WtNativePluginModule.executePushCallBack(data);
        } else {
            WtApplication.offlineMsg = data;
        }
    }
}
