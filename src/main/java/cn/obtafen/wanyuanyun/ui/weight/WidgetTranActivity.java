/*
 * Receives widget taps: it reads the click action from the intent, brings the app to the front,
 * schedules delivery of the action to the plugin listener and closes itself at once.
 */
package cn.obtafen.wanyuanyun.ui.weight;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.obtafen.wanyuanyun.uniPlugin.WtNativePluginModule;

import com.blankj.utilcode.util.AppUtils;
import com.lorrovik.alib.base.TransparentActivity;

public class WidgetTranActivity extends TransparentActivity{

    public static final String CLICK_ACTION_KEY = "CLICK_ACTION_KEY";

    @Override
    protected void initControl() {
        Intent intent = getIntent();
        String openPhoneAppWidgetClick = intent.getStringExtra(CLICK_ACTION_KEY);

        Log.d("即将打开uniapp","即将打开uniapp");
        AppUtils.launchApp(getPackageName());
        // finish does not cancel the delayed posts, because they run on a Handler of the main
        // looper and not in the activity's lifecycle.
        callWidgetClickListener(openPhoneAppWidgetClick,0);
        finish();
    }

    //启动app后，多次校验监听是否已经注册，然后进行回调
    private void callWidgetClickListener(String openPhoneAppWidgetClick, int i) {
        // Attempts 0 to 3 each wait 500 ms, so the listener is checked at about 0.5, 1, 1.5 and 2
        // seconds; if it is still missing after that, the action is dropped without notice.
        if (i > 3) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WtNativePluginModule.isWidgetClickListenerNull()) {
                    callWidgetClickListener(openPhoneAppWidgetClick, i + 1);
                } else {
                    WtNativePluginModule.onWidgetClick(openPhoneAppWidgetClick);
                }
            }
        },500);

    }
}
