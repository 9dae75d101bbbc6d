package com.tortafen.vr.speech.recognizer;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

/**
 * Called on whichever thread calls AsrRecorder's notify methods; nothing switches threads in
 * between.
 */
public interface RecorderListener {

    /**
     * Always preceded by onEvent with the same event.
     */
    void onRecogEvent(int id, AsrRecorder.RecorderEvent event, AsrRecogResult result);

    /**
     * 事件消息监听
     *
     * @param event 当前录音状态
     */
    void onEvent(AsrRecorder.RecorderEvent event);

    /**
     * 错误消息监听
     *
     * @param event     当前错误位置
     * @param errorCode 错误代码
     */
    void onErrorEvent(AsrRecorder.RecorderEvent event, int errorCode);

    /**
     * 识别消息监听
     *
     * @param event  识别状态
     * @param result 识别的结果
     */
    void onRecogResult(AsrRecorder.RecorderEvent event, AsrRecogResult result);


    /**
     * 音频数据
     * @param voiceData
     * 				音频buffer数据，pcm编码
     * @param volume
     * 				音量
     */
    void onAudioData(byte[] voiceData, int volume);

}
