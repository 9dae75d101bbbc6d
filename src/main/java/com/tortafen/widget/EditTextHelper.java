/*
 * Static helpers that change an EditText as typing would: one delete key-down event, or text
 * inserted at the selection start without replacing any selection.
 */
package com.tortafen.widget;

import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextHelper {
	
	public static void pressBackspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}
	
	public static void insertText(EditText editText, CharSequence text) {
		int index = editText.getSelectionStart();
		editText.getEditableText().insert(index, text);
	} 
	
}
