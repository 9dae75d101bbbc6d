package com.tortafen.utility.ad_activity;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.tortafen.utility.ad_activity.a.AdResponse;

import java.util.Locale;

/**
 * Speaks the voice-ad replies through the platform text-to-speech: message -1 to the handler once
 * the voice is ready, message 0 when a reply has been spoken.
 */
public class TtsHelper implements TextToSpeech.OnInitListener {
    private final Handler handler;
    private final TextToSpeech tts;

    public TtsHelper(Context context, Handler handler) {
        this.handler = handler;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                TtsHelper.this.handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(String utteranceId) {
                TtsHelper.this.handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.TAIWAN);
            handler.sendEmptyMessage(-1);
        }
    }

    public void speak(AdResponse response) {
        tts.speak(response.getText(), TextToSpeech.QUEUE_FLUSH, null, "ad");
    }

    public void stop() {
        tts.stop();
        tts.shutdown();
    }
}
