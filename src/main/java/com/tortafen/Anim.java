/*
 * Plays the fade_in animation resource on an image view or a frame layout, starting it at once and
 * handing back the same view so calls can be chained.
 */
package com.tortafen;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Anim {
    private final static String TAG = "Anim";

    public static ImageView fadeIn(Context mContext, ImageView img) {
        Animation ani_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        img.startAnimation(ani_fade_in);
        return img;
    }

    /**
     * Same steps as the ImageView overload; the animation is loaded again on each call, so each
     * view gets its own Animation object.
     */
    public static FrameLayout fadeIn(Context mContext, FrameLayout img) {
        Animation ani_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        img.startAnimation(ani_fade_in);
        return img;
    }


}
