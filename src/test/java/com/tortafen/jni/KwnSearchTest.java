package com.tortafen.jni;

import static org.junit.Assert.assertEquals;

import com.tortafen.navi.LocationEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline keyword search of POI branches, and the distance it gives each branch. */
@RunWith(RobolectricTestRunner.class)
public class KwnSearchTest {

    @Test
    public void withoutSearchDataNoBranchIsFoundAndDistancesAreDegreesTimes111() {
        assertEquals(0, KwnEngine.GetPoiFindBranches("7-11", true, true, 0, "", 12150000, 2504000, 15000, 70, 0).length);

        assertEquals("2.22", KwnEngine.getDistByXY(121.50, 25.04, 121.51, 25.05, 0));
        assertEquals("111.1", KwnEngine.getDistByXY(121.0, 25.0, 121.5, 25.5, 2).trim());
        LocationEngine.currPos = new com.tortafen.model.Position(25.04, 121.50);
        assertEquals("1.11", KwnEngine.getDistByXY(121.51, 25.04, 2));
    }

    @Test
    public void branchesUnderAKilometreApartSortNearestFirst() {
        KwnBranch far = new KwnBranch();
        far.distance = 0.82;
        KwnBranch near = new KwnBranch();
        near.distance = 0.35;
        KwnBranch[] branches = {far, near};
        java.util.Arrays.sort(branches);
        assertEquals(0.35, branches[0].distance, 0);
    }
}
