/*
 * Abstract contract that subclasses implement to control a status panel's visibility, state and
 * displayed text.
 */
package com.tortafen.widget;

public abstract class StatusPanel {

    abstract public void hide();

    abstract public void show();

    abstract public void reset();

    public abstract void dismiss();

    public abstract void setText(CharSequence text);

}
