package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The legacy route's start and destinations: checks, bounds, order and backups. */
public class TargetManagerTest {

    private static Position point(int pointId, int roadId, int distance) {
        Position p = new Position();
        p.pointID = pointId;
        p.roadID = roadId;
        p.distance = distance;
        return p;
    }

    @Test
    public void destinationsAreCheckedAgainstStartDuplicatesAndTheLimit() {
        TargetManager targets = new TargetManager(null);
        assertEquals(TargetManager.SET_START_OK, targets.SetStart(point(5, 0, 0), true));

        assertEquals(TargetManager.DUPLICATE_START, targets.AddDest(point(5, 0, 0), true));
        assertEquals(TargetManager.SET_DEST_OK, targets.AddDest(point(1, 0, 0), true));
        assertEquals(TargetManager.SET_DEST_OK, targets.AddDest(point(2, 0, 0), true));
        assertEquals(TargetManager.DUPLICATE_DEST, targets.AddDest(point(2, 0, 0), true));
        assertEquals(TargetManager.SET_DEST_OK, targets.AddDest(point(3, 0, 0), true));
        assertEquals(TargetManager.DEST_FULL, targets.AddDest(point(4, 0, 0), true));
        assertEquals(TargetManager.SET_ERROR_PARAM, targets.AddDest(point(4, 0, 0), false));
        assertTrue(targets.IsDestFull());
    }

    @Test
    public void insertRemoveAndSortKeepEveryFieldOfThePoints() {
        TargetManager targets = new TargetManager(null);
        targets.AddDest(point(1, 11, 30), true);
        targets.AddDest(point(2, 12, 10), true);
        assertTrue(targets.InsertDest(0, point(9, 19, 20)));
        assertEquals(9, targets.DestData(0).pointID);
        assertEquals(1, targets.DestData(1).pointID);

        assertTrue(targets.OptimalDest());
        assertEquals(2, targets.DestData(0).pointID);
        assertEquals(12, targets.DestData(0).roadID);
        assertEquals(9, targets.DestData(1).pointID);
        assertEquals(1, targets.DestData(2).pointID);

        assertTrue(targets.RemoveDestID(9));
        assertEquals(2, targets.GetDestCount());
        assertEquals(1, targets.DestData(1).pointID);
        assertEquals(30, targets.DestData(1).distance);
        assertFalse(targets.RemoveDestID(9));
    }

    @Test
    public void backupIsRestoredOnceAndChangesAreSeen() {
        TargetManager targets = new TargetManager(null);
        targets.AddDest(point(1, 0, 0), true);
        targets.AddDest(point(2, 0, 0), true);
        targets.BackupDestList();
        assertFalse(targets.CheckChange());

        targets.RemoveDest(0);
        assertTrue(targets.CheckChange());

        targets.RestoreBackupDestList();
        assertEquals(2, targets.GetDestCount());
        assertEquals(1, targets.DestData(0).pointID);
        targets.RestoreBackupDestList();
        assertEquals(0, targets.GetDestCount());
    }
}
