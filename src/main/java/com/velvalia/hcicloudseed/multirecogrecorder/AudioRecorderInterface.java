package com.velvalia.hcicloudseed.multirecogrecorder;

/**
 * 录音操作定义类，定义录音操作的流程接口。
 * 
 */
public interface AudioRecorderInterface {
    /**
     * 初始化录音机
     * 
     * @param config 录音机配置
     * @return 错误码
     */
    int initRecorder(String config);

    /**
     * 启动录音
     */
    void startRecorder();

    /**
     * 录音终止
     */
    void stopRecorder();

    /**
     * 释放录音机
     */
    void releaseRecorder();
}
