/*
 * A full-screen translucent dialog that shows a frame animation from its layout, starting it on
 * show and stopping it on dismiss. onCreate runs during the first show and sets the animation
 * background, so the animation exists by the time show() tries to start it.
 */
package com.tortafen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;

public class CustomProgressDialog extends AlertDialog {

    private AnimationDrawable animation;

    /**
     * Creates, configures and shows the dialog in one call; the dialog it returns is already
     * visible.
     */
    public static class Starter {
        public static CustomProgressDialog show(Context context, boolean bCancelable) {

            CustomProgressDialog dialog = new CustomProgressDialog(context);

            dialog.setCancelable(bCancelable);
            dialog.show();

            return dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_custom_progress_dialog);

        setupAnimation();
    }

    public CustomProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
    }

    private void setupAnimation() {

        View view = findViewById(R.id.animation);
        setupAnimation(view);

    }

    /**
     * Without the animation view the field stays null, and show and dismiss skip the animation.
     */
    private void setupAnimation(View view) {

        if (view == null)
            return;

        view.setBackgroundResource(R.drawable.custom_animation_for_progress);

        // The background set from the drawable resource is cast to AnimationDrawable, and the cast
        // fails for any other drawable type.
        animation = (AnimationDrawable) view.getBackground();
    }

    @Override
    public void show() {
        super.show();

        if (animation != null)
            animation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (animation != null)
            animation.stop();
    }
}
