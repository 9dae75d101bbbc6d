package com.tortafen.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.tortafen.naviking.std.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom views read their attributes by index: attrs.xml names them so that aapt's order
 * (by attribute id, alphabetical for this app's attrs) gives each the index the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAttrsTest {
    private static final Pattern INDEXED = Pattern.compile("^([A-Za-z]+)_[a-z][A-Za-z]*?(\\d\\d)[A-Z].*$");

    @Test
    public void everyNumberedAttributeSitsAtItsNumber() throws Exception {
        int checked = 0;
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() != int.class) {
                continue;
            }
            Matcher m = INDEXED.matcher(field.getName());
            if (m.matches()) {
                assertEquals(field.getName(), Integer.parseInt(m.group(2)), field.getInt(null));
                checked++;
            }
        }
        assertEquals("numbered attributes in attrs.xml", 95, checked);
    }

    @Test
    public void namedAttributesKeepTheCodesIndices() {
        assertEquals(0, R.styleable.AutofitTextView_minTextSize);
        assertEquals(1, R.styleable.AutofitTextView_precision);
        assertEquals(2, R.styleable.AutofitTextView_sizeToFit);
        assertEquals(0, R.styleable.DrawableButton_drawableBottom);
        assertEquals(3, R.styleable.DrawableButton_drawableTop);
    }

    @Test
    public void clickButtonReadsItsIconsAndBackgroundsFromXml() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clickButton06IconNormal, "@drawable/button_on")
                .addAttribute(R.attr.clickButton01BackgroundNormal, "@drawable/button_hollon")
                .addAttribute(R.attr.clickButton03TextColorNormal, "@color/search_suggest_gridview_text_normal_color")
                .addAttribute(R.attr.clickButton04TextColorHighlight, "@color/search_suggest_gridview_text_highlight_color")
                .addAttribute(R.attr.clickButton05TextColorDisable, "@color/search_suggest_gridview_text_normal_color")
                .build();
        ClickButton button = new ClickButton(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(R.drawable.button_on, field(button, "mIconNormal"));
        assertEquals(R.drawable.button_hollon, field(button, "mBackgroundNormal"));
        assertEquals(-1, field(button, "mIconDisable"));
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getColor(R.color.search_suggest_gridview_text_highlight_color), field(button, "mTextColorHighlight"));
    }

    @Test
    public void clickButtonWithoutHighlightOrDisabledColourInflates() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clickButton03TextColorNormal, "@color/search_suggest_gridview_text_normal_color")
                .build();
        ClickButton button = new ClickButton(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(android.graphics.Color.BLACK, field(button, "mTextColorHighlight"));
    }

    @Test
    public void clickButtonWithoutNormalColourInflates() {
        ClickButton button = new ClickButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertEquals(android.graphics.Color.BLACK, field(button, "mTextColorNormal"));
    }

    private static int field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
