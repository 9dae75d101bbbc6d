package com.tortafen.utility;

import static org.junit.Assert.assertEquals;

import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_Class;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The accident-prone sections cache: rows come back in insert order, text with quotes intact, and are cleared. */
@RunWith(RobolectricTestRunner.class)
public class CMSAccidentDBAdapterTest {
    @Test
    public void storesReadsAndClearsSections() {
        CMSAccidentDBAdapter db = new CMSAccidentDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertEntry(new DT_AccidentProne("彎道 'S' 路段", 1, 121500000L, 25030000L, " A1 ", 77,
                "2020/01/01", "2020/01/02", "台1線"));
        db.insertEntry(new DT_AccidentProne("second", 2, 1L, 2L, "A2", 78, "", "", "國道1號"));

        ArrayList<DT_Class> rows = db.getAllEnterisList(db.getAllEntries());
        assertEquals(2, rows.size());
        assertEquals("彎道 'S' 路段", rows.get(0).getContent());
        assertEquals("A1", rows.get(0).getType());
        assertEquals(121500000L, rows.get(0).getX());
        assertEquals(78, rows.get(1).getRoadID());
        assertEquals("國道1號", rows.get(1).getRoadName());

        db.deleteAll();
        assertEquals(0, db.getAllEnterisList(db.getAllEntries()).size());
        db.close();
    }
}
