package com.renralin.android.app.qinjia.utils;

/**
 * 语音
 */
public interface IVoiceManager {
    /**
     * 开始录音
     */
    boolean start();

    /**
     * 停止录音
     */
    boolean stop();

}
