/*
 * Asks the launcher to pin the OpenPhoneAppWidgetProvider widget, choosing a path by manufacturer
 * and falling back to in-app instructions. requestPinWidget4MulMan picks the path,
 * requestPinAppWidget makes the system request and runs a failure callback, and the two guide
 * methods show PromptDialog text; the nested Consumer carries that callback.
 */
package cn.obtafen.wanyuanyun.ui.weight;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;

import com.blankj.utilcode.util.PermissionUtils;
import com.lorrovik.alib.ui.simple.prompt.PromptDialog;

import java.util.List;
import java.util.Objects;

public class WidgetUtils {


    public static void requestPinWidget4MulMan(Activity activity) {
        String manufacturer = Build.MANUFACTURER;
        // Xiaomi first asks for the shortcut permission. Once it is granted, the Xiaomi guide
        // appears both when pinning fails (through the failure callback) and when the request was
        // sent (through the true branch); a denial shows the general guide. Vivo never tries
        // pinning, and other makers see the general guide only on failure.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            PermissionUtils.permission("com.android.launcher.permission.INSTALL_SHORTCUT")
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            boolean requestPinAppWidgetResult = requestPinAppWidget(activity, WidgetUtils::showManualGuide4Xm);
                            if (requestPinAppWidgetResult) {
                                showManualGuide4Xm(activity);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            showManualGuide(activity);
                        }
                    })
                    .request();
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            showManualGuide(activity);
        } else {
            requestPinAppWidget(activity, WidgetUtils::showManualGuide);
        }
    }

    private static boolean requestPinAppWidget(Activity activity, Consumer<Activity> addWidgetFailFunc){
        boolean addWidgetResult = false;
        // Below Android 8.0, or when the launcher reports no pin support, addWidgetResult stays
        // false and the failure callback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AppWidgetManager appWidgetManager = (AppWidgetManager) activity.getSystemService(Context.APPWIDGET_SERVICE); // 获取系统App小部件管理服务
            final ComponentName componentName = new ComponentName(activity, OpenPhoneAppWidgetProvider.class); // 目标小部件对应的组件名称类
            if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {// 检查当前启动器是否支持固定小部件
                // Broadcast delivered to the provider if the pin succeeds.
                PendingIntent pinnedWidgetCallbackIntent = PendingIntent.getBroadcast(activity, 0,
                        new Intent(activity, OpenPhoneAppWidgetProvider.class),
                        PendingIntent.FLAG_IMMUTABLE);
                // True means the launcher accepted the request, not that the user added the
                // widget.
                addWidgetResult = appWidgetManager.requestPinAppWidget(componentName, null, pinnedWidgetCallbackIntent);// 向当前启动器请求固定特定小部件
            }
        }
        // A null callback skips the fallback, and the return value still reports the request
        // result.
        if (!addWidgetResult && addWidgetFailFunc != null) {
            addWidgetFailFunc.accept(activity);
        }
        return addWidgetResult;
    }

    private static void showManualGuide(Activity activity) {
        PromptDialog.get().title("添加小部件指南")
                .prompt("请长按桌面 -> 选择「小部件」 -> 找到本应用并添加。")
                .yesText("确定")
                .show(activity);
    }

    private static void showManualGuide4Xm(Activity activity) {
        PromptDialog.get().title("添加小部件指南")
                .prompt("    如未添加成功，请检查是否授予“桌面快捷方式权限”。\n" +
                        "    或者长按桌面 -> 选择「小部件」 -> 点击「放大镜」搜索 -> 点击底部「安卓小部件」 -> 找到本应用并添加。")
                .gravity(Gravity.LEFT)
                .yesText("确定")
                .show(activity);
    }

    @FunctionalInterface
    public interface Consumer<T> {
        void accept(T t);

        default Consumer<T> andThen(Consumer<? super T> after) {// 返回一个组合Consumer，依次执行此操作，然后执行之后的操作
            Objects.requireNonNull(after);// 检查指定的对象是否为非null
            return (t) -> {
                this.accept(t);// 执行此操作
                after.accept(t);// 执行之后的操作
            };
        }
    }
}
