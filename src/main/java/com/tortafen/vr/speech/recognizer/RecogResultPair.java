/*
 * Groups two RecogResultInfo objects, recordInfo and recogInfo, with an enabled flag that starts
 * true; dump logs each one that is set, at verbose level.
 */
package com.tortafen.vr.speech.recognizer;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public class RecogResultPair {

	private static final String TAG = "h";
	private RecogResultInfo recordInfo;
	private RecogResultInfo recogInfo;

	private boolean enabled = true;

	boolean getEnabled() {
		return enabled;
	}

	void setEnabled(boolean value) {
		enabled = value;
	}

	RecogResultInfo getRecordInfo() {
		return recordInfo;
	}

	void setRecordInfo(RecogResultInfo info) {
		recordInfo = info;
	}

	RecogResultInfo getRecogInfo() {
		return recogInfo;
	}

	void setRecogInfo(RecogResultInfo info) {
		recogInfo = info;
	}

	void dump() {
		if (recordInfo != null) {
			CloudLog.v(TAG, recordInfo.toString());
		}
		if (recogInfo != null) {
			CloudLog.v(TAG, recogInfo.toString());
		}
	}
}
