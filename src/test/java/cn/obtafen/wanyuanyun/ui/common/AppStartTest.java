/*
 * Checks the start-up screens and their helpers under Robolectric. The launcher is built from the
 * same intent the home screen sends. The tests grant its permission request, advance virtual time,
 * and check that MainActivity opens once and only after the splash delay, and that a second
 * launcher on a running task only finishes. Other tests cover MainActivity's back key and result
 * copying, fragment switching in its container, the toast from a version check, and download
 * progress over a local MockWebServer.
 */
package cn.obtafen.wanyuanyun.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import cn.obtafen.wanyuanyun.Wait;
import cn.obtafen.wanyuanyun.ui.common.activity.LauncherActivity;
import cn.obtafen.wanyuanyun.ui.common.activity.MainActivity;
import cn.obtafen.wanyuanyun.ui.common.dialog.VersionUpdateDialog;

import com.lorrovik.alib.utils.download.DownLoadUtil;
import com.lorrovik.alib.utils.download.DownLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * These are public static and have no-argument constructors, which fragments created from a
     * class need.
     */
    public static class PageA extends Fragment {
    }

    public static class PageB extends Fragment {
    }

    /**
     * Uses the main action and launcher category, aimed by class name at LauncherActivity, like
     * the home screen's launch intent.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.obtafen.wanyuanyun", LauncherActivity.class.getName());
    }

    @Test
    public void launcherOpensMainOnceAfterSplashPermissionsAndVersionCheck() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        shadowOf(Looper.getMainLooper()).idle(); // the version check fails at once: C.network has no server

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        shadow.getNextStartedActivity(); // the system's permission screen
        // A zero-filled array reports PERMISSION_GRANTED for every requested permission.
        int[] allow = new int[asked.requestedPermissions.length];
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allow);
        // At 1400 ms after the grant nothing has started and the launcher is still open. Another
        // 100 ms, 1500 in all, brings the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(launcher.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // A second jumpToMain after the jump starts nothing more.
        launcher.jumpToMain();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void launcherStartedAgainOnTheRunningAppOnlyFinishes() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launcherIntent());
        // Set before setup, so onCreate sees a launcher that is not the task root. Such a launcher
        // asks for no permission and opens nothing.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LauncherActivity launcher = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void mainScreenGoesHomeOnBackAndCopiesResult1001() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Back returns true and sends the app to the home screen instead of finishing the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        Intent scan = new Intent("scan");
        main.startActivityForResult(scan, 7);
        // Result code 1001 carries text under the "resultstrding" extra, and that text is expected
        // on the clipboard.
        shadowOf(main).receiveResult(scan, 1001, new Intent().putExtra("resultstrding", "扫码结果"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("扫码结果", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void switchFragmentShowsOnePageInTheContainer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // A repeated class returns the same instance and shows it, while the other pages are
        // hidden.
        PageA a = main.switchFragment(PageA.class);
        PageB b = main.switchFragment(PageB.class);
        assertTrue(a.isHidden());
        assertFalse(b.isHidden());
        assertSame(a, main.switchFragment(PageA.class));
        assertFalse(a.isHidden());
        assertTrue(b.isHidden());
        // Every page is added into R.id.container.
        assertEquals(cn.obtafen.wanyuanyun.R.id.container, a.getId());
    }

    @Test
    public void versionCheckFromAnotherScreenToastsUpToDate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // Called from a screen other than the launcher, the check is expected to give this toast
        // and no VersionUpdateDialog fragment.
        VersionUpdateDialog.check(main);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(main.getFragmentManager().findFragmentByTag("VersionUpdateDialog"));
    }

    @Test
    public void downloadReportsProgressThenTheFileOrNull() throws Exception {
        MockWebServer server = new MockWebServer();
        // 100,000 zero bytes is large enough for several progress reports before the final 100.
        byte[] apk = new byte[100_000];
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // MockWebServer serves replies in order, so the first download gets the body and the
        // second gets the 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update");
        List<Integer> progress = new ArrayList<>();
        List<File> over = new ArrayList<>();
        DownLoadListener listener = new DownLoadListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onOver(File file) {
                over.add(file);
            }
        };

        DownLoadUtil.customDownload(server.url("/app.apk").toString(), dir.getPath(), "a.apk", listener);
        // Waiting for each onOver keeps the two downloads apart, so the 404 goes to the second
        // one.
        Wait.until(() -> over.size() == 1);
        DownLoadUtil.customDownload(server.url("/gone.apk").toString(), dir.getPath(), "b.apk", listener);
        Wait.until(() -> over.size() == 2);
        server.shutdown();

        assertNotNull(over.get(0));
        assertEquals(apk.length, over.get(0).length());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);
        // A failed download reports null and leaves no file under the target name.
        assertNull(over.get(1));
        assertFalse(new File(dir, "b.apk").exists());
    }
}
