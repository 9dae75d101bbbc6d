/*
 * Audio input contract; BufferedAudioRecorder treats init's return value as its read chunk size.
 */
package com.tortafen.vr.speech.recognizer;

public interface AudioSource {
	int init(String initParam);
	
	void start();

	int read(byte[] buffer, int offset, int len);
	
	int readLocal(byte[] outBuffer, int offset, int len);

	void stop();

	void release();

	void setCallback(AudioDataCallback callback);
}
