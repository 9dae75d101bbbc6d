package com.tortafen.ui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortafen.CloseActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The test page, opened as the member page opens it, switches the engine's render info and closes the app. */
@RunWith(RobolectricTestRunner.class)
public class UIDemoActivityTest {

    private static void tap(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void switchesRenderInfoAndClosesTheApp() {
        Activity member = Robolectric.buildActivity(Activity.class).setup().get();
        UIDemoActivity demo = Robolectric.buildActivity(UIDemoActivity.class, UIDemoActivity.getDemoIntent(member)).setup().get();
        ViewGroup group = (ViewGroup) demo.findViewById(R.id.demo_layout_group);
        File renderInfo = new File(DataDirectoryHelper.getNaviEnginePath(demo), "MAP/MAP3D/show_render_info");
        assertTrue(renderInfo.getParentFile().mkdirs() || renderInfo.getParentFile().isDirectory());

        tap(group, "Create ShowRenderInfo");
        assertTrue(renderInfo.exists());
        tap(group, "Delete ShowRenderInfo");
        assertFalse(renderInfo.exists());

        tap(group, "Close App");
        assertEquals(CloseActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }
}
