/*
 * Drives the JS-facing module's push and mini-program calls under Robolectric and records the JS
 * answers with a RecordingCallback. A tapped notification is simulated by handing an
 * opened-notification intent, carrying a title, an alert and an extras JSON string, straight to
 * PushMessageReceiver. The tests show that order matters. A tap before any JS listener is
 * registered is held as an offline message that can be fetched once. A tap after registration goes
 * straight to the listener.
 */
package cn.obtafen.wanyuanyun.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.obtafen.wanyuanyun.RecordingCallback;
import cn.obtafen.wanyuanyun.WtApplication;
import cn.obtafen.wanyuanyun.uniPlugin.WtNativePluginModule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndWxTest {
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * This is the callback's own list, so assertions read the answers in arrival order.
     */
    private final List<Object> answers = callback.answers;
    private final WtNativePluginModule module = new WtNativePluginModule();

    private void tapNotification(String extras) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新消息")
                .putExtra(JPushInterface.EXTRA_ALERT, "你有一条待办")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        new PushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
    }

    @Test
    public void registrationIdIsEmptyBeforeInitAndStableAfter() {
        // Before initJPush the id is the empty string, not null. A second init keeps the same id.
        assertEquals("", module.getJPushRegId());
        module.initJPush();
        String id = module.getJPushRegId();
        assertFalse(id.isEmpty());
        module.initJPush();
        assertEquals(id, module.getJPushRegId());
    }

    @Test
    public void tappedNotificationWaitsForJsThenReachesItsListener() {
        tapNotification("{\"messageType\":5}");
        JSONObject offline = JSON.parseObject(module.getOfflineMsgByUserTap());
        assertEquals(5, offline.getJSONObject("n_extras").getIntValue("messageType"));
        assertEquals("新消息", offline.getString("n_title"));
        // Fetching clears the held message, so a second fetch returns null.
        assertNull(module.getOfflineMsgByUserTap());

        module.registerJPushMsg(callback);
        tapNotification("{\"messageType\":7}");
        assertEquals(7, JSON.parseObject((String) answers.get(0)).getJSONObject("n_extras").getIntValue("messageType"));
        // With a listener registered, the tap is delivered and nothing is left in
        // WtApplication.offlineMsg.
        assertNull(WtApplication.offlineMsg);
    }

    @Test
    public void miniProgramLaunchAnswersItsCallback() {
        module.launchWXMiniProgram("{\"appId\":\"wx0123456789abcdef\",\"userName\":\"gh_0123456789ab\",\"path\":\"pages/index\"}", callback);
        // Each launch answers before it returns. A missing app and malformed JSON both give
        // success false with a message.
        module.launchWXMiniProgram("not json", callback);

        assertEquals(2, answers.size());
        JSONObject noWeChat = JSON.parseObject((String) answers.get(0));
        assertFalse(noWeChat.getBooleanValue("success"));
        assertTrue(noWeChat.getString("msg").contains("未安装微信"));
        JSONObject malformed = JSON.parseObject((String) answers.get(1));
        assertFalse(malformed.getBooleanValue("success"));
        assertTrue(malformed.getString("msg").startsWith("参数错误"));
    }
}
