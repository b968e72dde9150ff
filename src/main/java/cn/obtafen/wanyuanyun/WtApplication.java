package cn.obtafen.wanyuanyun;

import android.content.Context;

import cn.obtafen.wanyuanyun.ui.debug.DebugUtil;

import com.lorrovik.alib.base.BaseApplication;

public class WtApplication extends BaseApplication {
    /**
     * A tapped push notification that arrived before JS registered its listener; handed out once
     * by WtNativePluginModule.getOfflineMsgByUserTap.
     */
    public static String offlineMsg;
    private static WtApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DebugUtil.initDebugModel(this);
    }

    public static WtApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
