package com.tortafen.placeholder;

import com.tortafen.naviking.std.R;

/**
 * The attribute sets that the settings widgets and DrawableButton read by index.
 */
public class AttrIds {

    public static class ButtonAttrs {
        public static final int[] SettingsButtonWidget = R.styleable.SettingsButtonWidget;
        public static final int[] DrawableButton = R.styleable.DrawableButton;
    }
}
