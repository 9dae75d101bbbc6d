package com.tortafen.widget.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tortafen.data.navi.model.ServiceAreaInfo;
import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The panel inflates its bound layout, shows the suggestion with the area's name coloured, and hands on its clicks. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAresPanelTest {
    @Test
    public void suggestsAServiceArea() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceAresPanel panel = new ServiceAresPanel(context, null);

        panel.bindSuggestion(context, new ServiceAreaInfo("http://localhost/sa", "前方，到{0}休息", "清水站"), true);

        CharSequence text = ((TextView) panel.findViewById(R.id.textView)).getText();
        assertEquals("前方\n\r到清水站休息", text.toString());
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan span = spanned.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(5, spanned.getSpanStart(span));
        assertEquals(8, spanned.getSpanEnd(span));
        assertEquals("http://localhost/sa", panel.getUrl());

        final StringBuilder clicks = new StringBuilder();
        panel.setClickListeners(v -> clicks.append("open"), v -> clicks.append("close"));
        panel.findViewById(R.id.btn_layout).performClick();
        panel.findViewById(R.id.btn_close).performClick();
        assertTrue(clicks.toString().equals("openclose"));
    }

    @Test
    public void showsASuggestionWithoutThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceAresPanel panel = new ServiceAresPanel(context, null);

        panel.bindSuggestion(context, new ServiceAreaInfo("http://localhost/sa", "前方有休息站", "清水站"), true);

        assertEquals("前方有休息站", ((TextView) panel.findViewById(R.id.textView)).getText().toString());
    }
}
