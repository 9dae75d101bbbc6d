package com.tortafen.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.naviking.std.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data folders are found where the map data is. */
@RunWith(RobolectricTestRunner.class)
public class DataDirectoryHelperTest {

    @After
    public void forgetPaths() {
        DataDirectoryHelper.clearCachedPaths();
    }

    /** A storage folder that holds the map folder becomes the map root; the map and image folders hang off it. */
    @Test
    public void mapRootIsTheStorageHoldingTheMap() {
        Context context = RuntimeEnvironment.getApplication();
        DataDirectoryHelper.initFolderNames(context);
        DataDirectoryHelper.clearCachedPaths();
        File storage = StoragePaths.getStorageDirs(context)[0];
        String map = context.getString(R.string.EVVOVO_FOLDER_MAP);
        new File(storage, map + "/MAP").mkdirs();

        String engine = DirectoryUtils.joinPath(storage.getAbsolutePath(), map);
        assertEquals(engine, DataDirectoryHelper.getNaviEnginePath(context));
        assertEquals(engine + "MAP/", DataDirectoryHelper.getMapFolderPath(context));
        assertEquals(engine + "MAP/IMAGE/", DataDirectoryHelper.getMapImageFolderPath(context));
    }
}
