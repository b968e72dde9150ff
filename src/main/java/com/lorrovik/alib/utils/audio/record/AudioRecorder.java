package com.lorrovik.alib.utils.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton. The folder and autoSave settings persist between recordings, while the name is used
 * up by one start().
 */
public class AudioRecorder {

    static private AudioRecorder instance;
    private String audioFileParent = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MediaKit/audio";
    private String audioFileName;
    private boolean audioAutoSave = true;
    private File audioFile;
    private AudioRecord audioRecord;
    private boolean recording;
    private onRecordOverCallback onRecordOverCallback;
    private Thread writer;

    /**
     * The lock guards only the creation of the instance; the other fields are accessed without it.
     */
    synchronized static public AudioRecorder get() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    private AudioRecorder() {}

    /**
     * @param filePath 音频存放文件夹
     */
    public AudioRecorder parent(String filePath) {
        this.audioFileParent = filePath;
        return this;
    }

    /**
     * @param fileName 音频文件名(无后缀)
     */
    public AudioRecorder name(String fileName) {
        this.audioFileName = fileName;
        return this;
    }

    /**
     * @param autoSave 是否自动保存为 .wav 文件，true则录音回调的文件地址为 .wav ，false可以之后调用 save() 手动保存
     */
    public AudioRecorder autoSave(boolean autoSave) {
        this.audioAutoSave = autoSave;
        return this;
    }

    /**
     * 开始录音
     *
     * @return 状态：1 开始录音，2 录音器状态异常，3 已在录音中，4 其他错误
     */
    public int start() {
        try {
            if (recording) {
                return 3;
            }
            // Set before any work so that a second start() returns 3; reset to false on any
            // exception.
            recording = true;
            // A file that cannot be created, e.g. without the storage permission, ends in code 4.
            buildAudioFile();
            initAudioRecord();
            // An IllegalStateException here, for example from a recorder that failed to
            // initialize, maps to code 2.
            audioRecord.startRecording();
            // Data is written on its own thread, so this returns 1 immediately.
            writeAudioFileData();
            return 1;
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            recording = false;
            // A recorder that failed to start still holds its native resources.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return 2;
        } catch (Throwable e) {
            e.printStackTrace();
            recording = false;
            return 4;
        }
    }

    /**
     * 结束录音
     */
    public void stop() {
        stop(onRecordOverCallback);
    }

    /**
     * 结束录音
     *
     * @param callback 录音完成回调
     */
    public void stop(onRecordOverCallback callback) {
        // If no recording was started, audioRecord is null: the exception is caught, and the
        // recording flag does not change.
        try {
            // The stored callback is also used by save() without an argument and by the writer
            // thread, which may finish as soon as the recorder stops, so it is stored first.
            this.onRecordOverCallback = callback;
            audioRecord.stop();
            recording = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 将录音数据文件转换为 .wav
     */
    public void save(){
        save(onRecordOverCallback);
    }

    /**
     * @param callback 录音完成回调
     */
    public void save(onRecordOverCallback callback) {
        // Does nothing when autoSave is on or while recording is still in progress.
        if(audioAutoSave){
            //录音开始时传参为自动保存则不需要再保存一次
            return;
        }
        if(recording){
            //如果录音正在进行此处什么都不做
            return;
        }
        this.onRecordOverCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The conversion runs off the calling thread, and the callback runs on that same
                // thread. It waits for the writer to close the file, which may still be writing
                // right after stop().
                try {
                    writer.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String filePath = AudioFileUtil.saveToWave(audioFile);
                if (instance.onRecordOverCallback != null) {
                    instance.onRecordOverCallback.onOver(filePath);
                }
            }
        }).start();
    }

    /**
     * 准备音频文件：其实就是文件操作，创建，删除等
     */
    private void buildAudioFile() throws IOException {
        try {
            File fileParent = new File(audioFileParent);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            // Falls back to the current time in milliseconds. The name is cleared below, so the
            // next recording gets a new name unless name() is called again.
            if (TextUtils.isEmpty(audioFileName)) {
                audioFileName = System.currentTimeMillis() + "";
            }
            audioFile = new File(audioFileParent, audioFileName);
            audioFileName = null;
            // An existing file with the same name is replaced.
            if (audioFile.exists()) {
                audioFile.delete();
            }
            audioFile.createNewFile();
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 初始化录音器：数据准备
     */
    private void initAudioRecord() {
        /*
         * 参数1：音频源，此处为麦克风
         * 参数2：音频采样频率
         * 参数3：音频录制通道，此处为立体声
         * 参数4：音频格式，此处为8位PCM
         * 参数5：缓冲区字节数
         */
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_8BIT, AudioConstants.AUDIO_BUFFER_SIZE);
    }

    private void releaseAudioRecord() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 写入音频数据
     */
    private void writeAudioFileData() {
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // Uses the same buffer size that was passed to the AudioRecord constructor.
                    byte[] bs = new byte[AudioConstants.AUDIO_BUFFER_SIZE];
                    fos = new FileOutputStream(audioFile);
                    // The loop ends when read returns 0 or an error code, or once stop() clears
                    // the recording flag. The buffer read in that last pass is not written.
                    int read;
                    while ((read = audioRecord.read(bs, 0, AudioConstants.AUDIO_BUFFER_SIZE)) > 0 && recording) {
                        fos.write(bs, 0, read);
                    }
                    fos.close();
                    releaseAudioRecord();
                    // Stays an empty string when autoSave is off, as the onOver doc states.
                    String filePath = "";
                    if (audioAutoSave) {
                        filePath = AudioFileUtil.saveToWave(audioFile);
                    }
                    if (onRecordOverCallback != null) {
                        onRecordOverCallback.onOver(filePath);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // The file and the microphone are let go here too when opening, reading or
                    // writing fails.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        releaseAudioRecord();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Also cleared after an exception, so start() can run again.
                recording = false;
            }
        });
        writer.start();
    }

    public interface onRecordOverCallback {
        /**
         * @param filePath .wav音频文件路径，录音结束时未自动保存则为空字符串
         */
        void onOver(String filePath);
    }
}
