/*
 * Plays audio from one URL through a single MediaPlayer held by the lone enum constant. init()
 * builds the player and prepares it asynchronously. The handle methods receive the MediaPlayer
 * callbacks, update stateFlag and forward each callback to the listeners given to init().
 * stateFlag goes from NONE to PREPARING in init(), to PREPARED when preparation ends, to ERROR on
 * selected errors or when init() throws, and back to NONE in release(). The control and query
 * methods act on whichever player init() last created.
 */
package com.lorrovik.alib.utils.audio.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.lorrovik.alib.base.BaseApplication;

public enum AudioPlayer {

    /**
     * The only instance, so every caller shares one player, one state and one set of listeners.
     */
    INS;

    private MediaPlayer mediaPlayer;

    /**
     * Volatile so that a state written by a callback on one thread is seen by reads on other
     * threads.
     */
    private volatile AudioState stateFlag = AudioState.NONE;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    private void handleOnPrepared(MediaPlayer mp) {
        stateFlag = AudioState.PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
    }

    private void handleOnCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    /**
     * 仅当错误代码为 1 或 100 且附加代码为以下之一时才进入错误状态并回调：<br>
     * -1004 MEDIA_ERROR_IO: 当发生网络错误的时候，基本都会抛出这个异常<br>
     * -1007 MEDIA_ERROR_MALFORMED: 当播放一个不符合规定的视频文件的时候，会抛出这个异常<br>
     * -1010 MEDIA_ERROR_UNSUPPORTED: 当使用一个不支持的视频格式的时候，会抛出这个异常<br>
     * -110 MEDIA_ERROR_TIMED_OUT: 当网络连接超时的时候，会抛出这个异常<br>
     * 准备中出现的任何错误也进入错误状态并回调，否则播放器会一直停在准备中。
     */
    private boolean handleOnError(MediaPlayer mp, int what, int extra) {
        boolean handled = false;
        // Only what 1 or 100 with one of the listed extras, or Integer.MIN_VALUE, moves the player
        // to ERROR, and so does any error while PREPARING, which would otherwise never end. Any
        // other error returns true without calling the user listener, so MediaPlayer treats it as
        // handled and does not fire completion.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                case Integer.MIN_VALUE:
                    handled = true;
                    break;
            }
        }
        if (handled || stateFlag == AudioState.PREPARING) {
            // A repeated error while already in ERROR returns false without calling the listener a
            // second time, so MediaPlayer goes on to fire completion.
            if (stateFlag == AudioState.ERROR) {
                return false;
            }
            stateFlag = AudioState.ERROR;
            if (onErrorListener != null) {
                // The user listener's return value becomes the result, so it decides whether
                // completion follows.
                return onErrorListener.onError(mp, what, extra);
            }
        }
        return true;
    }

    public void init(String url, MediaPlayer.OnPreparedListener prepared, MediaPlayer.OnCompletionListener completion, MediaPlayer.OnErrorListener error) {
        // A second init() during preparation is dropped, and the first call's player and listeners
        // are kept.
        if (stateFlag == AudioState.PREPARING) {
            Log.e(getClass().getSimpleName(), "播放器正在准备中，须待此次初始化完成后才能进行下一次");
            return;
        }
        if (mediaPlayer != null) {
            // release() sets the state back to NONE and clears the old listeners before the new
            // ones are stored.
            release();
        }
        stateFlag = AudioState.PREPARING;
        try {
            mediaPlayer = new MediaPlayer();
            this.onPreparedListener = prepared;
            this.onCompletionListener = completion;
            this.onErrorListener = error;
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(this::handleOnPrepared);
            mediaPlayer.setOnCompletionListener(this::handleOnCompletion);
            mediaPlayer.setOnErrorListener(this::handleOnError);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(BaseApplication.getApplication(), PowerManager.PARTIAL_WAKE_LOCK);
            // Returns at once; PREPARED is set later in handleOnPrepared, and a failure during
            // preparation reaches handleOnError as a PREPARING error.
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
            // mediaPlayer may still be non-null here, so the next init() releases it.
            stateFlag = AudioState.ERROR;
        }
    }

    public boolean play() {
        try {
            // There is no null or state check: before init(), the caught NullPointerException
            // makes this return false.
            mediaPlayer.start();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean pause() {
        try {
            // Returns true even when nothing was playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean stop() {
        try {
            // Only a playing player is stopped; a paused or still-preparing one is left as it is,
            // and true is returned.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param position 音频播放跳转位置（毫秒）
     */
    public void seekTo(int position) {
        try {
            // Seeking is ignored unless preparation finished, e.g. seekTo(5000) jumps to 5 s only
            // in PREPARED.
            if (mediaPlayer != null && stateFlag == AudioState.PREPARED) {
                mediaPlayer.seekTo(position);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放播放器，释放成功后会置空 mediaPlayer 对象
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    //先停止播放，否则报状态异常
                    mediaPlayer.stop();
                }
                // If any step here throws, the exception is only logged, and the fields below keep
                // their old values.
                mediaPlayer.reset();
                //重置并释放播放器
                mediaPlayer.release();
                mediaPlayer = null;
                stateFlag = AudioState.NONE;
                onPreparedListener = null;
                onCompletionListener = null;
                onErrorListener = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频总时长，播放器不存在或出错时返回0
     */
    public int getDuration() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前音频播放位置（毫秒），播放器不存在或出错时返回0
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return 当前播放器状态
     */
    public AudioState getStateFlag() {
        // Lets callers check for PREPARED before play() or seekTo(), or check for ERROR after
        // init().
        return stateFlag;
    }

}
