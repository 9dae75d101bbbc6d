/*
 * Inflates a demo control bar with pause, fast, slow and stop buttons plus a seek bar, and
 * forwards their events to a DemoBarListener set through setDemoBarInterface. hidePanel and
 * showPanel slide the bar with view animations and swap which of the hide and show buttons is
 * visible. demoTranslated records the collapsed layout so setGuideMode can restore it. Pause state
 * lives in the static nested DemoState, which every instance shares along with any code calling
 * isUserPaused and isAutoPaused. The pause button flips that state, and updatePauseButton swaps
 * the icon to match.
 */
package com.tortafen.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tortafen.naviking.std.R;

public class DemoBarWidget extends ConstraintLayout {

    private ImageView hideDemoButton;
    private ImageView showDemoButton;
    private ImageView pauseButton;
    private ImageView fastButton;
    private ImageView slowButton;
    private ImageView stopButton;
    private ConstraintLayout mainControl;
    private SeekBar demoSeekBar;

    /**
     * True while the panel is slid away and only the show button is visible; setGuideMode uses it to
     * restore the same layout.
     */
    private boolean demoTranslated;
    private DemoBarListener demoBarInterface;

    public boolean getDemoTranslated() {
        return this.demoTranslated;
    }

    public DemoBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DemoBarWidget(Context context) {
        super(context);
        initialize();
    }

    public DemoBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // inflate attaches the layout to this view, so it must run before findViews looks the
        // children up by id and before setUpListeners dereferences them.
        inflate(getContext(), getResLayout(), this);
        findViews();
        setUpListeners();
    }

    /**
     * Until this is set, the null checks below drop every button click and seek bar change, and
     * the pause button does not even flip its state or icon.
     */
    public void setDemoBarInterface(DemoBarListener interfaces) {
        this.demoBarInterface = interfaces;
    }

    private void findViews() {
        hideDemoButton = findViewById(R.id.imageButtonHideDemo);
        mainControl = findViewById(R.id.main_control);
        showDemoButton = findViewById(R.id.imageButtonShowDemo);
        pauseButton = findViewById(R.id.imageButtonDemoPause);
        slowButton = findViewById(R.id.imageButtonDemoSlow);
        stopButton = findViewById(R.id.imageButtonDemoStop);
        fastButton = findViewById(R.id.imageButtonDemoFast);
        demoSeekBar = findViewById(R.id.seekBarDemo);
    }

    private void setUpListeners() {
        hideDemoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });

        showDemoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel();
            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPause runs before the flag flips, so the listener still reads the previous
                // state through DemoState.isUserPaused().
                if (demoBarInterface == null) return;
                demoBarInterface.onPause();
                // Clearing started here means a user press always ends any auto pause, overwriting
                // whatever the listener set in onPause.
                DemoState.paused = !DemoState.paused;
                DemoState.started = false;
                updatePauseButton();
            }
        });

        fastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demoBarInterface == null) return;
                demoBarInterface.onFast();
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demoBarInterface == null) return;
                demoBarInterface.onStop();
            }
        });

        slowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (demoBarInterface == null) return;
                demoBarInterface.onSlow();
            }
        });

        demoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (demoBarInterface == null) return;
                // Forwarded for user drags and for programmatic changes such as setDemoSpeed
                // alike; fromUser tells them apart.
                demoBarInterface.onProgressChanged2(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void hidePanel() {

        // The collapsed layout is applied only in onAnimationEnd. demoTranslated therefore stays
        // false while the slide runs, and a setGuideMode(1) in that window restores the expanded
        // layout.
        Animation rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_right);
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                demoTranslated = true;
                mainControl.setVisibility(GONE);
                hideDemoButton.setVisibility(GONE);
                showDemoButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(rightAnimation);
    }

    private void showPanel() {
        // Unlike hidePanel, the expanded layout is applied when the slide starts so the controls
        // are visible while they move in, and demoTranslated is cleared at once rather than at the
        // end.
        Animation leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_left);
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showDemoButton.setVisibility(GONE);
                hideDemoButton.setVisibility(VISIBLE);
                mainControl.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(leftAnimation);
        demoTranslated = false;
    }

    public void setGuideMode(int mode) {
        // Mode 1 shows the bar in whichever layout demoTranslated records and refreshes the pause
        // icon from DemoState. Any other mode hides the controls and clears both pause flags,
        // leaving the show and hide buttons as they were.
        if (mode == 1) {
            if (demoTranslated) {
                mainControl.setVisibility(GONE);
                showDemoButton.setVisibility(VISIBLE);
                hideDemoButton.setVisibility(GONE);
            } else {
                mainControl.setVisibility(VISIBLE);
                showDemoButton.setVisibility(GONE);
                hideDemoButton.setVisibility(VISIBLE);
            }

            updatePauseButton();
        } else {
            mainControl.setVisibility(GONE);
            DemoState.paused = false;
            DemoState.started = false;
        }
    }

    private void updatePauseButton() {
        // Only the user flag paused picks the icon: play when paused, pause when running; started
        // is ignored.
        if (DemoState.paused) {
            pauseButton.setBackgroundResource(R.drawable.xml_btn_demo_play);
        } else {
            pauseButton.setBackgroundResource(R.drawable.xml_btn_demo_pause);
        }
    }

    public void setDemoSpeed(int progressLimit, int currentProgress) {
        // Max is set first because SeekBar clamps progress to the current max: with max 10,
        // setProgress(15) lands on 10. A change made here also reaches onProgressChanged2 with
        // fromUser false.
        demoSeekBar.setMax(progressLimit);
        demoSeekBar.setProgress(currentProgress);
    }

    /**
     * Returns the SeekBar itself, so callers can read or change it directly.
     */
    public SeekBar getProgress() {
        return demoSeekBar;
    }

    /**
     * Only records the flag; the views change on the next setGuideMode(1).
     */
    public void setDemoMode(boolean demoTranslated) {
        this.demoTranslated = demoTranslated;
    }

    private int getResLayout() {
        return R.layout.map_group_demo_control;
    }

    /**
     * Each callback fires from the matching button, and onProgressChanged2 fires from the seek
     * bar.
     */
    public interface DemoBarListener {

        void onPause();

        void onFast();

        void onStop();

        void onSlow();

        void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser);
    }


    public static class DemoState {
        /**
         * Clears both flags, the same as setGuideMode does for any mode other than 1.
         */
        public static void reset() {
            paused = false;
            started = false;
        }

        /**
         * Private, so outside code changes these only through reset and setAutoPaused.
         */
        private static boolean paused;
        private static boolean started;

        /**
         * Writes the started flag, which isAutoPaused reads back and a press on the pause button
         * clears.
         */
        public static void setAutoPaused(boolean started) {
            DemoState.started = started;
        }

        public static boolean isAutoPaused() {
            return started;
        }

        public static boolean isUserPaused() {
            return paused;
        }
    }

}
