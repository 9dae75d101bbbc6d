/*
 * Receives captured audio chunks; BufferedAudioRecorder passes a computed volume as second
 * argument.
 */
package com.tortafen.vr.speech.recognizer;

public interface AudioDataCallback {
	void onVoiceData(byte[] buffer, int len);
}
