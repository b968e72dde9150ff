/*
 * Runs the app under Robolectric the way the platform and the uni-app host would, and prints what
 * each step reaches instead of asserting anything. It reads the plug-in list from the app's assets
 * and starts every hook class named there. It then builds the launcher from the package's launch
 * intent, grants whatever permissions it asks for, and lets the splash delay pass before it opens
 * the main screen from the intent the launcher started. Last, it creates each plug-in module
 * against a uni-app page, keeps the modules by name in a shared map, and calls them by reflection
 * for system info, start extras, an upgrade prompt and the file picker.
 */
package cn.obtafen.wanyuanyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import cn.obtafen.wanyuanyun.ui.common.activity.FilePickerActivity;
import cn.obtafen.wanyuanyun.ui.common.activity.LauncherActivity;
import cn.obtafen.wanyuanyun.ui.common.activity.MainActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The start command (README): runs the app from its launcher intent as a user would, then does
 * the uni-app host's part for the plug-in modules. Not a test: it prints what it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Holds modules keyed by the plugin "name" from the asset, in file order. start() fills it
     * before any call(), and call() looks modules up by this key.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject plugins;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            // The \A delimiter makes the whole stream one token, so a single next() reads the
            // entire JSON file.
            plugins = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Hooks are started with the application before any activity exists, as the host does at
        // process start.
        for (Object group : plugins.getJSONArray("nativePlugins")) {
            String hook = ((JSONObject) group).getString("hooksClass");
            // getString returns null for a missing key, so a group without hooksClass starts no
            // hook.
            if (hook != null) {
                ((UniAppHookProxy) Class.forName(hook).newInstance()).onCreate(app);
                System.out.println("host: hook " + hook + " started");
            }
        }

        // The package manager supplies the intent the home screen would send, and LauncherActivity
        // is built with it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        System.out.println("screen: " + launcher.getClass().getSimpleName());
        // This is null when the launcher asked for nothing, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        if (asked != null) {
            // The permission request starts the system's permission screen. It is taken off the
            // queue here so that the next started activity read below is the one the launcher
            // started.
            shadowOf(launcher).getNextStartedActivity();
            System.out.println("user: allows " + String.join(", ", asked.requestedPermissions));
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as allowed.
            launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // Advances virtual time by 1.5 s. AppStartTest shows the launcher's jump to MainActivity
        // happens at 1.5 s after the grant and not at 1.4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: " + main.getClass().getSimpleName() + " (launcher finished: " + launcher.isFinishing() + ")");

        // The uni-app host page. Each module gets a UniSDKInstance bound to it, so the dialogs and
        // activities a module opens belong to this page.
        PandoraEntryActivity page = Robolectric.setupActivity(PandoraEntryActivity.class);
        System.out.println("screen: " + page.getClass().getSimpleName() + " (uni-app page)");
        for (Object group : plugins.getJSONArray("nativePlugins")) {
            for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                // Each plugin entry names a class, created with its no-argument constructor, and a
                // name under which JS calls it.
                UniModule module = (UniModule) Class.forName(((JSONObject) plugin).getString("class")).newInstance();
                module.mUniSDKInstance = new UniSDKInstance(page);
                modules.put(((JSONObject) plugin).getString("name"), module);
            }
        }
        // call matches on name and argument count, so a call with no arguments reaches the
        // overload that takes no parameters.
        System.out.println("js: getSysInfo() -> " + call("WtNativePluginModule", "getSysInfo"));
        System.out.println("js: getAppStartExtras() -> " + call("IntentPluginModule", "getAppStartExtras"));

        // The download URL points at the local host. Only whether the dialog appears is checked,
        // and no download is awaited.
        String upgrade = "{\"versionCode\":\"1.2\",\"downloadUrl\":\"http://127.0.0.1:9/app.apk\",\"isForce\":0,\"content\":\"修复了一些问题\"}";
        call("WtNativePluginModule", "appUpGrade", upgrade);
        // Runs the work the module posted to show the dialog, before the fragment manager is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result, or a fragment that is not added, prints false.
        Fragment dialog = page.getFragmentManager().findFragmentByTag("VersionUpdateDialog");
        System.out.println("js: appUpGrade(" + upgrade + ") -> dialog shown: " + (dialog != null && dialog.isAdded()));

        // The file goes under the cache dir's shared folder. getUriForFile throws
        // IllegalArgumentException for a path that no FileProvider root covers.
        File picked = new File(app.getCacheDir(), "shared/report.txt");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "季度报告".getBytes(StandardCharsets.UTF_8));
        call("WtNativePluginModule", "openFilePicker", "0", printer("openFilePicker"));
        // The page started the picker activity, so its intent is read from the page's shadow.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // FilePickerActivity in turn starts an activity for a result. The action of that intent is
        // printed as the place where the user picks.
        ShadowActivity.IntentForResult documents = shadowOf(picker).getNextStartedActivityForResult();
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", picked);
        System.out.println("user: picks " + uri + " in " + documents.intent.getAction());
        // Returns RESULT_OK with the content URI as if the user had picked the file. The printer
        // callback shows whatever the module then answers.
        shadowOf(picker).receiveResult(documents.intent, Activity.RESULT_OK, new Intent().setData(uri));
        System.out.println("screen: FilePickerActivity finished: " + picker.isFinishing());
    }

    /**
     * Invokes the first public method whose name and parameter count match. Argument types are not
     * compared, so among overloads with the same count the one getMethods lists first wins. When
     * no method matches, NoSuchMethodException is thrown.
     */
    private Object call(String module, String method, Object... args) throws Exception {
        for (Method m : modules.get(module).getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(modules.get(module), args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /**
     * The callback prints each answer tagged with the method name. invokeAndKeepAlive prints in
     * the same way.
     */
    private static UniJSCallback printer(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("js: " + name + " callback <- " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }
}
