package com.tortafen.utility.ad_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * One listening turn of a voice-ad session through the platform speech recogniser. The best
 * result goes to the handler as message 1 with the text in obj; no result or an error as message 2.
 */
public class AsrHelper implements RecognitionListener {
    private final Handler handler;
    private SpeechRecognizer recognizer;

    public AsrHelper(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start(Context context) {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            handler.sendEmptyMessage(2);
            return;
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW");
        recognizer.startListening(intent);
    }

    public void stop() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            handler.sendEmptyMessage(2);
        } else {
            handler.obtainMessage(1, texts.get(0)).sendToTarget();
        }
    }

    @Override
    public void onError(int error) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
