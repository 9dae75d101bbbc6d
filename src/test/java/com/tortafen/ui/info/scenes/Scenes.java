package com.tortafen.ui.info.scenes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Drives the information scenes inside NaviKing as a user does: switch, tap, type, wait for the web. */
public final class Scenes {

    private Scenes() {
    }

    /** NaviKing started behind the licence flow, its web clients pointed at the local server. */
    public static NaviKing start() {
        LocalServer.start();
        return Robolectric.buildActivity(NaviKing.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends UIControl> T show(int layout) {
        SceneManager.setUIView(layout);
        idle();
        return (T) SceneManager.getController(layout);
    }

    static View view(int layout, int id) {
        return SceneManager.getView(layout).findViewById(id);
    }

    static String text(int layout, int id) {
        return ((TextView) view(layout, id)).getText().toString();
    }

    static void tap(int layout, int id) {
        view(layout, id).performClick();
        idle();
    }

    /** The list inside a ListBox (or the view itself when it is a ListView). */
    static ListView list(int layout, int id) {
        View box = view(layout, id);
        if (box instanceof ListView) {
            return (ListView) box;
        }
        ViewGroup group = (ViewGroup) box;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list in " + box);
    }

    /** Rows of that list, without the ListBox's footer. */
    static int rows(int layout, int id) {
        ListView list = list(layout, id);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void tapRow(int layout, int id, int position) {
        ListView list = list(layout, id);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Types into the keyboard scene the way its confirm key hands the text on. */
    static void type(CharSequence text) throws Exception {
        UIKeyboardInput keyboard = (UIKeyboardInput) SceneManager.getController(com.tortafen.R.layout.keyboard_input);
        Field f = UIKeyboardInput.class.getDeclaredField("keyboardInputListener");
        f.setAccessible(true);
        ((UIKeyboardInput.KeyboardInputListener) f.get(keyboard)).OnInputDone(text);
        idle();
    }

    /** Waits for a background web call and its answer on the UI thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out; on screen: " + SceneManager.getCurrentViewLayoutResId());
        }
    }

    static void waitFor(int layout) throws InterruptedException {
        waitUntil(() -> SceneManager.getCurrentViewLayoutResId() == layout);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
