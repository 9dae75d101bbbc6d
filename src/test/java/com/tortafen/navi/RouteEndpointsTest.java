package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortafen.model.TargetPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route's end points that route planning reads: the automatic start, the destination and the via point. */
@RunWith(RobolectricTestRunner.class)
public class RouteEndpointsTest {

    @Test
    public void aNewDestinationMakesTheOldOneTheViaPointAndAMissingStartIsTheLastPosition() {
        RouteEndpoints route = new RouteEndpoints();
        TargetPoint office = new TargetPoint(121500000, 25040000, 0, "Office");
        TargetPoint home = new TargetPoint(121600000, 25100000, 0, "Home");
        assertEquals(RouteEndpoints.TargetState.EMPTY, route.getState());
        route.replaceDest(office);
        assertEquals(RouteEndpoints.TargetState.DEST_ONLY, route.getState());
        route.replaceDest(home);
        assertEquals(RouteEndpoints.TargetState.FULL, route.getState());
        assertSame(office, route.getMidPoint());
        assertTrue(RouteEndpoints.isSameLocation(home, new TargetPoint(121600000, 25100000, 7, "Other")));
        assertFalse(RouteEndpoints.isSameLocation(home, null));

        assertNull(route.getStart());
        NaviEngine.fillStartPosition(RuntimeEnvironment.getApplication(), route);
        assertEquals("current_start_loc", route.getStart().getName());
        route.clear();
        assertEquals(RouteEndpoints.TargetState.EMPTY, route.getState());
    }
}
