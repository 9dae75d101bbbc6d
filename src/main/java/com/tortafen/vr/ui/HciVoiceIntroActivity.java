/*
 * Introduces voice control on first run. Once the voice service is ready, it starts the frame
 * animation on the startup image and plays the default prompt. The next button, the close button
 * and TTS event 14 all funnel into openNextScreen, which uses the first-use help flag from
 * NaviSettings to choose between the help screen and the main voice screen. The close button also
 * stores false for the introduction-shown setting before moving on.
 */
package com.tortafen.vr.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;
import com.tortafen.vr.VoicePrompts;

/**
 * First-run introduction screen. Both buttons and TTS event 14 lead to the same branch in
 * openNextScreen.
 */
public class HciVoiceIntroActivity extends HciVoiceBaseActivity {
    private ImageView startupAnimation;

    private Button nextButton;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        startupAnimation = (ImageView) findViewById(R.id.startup_animation);
        nextButton = (Button) findViewById(R.id.btn_next);
        closeButton = (Button) findViewById(R.id.btn_close_intro);
    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener((View.OnClickListener) v -> {
            openNextScreen();
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviSettings.setVrIntroduceShown(HciVoiceIntroActivity.this, false);
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        // The flag acts as "help already seen". When it is still false, the help screen opens once
        // and the flag is set to true, so every later pass goes straight to the main screen.
        if (NaviSettings.isFirstUseVrHelp(this)) {
            Intent startVr = new Intent(HciVoiceIntroActivity.this, HciVoiceMainActivity.class);
            startActivity(startVr);

            finish();

        } else {
            NaviSettings.setFirstUseVrHelp(this, true);
            // Passing true makes the help screen show its next button, which continues to the main
            // voice screen.
            Intent i = HciVoiceHelpActivity.createIntent(HciVoiceIntroActivity.this, true);
            startActivity(i);

            finish();
        }


    }

    private void startIntroAnimation() {
        try {
            // The cast requires the image's drawable to be an AnimationDrawable. Any exception
            // here, such as a ClassCastException or a null drawable, is printed and the intro
            // continues without animation.
            final AnimationDrawable animation = (AnimationDrawable) startupAnimation
                    .getDrawable();

            // Passing restart as true rewinds the animation to its first frame before start runs
            // it.
            animation.setVisible(true, true);
            animation.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    void onServiceReady() {
        startIntroAnimation();
        VoicePrompts.showDefaultPrompt(this);
    }

    @Override
    void handleTtsResult(int event, String result) {
        switch (event) {
            // Speech event 14 moves on exactly as the next button does, so the intro can advance
            // without a tap.
            case 14:
                openNextScreen();
                break;
        }
    }

    @Override
    void handleRecognitionResult(String result, boolean isLocalCmd) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_intro;
    }

    @Override
    int getTitleResId() {
        return 0;
    }

    @Override
    int getSummaryResId() {
        return 0;
    }

}
