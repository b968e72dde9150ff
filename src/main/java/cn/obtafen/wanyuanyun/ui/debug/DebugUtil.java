/*
 * Builds a shake-triggered debug bottom sheet for the uni-app host screen. initDebugModel creates
 * one ShakeDetector and registers lifecycle callbacks, which start sensing and record the activity
 * only while a PandoraEntryActivity is resumed, and stop sensing and clear it on pause. A shake
 * calls showDebugDialog, which shows device and screen facts and buttons that request a widget
 * pin, fire the widget and notification callbacks of WtNativePluginModule, and ping a host. The
 * callbacks, the detector and the dialog share the static fields below.
 */
package cn.obtafen.wanyuanyun.ui.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.obtafen.wanyuanyun.R;
import cn.obtafen.wanyuanyun.WtApplication;
import cn.obtafen.wanyuanyun.ui.weight.OpenPhoneAppWidgetProvider;
import cn.obtafen.wanyuanyun.ui.weight.WidgetUtils;
import cn.obtafen.wanyuanyun.uniPlugin.WtNativePluginModule;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.dcloud.PandoraEntryActivity;

public class DebugUtil {

    /**
     * The detector exists before the callbacks are registered, so onActivityResumed never finds
     * shakeDetector null; this context is also the one the sheet later inflates its layout from
     * and reads the window service through.
     */
    public static void initDebugModel(Context context){
        shakeDetector = new ShakeDetector(context, new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                showDebugDialog(context);
            }
        });
        WtApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Only resume and pause do anything; every other hook is empty.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Other activities neither start the detector nor set currentDebugActivity, so shakes
            // on them are ignored.
            if (activity instanceof PandoraEntryActivity) {
                currentDebugActivity = activity;
                shakeDetector.start();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof PandoraEntryActivity) {
                // Clearing the reference on pause keeps the sheet from being built on an activity
                // that is no longer in front.
                currentDebugActivity = null;
                shakeDetector.stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    private static ShakeDetector shakeDetector;
    /**
     * Non-null while a sheet is showing; reset by its dismiss listener.
     */
    private static BottomSheetDialog debugDialog;
    private static Activity currentDebugActivity;


    /**
     * A shake only arrives between resume and pause of PandoraEntryActivity, so
     * currentDebugActivity is set here and the sheet attaches to that activity's window.
     */
    private static void showDebugDialog(Context context) {
        // Shakes while the sheet is open do nothing, so at most one sheet exists at a time.
        if (debugDialog != null) {
            return;
        }
        debugDialog = new BottomSheetDialog(currentDebugActivity);
        View view = LayoutInflater.from(context).inflate(R.layout.debug_input_layout, null);
        debugDialog.setContentView(view);

        TextView sysInfoTv = view.findViewById(R.id.sys_info_tv);
        int sdkVer = Build.VERSION.SDK_INT;
        String versionRel = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Width and height swap with orientation, so the max and min below report the long and
        // short edges either way: a landscape 2400 by 1080 reading still prints max 2400 and min
        // 1080.
        int screenMaxDimension = displayMetrics.widthPixels;
        int screenMinDimension = displayMetrics.heightPixels;
        sysInfoTv.setText(
                "Build.VERSION.SDK_INT = " + sdkVer + "\n" +
                "Build.VERSION.RELEASE = " + versionRel + "\n" +
                "Build.BRAND = " + brand + "\n" +
                "Build.MODEL = " + model + "\n" +
                "Build.MANUFACTURER = " + manufacturer + "\n" +
                "maxDimension = " + Math.max(screenMaxDimension, screenMinDimension) + "\n" +
                "minDimension = " + Math.min(screenMaxDimension, screenMinDimension) + "\n"
        );


        Button testAddWidget = view.findViewById(R.id.test_add_widget_bt);
        testAddWidget.setOnClickListener(v -> WidgetUtils.requestPinWidget4MulMan(currentDebugActivity));

        Button testClickWidget = view.findViewById(R.id.test_click_widget_bt);
        testClickWidget.setOnClickListener(v -> {
            // Each test button checks that the plugin listener exists and shows a toast in both
            // cases, so a press before the listener is registered calls nothing.
            if (WtNativePluginModule.isWidgetClickListenerNull()) {
                ToastUtils.showShort("小部件点击监听未注册");
            } else {
                WtNativePluginModule.onWidgetClick(OpenPhoneAppWidgetProvider.ACTION_OPEN_PHONE);
                ToastUtils.showShort("回调了小部件点击监听");
            }
        });

        Button testClickNotify = view.findViewById(R.id.test_click_notify_bt);
        testClickNotify.setOnClickListener(v -> {
            if (WtNativePluginModule.isPushCallBackNull()) {
                ToastUtils.showShort("通知点击监听未注册");
            } else {
                // Passes a fixed JSON string whose n_extras object holds messageType 5 to the
                // registered push callback.
                WtNativePluginModule.executePushCallBack("{\"n_extras\":{\"messageType\": 5}}");
                ToastUtils.showShort("回调了通知点击监听");
            }
        });

        EditText pingUrlET = view.findViewById(R.id.ping_url_et);
        // Prefills the host field; the clear link empties it, and an empty field stops the ping
        // with a toast.
        pingUrlET.setText("devserver.example");
        TextView clearPingUrlTV = view.findViewById(R.id.ping_clean_tv);
        clearPingUrlTV.setOnClickListener(v -> pingUrlET.setText(""));
        Button testPingButton = view.findViewById(R.id.ping_bt);
        testPingButton.setOnClickListener(v -> {
            // The text is trimmed only when pinging, so a field of only spaces passes the empty
            // check and is pinged as an empty string.
            String url = pingUrlET.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showShort("请输入要ping的地址");
                return;
            }
            // Pings off the main thread; the answer comes back on it.
            NetworkUtils.isAvailableByPingAsync(url.trim(), isPingOK -> {
                if (isPingOK) {
                    ToastUtils.showShort("ping通了");
                } else {
                    ToastUtils.showShort("ping不通");
                }
            });
        });


        // Resetting the field on dismiss lets the next shake build a fresh sheet; without it the
        // guard above would block every later shake.
        debugDialog.setOnDismissListener(dialog -> debugDialog = null);
        debugDialog.show();
    }


    /**
     * 弹出简单对话框
     */
    private static void showSimpleAlertDialog(Context context, String msg) {
        // Confirm and cancel only dismiss; the neutral button copies msg to the clipboard and
        // shows a toast, and the dialog closes after any button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确认", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setNeutralButton("复制到剪贴板", (dialog, which) -> {
                    ClipboardUtils.copyText(msg);
                    ToastUtils.showShort("已复制到剪贴板");
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
