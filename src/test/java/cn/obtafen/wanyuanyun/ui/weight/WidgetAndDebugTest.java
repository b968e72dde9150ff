/*
 * Exercises the home-screen widget, the widget pin request and the shake-to-open debug panel under
 * Robolectric. A widget tap is followed from the widget's click through WidgetTranActivity to the
 * launcher, and then to the JS listener registered on the module. Virtual time shows how long the
 * tap waits for a listener. Pin tests switch the shadow widget manager's pin support and the
 * device manufacturer to reach each guide dialog. Debug tests add an accelerometer, start the
 * debug model again, fake a shake, and press the panel's buttons, reading the utilcodex toasts
 * from their views.
 */
package cn.obtafen.wanyuanyun.ui.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtafen.wanyuanyun.RecordingCallback;
import cn.obtafen.wanyuanyun.R;
import cn.obtafen.wanyuanyun.ui.common.activity.MainActivity;
import cn.obtafen.wanyuanyun.ui.debug.DebugUtil;
import cn.obtafen.wanyuanyun.uniPlugin.WtNativePluginModule;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndDebugTest {
    /**
     * One listener serves both the widget and the notification callbacks, and calls lists its
     * answers in order.
     */
    private final RecordingCallback listener = new RecordingCallback();
    private final List<Object> calls = listener.answers;
    private final WtNativePluginModule module = new WtNativePluginModule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noListeners() {
        // utilcodex's provider starts it on a device; Robolectric starts no providers.
        com.blankj.utilcode.util.Utils.init(app);
        // Both listeners are cleared first, so none registered by an earlier test is still in
        // place when a test starts.
        module.registerWidgetClickListener(null);
        module.registerJPushMsg(null);
    }

    private Intent tapWidget() {
        // Creates a widget from the provider and layout, then clicks its view. The click starts
        // WidgetTranActivity from the application.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(OpenPhoneAppWidgetProvider.class, R.layout.weight_open_phone_layout);
        widgets.getViewFor(id).findViewById(R.id.open_phone_rl).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetTranActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void widgetTapOpensTheAppAndReachesTheJsListener() {
        // The trampoline starts the launcher and finishes at once.
        Activity trampoline = Robolectric.buildActivity(WidgetTranActivity.class, tapWidget()).setup().get();
        assertTrue(trampoline.isFinishing());
        assertEquals(LauncherActivityName, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The tap is held. A listener registered 900 ms later still gets exactly one call within
        // the next 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        module.registerWidgetClickListener(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, calls.size());
        assertEquals(OpenPhoneAppWidgetProvider.ACTION_OPEN_PHONE, calls.get(0));
    }

    private static final String LauncherActivityName = "cn.obtafen.wanyuanyun.ui.common.activity.LauncherActivity";

    @Test
    public void widgetTapGivesUpAfterFourChecks() {
        Robolectric.buildActivity(WidgetTranActivity.class, tapWidget()).setup();
        // After 2100 ms with no listener the tap is dropped, and a listener registered then gets
        // nothing in 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        module.registerWidgetClickListener(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void pinFallsBackToTheGuideWhereTheLauncherCannotPinAndGuidesXiaomi() {
        PandoraEntryActivity page = Robolectric.setupActivity(PandoraEntryActivity.class);
        // The module shows its dialogs through a uni-app instance bound to this page.
        module.mUniSDKInstance = new UniSDKInstance(page);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // When the launcher supports pinning, no guide dialog appears.
        widgets.setRequestPinAppWidgetSupported(true);
        module.requestPinAppWidget();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getFragmentManager().findFragmentByTag("PromptDialog"));

        // Without pin support the PromptDialog guide appears, and its yes button dismisses it.
        widgets.setRequestPinAppWidgetSupported(false);
        module.requestPinAppWidget();
        shadowOf(Looper.getMainLooper()).idle();
        View guide = page.getFragmentManager().findFragmentByTag("PromptDialog").getView();
        assertEquals("添加小部件指南", ((TextView) guide.findViewById(R.id.prompt_title_tv)).getText().toString());
        guide.findViewById(R.id.prompt_yes_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getFragmentManager().findFragmentByTag("PromptDialog"));

        // Xiaomi asks for the shortcut permission first and, once it is granted, pins and shows its own guide.
        ShadowBuild.setManufacturer("Xiaomi");
        // With the shortcut permission already granted, this manufacturer's branch goes on to pin
        // and show its own guide, whose text names that permission.
        shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        widgets.setRequestPinAppWidgetSupported(true);
        module.requestPinAppWidget();
        shadowOf(Looper.getMainLooper()).idle();
        guide = page.getFragmentManager().findFragmentByTag("PromptDialog").getView();
        assertTrue(((TextView) guide.findViewById(R.id.prompt_content_tv)).getText().toString().contains("桌面快捷方式权限"));
    }

    /** The panel's toasts come from utilcodex, which shows its text in a view of its own. */
    private static String toast() {
        // Lets 300 ms of virtual time pass so posted toasts are shown before the latest one is
        // read. The result is null when no toast exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : textIn(toast.getView());
    }

    /**
     * Searches depth first and returns the first non-empty TextView text, or null when there is
     * none.
     */
    private static String textIn(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        // The instanceof test in the condition guards the casts, so a view that is not a group
        // never enters the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = textIn(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Sends two accelerometer readings with 150 ms of real time between them. The second is far
     * from the first, which counts as a shake. Idling afterwards runs the work the panel posted.
     */
    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 9.8f, 0}).build());
        Thread.sleep(150);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{15, -9.8f, 12}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void withAccelerometer() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so getDefaultSensor finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The app started before the test could add the sensor; start the panel again as the app does.
        DebugUtil.initDebugModel(app);
    }

    @Test
    public void shakeOpensThePanelOnlyInFrontOfTheUniAppPage() throws Exception {
        withAccelerometer();
        Robolectric.setupActivity(MainActivity.class);
        // With MainActivity in front, a shake opens no dialog.
        shake();
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.setupActivity(PandoraEntryActivity.class);
        shake();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof BottomSheetDialog && panel.isShowing());
        // The panel's system info includes SDK_INT as Robolectric reports it.
        assertTrue(((TextView) panel.findViewById(R.id.sys_info_tv)).getText().toString().contains("Build.VERSION.SDK_INT = 35"));
        // Dismissing and idling closes the panel, so it is not left showing after the test.
        panel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelButtonsFireListenersOrSayNoneIsRegistered() throws Exception {
        withAccelerometer();
        Robolectric.setupActivity(PandoraEntryActivity.class);
        shake();
        Dialog panel = ShadowDialog.getLatestDialog();

        // With no listener registered, each test button shows a toast saying none is registered.
        panel.findViewById(R.id.test_click_widget_bt).performClick();
        assertEquals("小部件点击监听未注册", toast());
        panel.findViewById(R.id.test_click_notify_bt).performClick();
        assertEquals("通知点击监听未注册", toast());

        module.registerWidgetClickListener(listener);
        module.registerJPushMsg(listener);
        panel.findViewById(R.id.test_click_widget_bt).performClick();
        panel.findViewById(R.id.test_click_notify_bt).performClick();
        assertEquals(OpenPhoneAppWidgetProvider.ACTION_OPEN_PHONE, calls.get(0));
        // The notify button sends a fixed extras JSON to the push listener, exactly the text
        // asserted here.
        assertEquals("{\"n_extras\":{\"messageType\": 5}}", calls.get(1));

        EditText address = panel.findViewById(R.id.ping_url_et);
        assertFalse(address.getText().toString().isEmpty());
        // The ping address starts filled in. Clearing it and pressing ping shows a toast asking
        // for an address.
        panel.findViewById(R.id.ping_clean_tv).performClick();
        panel.findViewById(R.id.ping_bt).performClick();
        assertEquals("请输入要ping的地址", toast());
        assertNotNull(panel.findViewById(R.id.test_add_widget_bt));
        panel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
