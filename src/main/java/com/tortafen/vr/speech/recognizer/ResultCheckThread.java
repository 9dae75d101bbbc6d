package com.tortafen.vr.speech.recognizer;

import com.b.a.f;

/**
 * Calls judgeResults() every 100 ms until setFinished(true); the flag is checked only between
 * passes.
 */
public class ResultCheckThread extends Thread {

	private boolean finished;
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
		f.a("HCI_STOP").a((Object) "CheckMultiResultThread leave");
	}

	public void setFinished(boolean val) {
		finished = val;
	}
}
