package cn.obtafen.wanyuanyun;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A JS callback that keeps what the app answers, in order.
 */
public class RecordingCallback implements UniJSCallback {
    public final List<Object> answers = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answers.add(data);
    }
}
