package com.tortafen.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.tortafen.localserver.LocalServer;
import com.tortafen.navi.callbacks.TmcRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;

/**
 * Driving speeds uploaded as probe data: the record lines, and the offline cache files. The
 * cache files are named by the hour: AppUtils reads the clock that the test holds still.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tortafen.utility.AppUtils")
public class TmcUploadTest {

    @Test
    public void aRecordCarriesTheRoadWithItsDirectionInHexAndTheFixTimeInSeconds() {
        MAP_MATCH_RESULT_INFO match = new MAP_MATCH_RESULT_INFO();
        match.gps_x = 121500000;
        match.gps_y = 25000000;
        match.kwt_roadId = 5;
        match.link_dir = 0;
        match.angle = 90;
        Location fix = new Location("gps");
        fix.setSpeed(10.5f);
        fix.setTime(1700000000123L);

        TmcRecord record = TmcUploadHelper.buildRecord(RuntimeEnvironment.getApplication(), match, fix,
                TmcUploadHelper.mapRoadKind(0, 4), 0);

        String point = String.format("%X,%X", 25000000, 121500000);
        assertEquals(point + ",FFFFFFFB,25," + "1700000000,9," + point + ",5A", TmcUploadHelper.formatRecord(record));

        match.is_match = 1;
        match.x = 121600000;
        match.y = 25100000;
        match.speed = 50;
        match.link_dir = 1;
        assertEquals(String.format("%X,%X,5,32", 25100000, 121600000),
                TmcUploadHelper.formatMatchLine(match, fix, TmcUploadHelper.getSignedRoadId(match)));
    }

    @Test
    public void cachedSpeedsAreJoinedPerFileUploadedThenDeletedAndTheOldestFileGoesOverTheLimit() throws IOException {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        TmcCacheFiles.TmcType dot = TmcCacheFiles.TmcType.DotTmcArray;
        SystemClock.setCurrentTimeMillis(1704070799000L);
        TmcCacheFiles.saveTmcData(context, "A", dot);
        TmcCacheFiles.saveTmcData(context, "B", dot);
        File[] files = TmcCacheFiles.listCacheFiles(context, dot);
        assertEquals(1, files.length);
        assertEquals("A;B", TmcCacheFiles.readCacheFile(context, files[0], dot));

        TmcCacheFiles.uploadCache(context, dot);
        assertFalse(TmcCacheFiles.hasCache(context, dot));

        File dir = new File(TmcCacheFiles.getCacheDir(context, dot));
        assertTrue(new File(dir, "2024010109").createNewFile());
        assertTrue(new File(dir, "2024010108").createNewFile());
        int limit = TmcCacheFiles.maxCacheFiles;
        TmcCacheFiles.maxCacheFiles = 1;
        try {
            TmcCacheFiles.trimCache(context, dot);
        } finally {
            TmcCacheFiles.maxCacheFiles = limit;
        }
        assertArrayEquals(new String[]{"2024010109"}, dir.list());
    }
}
