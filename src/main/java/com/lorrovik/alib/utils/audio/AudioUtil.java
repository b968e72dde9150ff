/*
 * Static shortcuts to the shared AudioRecorder singleton: recordStart configures and starts it,
 * and recordStop stops that same instance.
 */
package com.lorrovik.alib.utils.audio;

import android.os.Environment;

import com.lorrovik.alib.utils.audio.record.AudioRecorder;

public class AudioUtil {

    /**
     * 获取录音器
     */
    public static AudioRecorder recorder() {
        return AudioRecorder.get();
    }

    /**
     * 录音开始：默认使用当前时间 毫秒值 为文件名，保存的路径为手机SD卡根目录/MediaKit/audio
     */
    public static int recordStart() {
        // Each call configures the shared recorder just before start() and returns start()'s code:
        // 1 started, 2 recorder state error, 3 already recording, 4 other error.
        return AudioRecorder.get()
                .parent(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MediaKit/audio")
                .name(System.currentTimeMillis() + "")
                .autoSave(true)
                .start();
    }

    /**
     * 录音结束
     */
    public static void recordStop() {
        AudioRecorder.get().stop();
    }
}
