package com.velvalia.hcicloudseed.multirecogrecorder;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

/**
 * 回调给外部的接口
 * 
 */
public interface ASRRecorderListener {
    /**
     * 语音识别结束，返回识别结果<br>
     * 如果想终止识别可以调用{@link ASRCommonRecorder#cancel()}
     * 
     * @param recogResult 识别结果
     */
    public void onRecogEventRecogFinsh(AsrRecogResult recogResult);

    /**
     * 录音处理事件回调
     */
    public void onRecorderEvent(ASRCommonRecorder.RecorderEvent event);

    /**
     * 录音发生错误
     * 
     * @param errorType 错误类型
     * @param detail 错误信息
     */
    public void onRecorderEventError(int errorType, String detail);

    /**
     * 正在录音,反馈录音数据以及音量<br>
     * 
     * @param buffer 录音数据
     * @param volume 音量等级
     */
    public void onRecorderRecording(byte[] buffer, int volume);
}
