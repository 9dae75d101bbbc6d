/*
 * Holds one command's text and numeric id, plus a trained flag that starts false; all three are
 * plain mutable fields set through the constructor and the setters.
 */
package com.prilaren.utility;

public class CommandItem {  // 一筆指令
    private String mText = "";
    private int mID = Integer.MAX_VALUE;

    private boolean mTrained = false;

    public CommandItem(String text, int id) {
        mText = text;
        mID = id;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setID(int id) {
        mID = id;
    }

    public void setTrained(boolean trained) {
        mTrained = trained;
    }

    public boolean isTrained() {
        return mTrained;
    }

    public String getText() {
        return mText;
    }

    public int getID() {
        return mID;
    }
}
