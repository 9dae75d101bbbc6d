package com.tortafen.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.SuggestionBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A search scene's input opens the on-screen keyboard; keys typed there come back to the search. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    static CompositeButton key(View v, String label) {
        if (v instanceof CompositeButton && ((CompositeButton) v).getLabelString() != null
                && label.contentEquals(((CompositeButton) v).getLabelString())) return (CompositeButton) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompositeButton found = key(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down and up on the key, as the key group reads touches. */
    static void press(ViewGroup group, CompositeButton k) {
        touch(group, k, MotionEvent.ACTION_UP);
    }

    /** A finger down on the key, then the given end of the touch. */
    static void touch(ViewGroup group, CompositeButton k, int endAction) {
        int[] at = new int[2];
        k.getLocationOnScreen(at);
        int[] origin = new int[2];
        group.getLocationOnScreen(origin);
        float x = at[0] + k.getWidth() / 2f - origin[0], y = at[1] + k.getHeight() / 2f - origin[1];
        long t = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, endAction, x, y, 0));
    }

    /** The pole search's input opens the keyboard. */
    static NaviKing openEnglishKeyboard() {
        // the host reads the data folders, whose names nothing in the app sets yet
        DataDirectoryHelper.initFolderNames(RuntimeEnvironment.getApplication());
        NaviKing host = Scenes.start();
        SceneManager.setUIView(R.layout.info_pole_search);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.info_pole_search_btn_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Drawn as a device draws: the keyboard's art is decoded as bitmaps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poleNumberIsTypedOnTheEnglishKeyboardIntoTheSearch() {
        NaviKing host = openEnglishKeyboard();

        ViewGroup english = host.findViewById(R.id.group_input3);
        assertEquals(View.VISIBLE, english.getVisibility());
        for (String k : new String[] {"a", "b", "1", "2", "3", "4", "5", "6", "7"}) {
            press(english, key(english, k));
        }
        EditText typed = host.findViewById(R.id.keyboard_edittext);
        assertEquals("ab1234567", typed.getText().toString());

        host.findViewById(R.id.info_btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.info_pole_search, SceneManager.getCurrentViewLayoutResId());
        CompositeButton search = host.findViewById(R.id.info_pole_search_btn_input);
        assertEquals("ab1234567", search.getLabelString().toString());
    }

    /** A touch that the system cancels while the finger is on a key types nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancelledTouchOnAKeyTypesNothing() {
        NaviKing host = openEnglishKeyboard();
        ViewGroup english = host.findViewById(R.id.group_input3);
        touch(english, key(english, "a"), MotionEvent.ACTION_CANCEL);
        assertEquals("", ((EditText) host.findViewById(R.id.keyboard_edittext)).getText().toString());
    }

    /** The suggestion row built again, as for a new width, takes the place of the row before it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void suggestionButtonsBuiltAgainLeaveOneRow() {
        NaviKing host = openEnglishKeyboard();
        SuggestionBox box = host.findViewById(R.id.group_input1_suggestion);
        box.initSuggestButtons(480);
        assertEquals(1, box.getChildCount());
        assertEquals(box.GetSuggestionButtonCount(), ((ViewGroup) box.getChildAt(0)).getChildCount());
    }
}
