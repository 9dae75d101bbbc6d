/*
 * Makes ASRCommonRecorder instantiable through a public constructor and adds two result-type
 * constants: 0 for cloud and 1 for local.
 */
package com.velvalia.hcicloudseed.multirecogrecorder;

/**
 * 语音识别录音机
 * 
 */
public class ASRRecorder extends ASRCommonRecorder {
    /**
     * 识别结果返回类型：由云端返回结果
     */
    public static final int RECOG_RESULT_TYPE_CLOUD = 0;

    /**
     * 识别结果返回类型：由本地返回结果
     */
    public static final int RECOG_RESULT_TYPE_LOCAL = 1;

    public ASRRecorder() {
    }
}
