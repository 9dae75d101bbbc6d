/*
 * Calls the task's judgeResults every 100 ms until setFinished(true). The volatile flag makes a
 * call from another thread visible, and an interrupt is only logged without ending the loop.
 */
package com.tortafen.vr.speech.recognizer;

import com.orhanobut.logger.Logger;

public class ResultCheckThread extends Thread {

	private volatile boolean finished;
	private VoiceRecognizer task;

	public ResultCheckThread(VoiceRecognizer recognizeTask) {
		task = recognizeTask;
	}

	@Override
	public void run() {
		while (!finished) {
			task.judgeResults();
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.t("HCI_STOP").d("CheckMultiResultThread leave");
	}

	public void setFinished(boolean val) {
		finished = val;
	}
}
