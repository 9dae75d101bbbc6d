package com.tortafen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** An outside app picks a nearby-POI category and gets back "title subcategory" as STR_Cate. */
@RunWith(RobolectricTestRunner.class)
public class AroundCategoryTest {

    private static ListView list(Activity activity, int id) {
        ViewGroup box = (ViewGroup) activity.findViewById(id);
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
        }
        throw new AssertionError("no list in the list box");
    }

    @Test
    public void aChosenSubcategoryGoesBackToTheCallerAndNoChoiceCancels() throws IOException {
        File dir = new File(DataDirectoryHelper.GetNaviKingDataPath());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Near_Category"))) {
            out.write(("1 Food n101 Noodles 101\n1 Food n102 Cafe 102\n2 Fuel n201 Station 201\n").getBytes("BIG5"));
        }
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), UIAroundCgy.class);
        UIAroundCgy categories = Robolectric.buildActivity(UIAroundCgy.class, ask).setup().get();
        ListView rows = list(categories, R.id.around_cgy);
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        rows.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult next = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(UIAroundSubcgy.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);

        UIAroundSubcgy fuel = Robolectric.buildActivity(UIAroundSubcgy.class, next.intent).setup().get();
        ListView subRows = list(fuel, R.id.around_subcgy);
        assertEquals(1, subRows.getAdapter().getCount() - subRows.getFooterViewsCount());
        subRows.performItemClick(null, 0, 0);
        assertTrue(fuel.isFinishing());
        Intent picked = shadowOf(fuel).getResultIntent();

        shadowOf(categories).receiveResult(next.intent, Activity.RESULT_OK, picked);
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals("Fuel Station", shadowOf(categories).getResultIntent().getStringExtra("STR_Cate"));

        UIAroundCgy again = Robolectric.buildActivity(UIAroundCgy.class, ask).setup().get();
        again.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
