package com.tortafen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortafen.naviking.std.R;

/**
 * Search field with a clear icon at its right end while it holds text. The static helpers do the
 * same for any EditText: show or hide the icon, and tell a tap on it (which clears the text).
 */
public class KEditText extends EditText {

    public KEditText(Context context) {
        super(context);
    }

    public KEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void showClearIcon(Context context, EditText editText) {
        Drawable[] d = editText.getCompoundDrawables();
        Drawable icon = context.getResources().getDrawable(R.drawable.icon_middle_delete_off);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        editText.setCompoundDrawables(d[0], d[1], icon, d[3]);
    }

    public static void hideClearIcon(Context context, EditText editText) {
        Drawable[] d = editText.getCompoundDrawables();
        editText.setCompoundDrawables(d[0], d[1], null, d[3]);
    }

    /** Shows the icon while the field holds text, hides it when empty. */
    public static void updateClearIcon(Context context, EditText editText) {
        if (editText.length() > 0) {
            showClearIcon(context, editText);
        } else {
            hideClearIcon(context, editText);
        }
    }

    public static void refreshClearIcon(Context context, EditText editText) {
        updateClearIcon(context, editText);
    }

    public static void updateClearButton(Context context, EditText editText) {
        updateClearIcon(context, editText);
    }

    public static void refreshClearButton(Context context, EditText editText) {
        updateClearIcon(context, editText);
    }

    /** True when the touch ends on the clear icon; the text is then cleared. */
    public static boolean isClearIconTouched(EditText editText, MotionEvent event) {
        Drawable icon = editText.getCompoundDrawables()[2];
        if (icon == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        int left = editText.getWidth() - editText.getPaddingRight() - icon.getBounds().width();
        if (event.getX() < left) {
            return false;
        }
        editText.getEditableText().clear();
        return true;
    }

    public static boolean isClearButtonTouched(EditText editText, MotionEvent event) {
        return isClearIconTouched(editText, event);
    }

    public static boolean isClearTap(EditText editText, MotionEvent event) {
        return isClearIconTouched(editText, event);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
