/*
 * Supplies a home-screen widget whose tap carries ACTION_OPEN_PHONE into the app. onUpdate
 * rebuilds each listed widget id through updateAppWidget, which points the widget's root view at
 * WidgetTranActivity with that action as an extra, applies Huawei-only padding and text sizes, and
 * pushes the views to AppWidgetManager. Because updateAppWidget is static, code outside a system
 * update can also call it.
 */
package cn.obtafen.wanyuanyun.ui.weight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import cn.obtafen.wanyuanyun.R;

import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lorrovik.alib.utils.DpUtil;

public class OpenPhoneAppWidgetProvider extends AppWidgetProvider {

    /**
     * The value carried in the click intent and passed on to WtNativePluginModule.onWidgetClick,
     * both from a real tap and from the debug sheet.
     */
    public static final String ACTION_OPEN_PHONE = "szab.obtafen.ACTION_OPEN_PHONE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 遍历每个小部件实例
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // 当第一个小部件被添加时调用
    }

    @Override
    public void onDisabled(Context context) {
        // 当最后一个小部件被删除时调用
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId) {
        // 构建RemoteViews对象，用于更新小部件布局
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weight_open_phone_layout);
        // 设置点击事件，打开WidgetTranActivity
        Intent intent = new Intent(context, WidgetTranActivity.class);
        intent.putExtra(WidgetTranActivity.CLICK_ACTION_KEY, ACTION_OPEN_PHONE);
        // Request code 1003 with FLAG_UPDATE_CURRENT gives every widget instance the same
        // PendingIntent, refreshed with the latest extra; FLAG_IMMUTABLE meets the mutability flag
        // that newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1003, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.open_phone_rl, pendingIntent);


        // Runs after the click handler is set and before the update, so the adjusted padding goes
        // out in the same RemoteViews.
        updateLayout4DiffRom(context, views);

        // 更新小部件
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.i("###", "updateAppWidget" + appWidgetId);
    }

    private static void updateLayout4DiffRom(Context context, RemoteViews views) {
        // Other ROMs keep the layout's own padding and text size. A Huawei screen picks one of
        // three settings by pixel size: a 1080-wide screen gets 9/12 dp vertical padding and 12.5
        // sp text; 1440 by 3120 has width over 1080 and height over 2500, so it gets 8/2.5 dp and
        // 14 sp; a wider screen up to 2500 high gets 10/17 dp and keeps its text size.
        if (RomUtils.isHuawei()) {
            int screenHeight = ScreenUtils.getScreenHeight();
            int screenWidth = ScreenUtils.getScreenWidth();
            if (screenWidth <= 1080) {
                views.setViewPadding(R.id.open_phone_rl, 0, DpUtil.dp2px(context,9),0,DpUtil.dp2px(context,12));
                views.setViewPadding(R.id.open_phone_tv, 0, DpUtil.dp2px(context,2),0,0);
                views.setTextViewTextSize(R.id.open_phone_tv, TypedValue.COMPLEX_UNIT_SP, 12.5f);
            } else {
                if (screenHeight> 2500) {
                    views.setViewPadding(R.id.open_phone_rl, 0, DpUtil.dp2px(context,8),0,DpUtil.dp2px(context,2.5f));
                    views.setViewPadding(R.id.open_phone_tv, 0, DpUtil.dp2px(context,2),0,0);
                    views.setTextViewTextSize(R.id.open_phone_tv, TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    views.setViewPadding(R.id.open_phone_rl, 0, DpUtil.dp2px(context,10),0,DpUtil.dp2px(context,17));
                    views.setViewPadding(R.id.open_phone_tv, 0, DpUtil.dp2px(context,2),0,0);
                }
            }
        }
    }
}
