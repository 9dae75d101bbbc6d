/*
 * Holds one recognition outcome: an id, a status, a type code, the engine result and three
 * timestamps. Total and recognition durations are derived from those timestamps. toString renders
 * everything in one line for logging.
 */
package com.tortafen.vr.speech.recognizer;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.util.ArrayList;

public class RecogResultInfo {
    private int status;
	private int id;
	private int type;

	private long startTime;
	private long recogStartTime;
	private long endTime;

	private AsrRecogResult result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The recogniser that produced the result: 1 local grammar, 0 cloud. */
	int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
	}

	/**
	 * Plain differences of the stored timestamps, cast to int: with start 1000, recogStart 1800
	 * and end 2300, the total is 1300 and the recognition time is 500; toString labels both as ms.
	 */
	int getTotalTime() {
		return (int) (endTime - startTime);
	}

	int getRecogTime() {
		return (int) (endTime - recogStartTime);
	}

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	void setStartTime(long time) {
		this.startTime = time;
	}

	void setRecogStartTime(long time) {
		this.recogStartTime = time;
	}

	void setEndTime(long time) {
		this.endTime = time;
	}

	AsrRecogResult getResult() {
		return result;
	}

	void setResult(AsrRecogResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(this.id).append(",");
		builder.append("usedTimeIncludeSaidTime:");
		builder.append(getTotalTime()).append("ms, usedTime:");
		builder.append(getRecogTime()).append("ms,");
		if (result != null) {
			final ArrayList<AsrRecogItem> itemList = result.getRecogItemList();
			if (itemList != null) {
				// Items are appended back to back with no separator, for example "A, score:80B,
				// score:60".
				for (AsrRecogItem asrRecogItem : itemList) {
					builder.append(asrRecogItem.getRecogResult()).append(", score:")
							.append(asrRecogItem.getScore());
				}
			}
		}
		return builder.toString();
	}
}
