/*
 * Robolectric tests drive the plugin module from a PandoraEntryActivity page through five
 * features: the version upgrade dialog, a failing version check, system info, launch-extra
 * recording and the file picker. setUp clears FileProvider's static cache, initialises utilcode,
 * builds the page and attaches the module to a UniSDKInstance on that page. The upgrade tests
 * download from a MockWebServer and find the dialog by its fragment tag. The picker tests start
 * the picker through the module, build FilePickerActivity from the intent it started, and answer
 * its document request. Each answer the module gives is appended to one shared list, so tests read
 * answers by call order.
 */
package cn.obtafen.wanyuanyun.uniPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.obtafen.wanyuanyun.RecordingCallback;
import cn.obtafen.wanyuanyun.R;
import cn.obtafen.wanyuanyun.Wait;
import cn.obtafen.wanyuanyun.ui.common.activity.FilePickerActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdevio.uniplugin_intent.IntentHookProxy;
import com.valdevio.uniplugin_intent.IntentPluginModule;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PluginModuleTest {
    /**
     * Every callback the module receives appends here, and answers is that same list, so a test
     * with several picks indexes its answers 0, 1, 2 in the order the picks finished.
     */
    private final RecordingCallback callback = new RecordingCallback();
    private final List<Object> answers = callback.answers;
    private ActivityController<PandoraEntryActivity> controller;
    private PandoraEntryActivity page;
    private WtNativePluginModule module;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has a new data dir.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it before the map can be cleared.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // utilcodex's provider starts it on a device; Robolectric starts no providers.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // setup() runs the page through create, start and resume, so its fragment manager can
        // commit the dialogs the module shows.
        controller = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        page = controller.get();
        module = new WtNativePluginModule();
        // Without a UniSDKInstance the module has no page to work from; pickerBranches shows such
        // a module answering with an error at once.
        module.mUniSDKInstance = new UniSDKInstance(page);
    }

    /**
     * Sends appUpGrade a JSON string with versionCode "1.2", the given URL and isForce; the main
     * looper is idled so the dialog's fragment transaction commits before shownDialog looks it up.
     */
    private View upgrade(String url, int force) {
        module.appUpGrade("{\"versionCode\":\"1.2\",\"downloadUrl\":\"" + url + "\",\"isForce\":" + force + ",\"content\":\"修复\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return shownDialog();
    }

    private View shownDialog() {
        // Throws NullPointerException if no fragment carries the tag, so it must be called only
        // after the looper has run.
        return ((DialogFragment) page.getFragmentManager().findFragmentByTag("VersionUpdateDialog")).getView();
    }

    private static boolean shown(View root, int id) {
        // Only VISIBLE counts: both GONE and INVISIBLE read as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appUpGradeDownloadsInstallsAndRetries() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in enqueue order, so the first download gets the 500 and fails,
        // and the retry gets the 50,000-byte body.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50_000])));
        server.start();
        View dialog = upgrade(server.url("/app.apk").toString(), 0);
        // The shown version is the versionCode from the request with a prefix.
        assertEquals("版本V1.2", ((android.widget.TextView) dialog.findViewById(R.id.update_version_tv)).getText().toString());
        assertTrue(shown(dialog, R.id.update_nor_ll) && shown(dialog, R.id.close_btn));
        assertFalse(shown(dialog, R.id.update_force_ll));

        dialog.findViewById(R.id.update_nor_tv).performClick();
        assertTrue(shown(dialog, R.id.update_progress_ll));
        // The download runs off the main thread, so the test polls until the retry row appears
        // instead of asserting right away.
        Wait.until(() -> shown(dialog, R.id.update_retry_ll));
        assertFalse(shown(dialog, R.id.update_progress_ll));
        // A failed download must not start the installer.
        assertNull(shadowOf(page).getNextStartedActivity());

        dialog.findViewById(R.id.update_retry_tv).performClick();
        Wait.until(() -> shown(dialog, R.id.update_over_ll));
        // The server is only shut down after the second download has finished, so the retry still
        // reaches it.
        server.shutdown();
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's FileProvider authority, as a
        // content URI.
        assertEquals("cn.obtafen.wanyuanyun.fileprovider", install.getData().getAuthority());

        dialog.findViewById(R.id.close_btn).performClick();
        // Dismissal is a fragment transaction, so the looper must run before the tag lookup
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getFragmentManager().findFragmentByTag("VersionUpdateDialog"));
    }

    @Test
    public void forcedUpgradeHasNoCloseOrCancelAlsoAfterRotation() {
        // Nothing is clicked in this test, so the URL is never fetched.
        View dialog = upgrade("http://127.0.0.1:9/app.apk", 1);
        assertTrue(shown(dialog, R.id.update_force_ll));
        assertFalse(shown(dialog, R.id.update_nor_ll));
        assertFalse(shown(dialog, R.id.close_btn));

        page = controller.recreate().get(); // the system rebuilds the dialog from its saved state
        // page now holds the new activity, so shownDialog reads the rebuilt dialog, which must
        // keep both its version text and its forced layout.
        dialog = shownDialog();
        assertEquals("版本V1.2", ((android.widget.TextView) dialog.findViewById(R.id.update_version_tv)).getText().toString());
        assertTrue(shown(dialog, R.id.update_force_ll));
        assertFalse(shown(dialog, R.id.close_btn));
    }

    @Test
    public void versionCheckWithNoVersionInItsAnswerShowsNoDialog() {
        VersionUpdateDialog.check(page); // fails at once: C.network has no server
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getFragmentManager().findFragmentByTag("VersionUpdateDialog"));
    }

    @Test
    public void getSysInfoGivesTheApiLevel() {
        // The reported level is the SDK level Robolectric runs the test with, so changing the
        // configured SDK changes this value.
        assertEquals(35, JSON.parseObject(module.getSysInfo()).getIntValue("apiLevel"));
    }

    @Test
    public void launchExtrasAreRecordedForEachActivity() {
        // The hook must be set up before the activity is built, or that launch is not recorded.
        new IntentHookProxy().onCreate(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(PandoraEntryActivity.class, new Intent().putExtra("from", "widget")).setup();

        JSONArray extras = JSON.parseArray(new IntentPluginModule().getAppStartExtras());
        // Each entry is itself a JSON string; the last entry is the activity built just above,
        // since setUp's page was created earlier.
        JSONObject last = JSON.parseObject(extras.getString(extras.size() - 1));
        assertEquals("widget", last.getString("from"));
        assertEquals("12312313", last.getString("1231231"));
    }

    private Activity openPicker() {
        module.openFilePicker("0", callback);
        // Robolectric starts no activity by itself, so the picker is built from the intent the
        // module started from the page.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        return picker;
    }

    private void answerPicker(Activity picker, int resultCode, Intent data) {
        // The picker must ask for documents with multiple selection, and after receiveResult it
        // must finish whatever the result was.
        ShadowActivity.IntentForResult documents = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.intent.getAction());
        assertTrue(documents.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(picker).receiveResult(documents.intent, resultCode, data);
        assertTrue(picker.isFinishing());
    }

    private Uri shared(String name, String content) throws Exception {
        // Files sit under cache/shared, the same path form the broken content URI below uses with
        // this authority.
        File file = new File(page.getCacheDir(), "shared/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return FileProvider.getUriForFile(page, "cn.obtafen.wanyuanyun.fileprovider", file);
    }

    @Test
    public void pickedFilesComeBackAsJson() throws Exception {
        Activity picker = openPicker();
        answerPicker(picker, Activity.RESULT_OK, new Intent().setData(shared("a.txt", "hello")));

        JSONObject result = JSON.parseObject((String) answers.get(0));
        assertEquals("成功", result.getString("msg"));
        JSONObject file = result.getJSONArray("fileList").getJSONObject(0);
        assertEquals("a.txt", file.getString("name"));
        assertEquals(5, file.getIntValue("size"));
        assertEquals("file://" + file.getString("path"), file.getString("uniUrl"));
        assertEquals("hello", new String(Files.readAllBytes(new File(file.getString("path")).toPath()), "UTF-8"));
    }

    @Test
    public void pickerBranches() throws Exception {
        Intent several = new Intent();
        // With ClipData and no data, every clip item becomes one fileList entry in clip order;
        // "22" gives the second entry size 2.
        ClipData clip = ClipData.newRawUri("files", shared("one.txt", "1"));
        clip.addItem(new ClipData.Item(shared("two.txt", "22")));
        several.setClipData(clip);
        answerPicker(openPicker(), Activity.RESULT_OK, several);
        JSONArray list = JSON.parseObject((String) answers.get(0)).getJSONArray("fileList");
        assertEquals(2, list.size());
        assertEquals("two.txt", list.getJSONObject(1).getString("name"));
        assertEquals(2, list.getJSONObject(1).getIntValue("size"));

        // A cancelled pick and an OK result with neither data nor clip data each give one answer
        // carrying a different message, and the empty one carries no fileList.
        answerPicker(openPicker(), Activity.RESULT_CANCELED, null);
        answerPicker(openPicker(), Activity.RESULT_OK, new Intent());
        assertEquals("文件选择返回其他，说明未选择文件或有其他错误", JSON.parseObject((String) answers.get(1)).getString("msg"));
        assertEquals("文件选择返回intent对象中的data和clipData对象均为空", JSON.parseObject((String) answers.get(2)).getString("msg"));
        assertNull(JSON.parseObject((String) answers.get(2)).getJSONArray("fileList"));

        WtNativePluginModule detached = new WtNativePluginModule();
        // This module was never given a UniSDKInstance, so it answers at once without starting a
        // picker.
        detached.openFilePicker("0", callback);
        assertEquals("Uni上下文对象为空，无法调起", JSON.parseObject((String) answers.get(3)).getString("msg"));

        // A copy that fails part way fails the pick instead of coming back as a partial file.
        Uri broken = Uri.parse("content://cn.obtafen.wanyuanyun.fileprovider/cache/shared/broken.txt");
        // The resolver hands out a stream whose first read throws, so the copy fails before any
        // byte is written.
        shadowOf(page.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        });
        answerPicker(openPicker(), Activity.RESULT_OK, new Intent().setData(broken));
        assertTrue(JSON.parseObject((String) answers.get(4)).getString("msg").startsWith("文件选择返回处理过程中发生错误"));
        // Five picks give exactly five answers: the failing copy is reported once, not twice.
        assertEquals(5, answers.size());

        // Restored after its process died: no JS callback waits, so it closes without a picker.
        assertTrue(Robolectric.buildActivity(FilePickerActivity.class).setup().get().isFinishing());
    }
}
