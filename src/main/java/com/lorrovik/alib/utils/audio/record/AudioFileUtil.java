package com.lorrovik.alib.utils.audio.record;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class AudioFileUtil {

    /**
     * 保存为wave格式
     */
    public static String saveToWave(File file) {
        String filePath = file.getPath();
        String name = file.getName();
        // The check is on the bare suffix "wav" with no dot. Such a file is returned as is, with
        // no header written.
        if (name.endsWith("wav")) {
            return filePath;
        } else {
            File newFile = new File(file.getParent(), name + ".wav");
            file.renameTo(newFile);
            // The header is put in front of the raw data, so the file grows by 44 bytes.
            writeWaveFileHeader(newFile);
            return newFile.getPath();
        }
    }

    /**
     * Returns the first 44 bytes, the header size, of a fixed file under /MediaKit/audio, or null
     * if reading fails.
     */
    public static byte[] readTest() {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MediaKit/audio", "writetest_3.wav");
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = new byte[44];
            fis.read(bytes);
            fis.close();
            Log.e("###","###");
            return bytes;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入 WAVE 格式信息
     */
    public static void writeWaveFileHeader(File file) {
        try {
            // This is the length of the raw data, the whole file before the header is put in front
            // of it. Example: 88200 bytes (0.5 s of 44100 Hz stereo 8-bit audio) gives a RIFF size
            // of 88236.
            long rawDataLength = file.length();
            long fileLength = rawDataLength + 44 - 8;   //44字节为WAVE文件头长度，8字节为头标识[RIFF]和长度两部分占用的空间
            // These values must match the AudioRecord settings in AudioRecorder.initAudioRecord:
            // 44100 Hz, stereo, 8-bit PCM.
            int sampleRate = 44100;
            int channels = 2;
            int bitsPerSample = 8;
            // 44100 * 2 * 8 / 8 = 88200 bytes per second; blockAlign = 2 * 8 / 8 = 2.
            int byteRate = sampleRate * channels * bitsPerSample / 8;
            int blockAlign = channels * bitsPerSample / 8;
            // Size fields are little-endian and keep only their low 4 bytes, so a length of 4 GiB
            // or more wraps around.
            byte[] bytes = {
                    (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F',

                    //文件长度
                    (byte) (fileLength & 0xff),
                    (byte) ((fileLength >>> 8) & 0xff),
                    (byte) ((fileLength >>> 16) & 0xff),
                    (byte) ((fileLength >>> 24) & 0xff),

                    (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E',

                    (byte) 'f', (byte) 'm', (byte) 't', (byte) ' ',

                    16, 0, 0, 0,         //此处表示 fmt chunk 的字节数，一般为 16

                    1, 0,                //编码方式 1为 PCM

                    (byte) channels,     //声道数目，1为单声道，2为双声道

                    0,                   //声道数目的高位字节

                    (byte) (sampleRate & 0xff),
                    (byte) ((sampleRate >>> 8) & 0xff),
                    (byte) ((sampleRate >>> 16) & 0xff),
                    (byte) ((sampleRate >>> 24) & 0xff),  //以上表示采样率

                    (byte) (byteRate & 0xff),
                    (byte) ((byteRate >>> 8) & 0xff),
                    (byte) ((byteRate >>> 16) & 0xff),
                    (byte) ((byteRate >>> 24) & 0xff),    //以上表示波形音频数据传送速率

                    (byte) (blockAlign & 0xff),

                    (byte) ((blockAlign >>> 8) & 0xff),   //块对齐 采样位数*声道数/8

                    (byte) (bitsPerSample & 0xff),

                    (byte) ((bitsPerSample >>> 8) & 0xff), //采样位数

                    (byte) 'd', (byte) 'a', (byte) 't', (byte) 'a',

                    (byte) (rawDataLength & 0xff),
                    (byte) ((rawDataLength >> 8) & 0xff),
                    (byte) ((rawDataLength >> 16) & 0xff),
                    (byte) ((rawDataLength >> 24) & 0xff)  //以上表示数据长度
            };
            // The raw data is read first and written again after the 44 header bytes.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            byte[] data = new byte[(int) rawDataLength];
            raf.readFully(data);
            raf.seek(0);
            raf.write(bytes, 0, 44);
            raf.write(data);
            raf.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
