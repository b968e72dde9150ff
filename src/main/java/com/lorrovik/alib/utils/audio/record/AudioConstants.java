package com.lorrovik.alib.utils.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioConstants {
    /**
     * The buffer for AudioRecorder's format, 44100 Hz, stereo, 8-bit PCM: the smallest AudioRecord
     * takes, and at least 100 ms of sound (where the device reports no minimum for the format).
     */
    public static final int AUDIO_BUFFER_SIZE = Math.max(AudioRecord.getMinBufferSize(44100,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_8BIT), 44100 * 2 / 10);
}
