package com.tortafen.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.tortafen.model.guide.RoadSpeed;
import com.tortafen.navi.ArrowIconResolver;
import com.tortafen.naviking.std.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

/** Guidance data of a route part: copying the engine's guide, road numbers, traffic and turn arrows. */
@RunWith(RobolectricTestRunner.class)
public class GuideDetailTest {

    @Test
    public void copiesTheEngineGuideAndShowsRoadNumbersOfMainRoadsOnly() {
        RG_GUIDE_INFO info = new RG_GUIDE_INFO();
        info.rname = "Road";
        info.targDist = 1200;
        info.kwt_RoadId = -42;
        info.kwt_RoadNo = 3;
        info.kwt_kind = 2;
        info.nodeX = 121500000;
        GuideDetail detail = GuideDetail.copyOf(info);
        assertEquals("Road", detail.rname);
        assertEquals(1200, detail.targDist);
        assertEquals(-42, detail.kwt_RoadId);
        assertEquals(121500000, detail.nodeX);
        assertEquals(3, detail.getRoadNo());
        assertFalse(detail.checked);

        detail.kwt_kind = 3;
        assertEquals(0, detail.getRoadNo());
    }

    @Test
    public void trafficSpeedIsKeptUntilReset() throws Exception {
        GuideDetail detail = new GuideDetail();
        assertEquals(-1, detail.getTmcSpeed());
        detail.setTmcInfo(new RoadSpeed(new JSONObject("{\"RoadID\":5,\"Speed\":40}")));
        detail.setTmcInfo(null);
        assertEquals(40, detail.getTmcSpeed());
        detail.addCamera(null);
        assertFalse(detail.hasCameras());
        detail.reset();
        assertEquals(-1, detail.getTmcSpeed());
    }

    @Test
    public void turnArrowsFollowTheSegmentAndTheTurnCode() {
        assertEquals(R.drawable.arrow_goal, ArrowIconResolver.getArrowIcon(8, 0));
        assertEquals(R.drawable.arrow_tunnel, ArrowIconResolver.getArrowIcon(9, 1));
        assertEquals(R.drawable.arrow_circle_02, ArrowIconResolver.getArrowIcon(14, 19));
        assertEquals(R.drawable.arrow_circle_01, ArrowIconResolver.getArrowIcon(14, 99));
        assertNotEquals(0, ArrowIconResolver.getArrowIcon(0, 1234));
    }
}
