/*
 * Events a recognition task reports to its RecogTaskListener.
 */
package com.velvalia.hcicloudseed.multithread;

//识别任务事件
public enum RecogEvent {
	RECOG_READ_VOICE_BEGIN,
	RECOG_READ_VOICE_END,
	RECOG_NO_VOICE_INPUT,
	RECOG_RECOGNIZE_BEGIN,
	RECOG_RECOGNIZE_END,
	RECOG_CANCELD
}
