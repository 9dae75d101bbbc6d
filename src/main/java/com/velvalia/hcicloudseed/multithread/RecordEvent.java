/*
 * States of the recording thread; getDescribtion gives a Chinese label for each, and
 * RECORD_RELEASE has no case so it gets the default label.
 */
package com.velvalia.hcicloudseed.multithread;

public enum RecordEvent {
	RECORD_NOT_INIT, RECORD_INIT_FAILED, RECORD_IDLE, RECORD_RECORDING, RECORD_ERROR, RECORD_RELEASE;
	public static String getDescribtion(RecordEvent state) {
		String str = "";
		switch (state) {
		case RECORD_NOT_INIT:
			str = "未初始化状态";
			break;
		case RECORD_INIT_FAILED:
			str = "初始化失败状态";
			break;
		case RECORD_IDLE:
			str = "空闲状态";
			break;
		case RECORD_RECORDING:
			str = "录音中状态";
			break;
		case RECORD_ERROR:
			str = "运行期错误状态";
			break;
		default:
			str = "无此状态";
		}

		return str;
	}
};
