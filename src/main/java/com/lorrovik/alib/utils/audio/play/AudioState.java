/*
 * States that AudioPlayer keeps in stateFlag through init, preparation, errors and release.
 */
package com.lorrovik.alib.utils.audio.play;

public enum AudioState {

    /**
     * 空闲
     */
    NONE,
    /**
     * 准备中
     */
    PREPARING,
    /**
     * 准备完成
     */
    PREPARED,
    /**
     * 出现错误
     */
    ERROR;

}
