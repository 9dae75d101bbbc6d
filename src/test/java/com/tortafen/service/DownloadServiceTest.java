package com.tortafen.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.category.DownloadItem;
import com.tortafen.model.category.DownloadRequest;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** J042: a data pack is downloaded in the background and unzipped, and the client is told when all are done. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void aBusDataPackIsDownloadedAndUnzipped() throws Exception {
        String server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));

        DownloadClient client = DownloadClient.getInstance();
        boolean[] told = {false};
        client.setListener(new EventListener() {
            @Override
            public void onAlreadyDownloaded(int status, Bundle data) {
                told[0] = true;
            }
        });
        client.startDownloadService(app);
        client.bindDownloadService(app);
        shadowOf(Looper.getMainLooper()).idle();

        String temp = DataDirectoryHelper.TempPaths.getTempFolderPath(app);
        String unzip = DataDirectoryHelper.TempPaths.getUnzipFolderPath(app);
        ArrayList<DownloadItem> bus = new ArrayList<>();
        bus.add(new DownloadRequest(server + "/files/bus-1.16.1.2.zip", temp,
                DataDirectoryHelper.TempPaths.getDestMapFolderPath(app), unzip, 3, "1.16.1.2", 0, "", "", "", false));
        ArrayList<ArrayList<DownloadItem>> packs = new ArrayList<>();
        packs.add(bus);
        client.startDownload(app, packs);
        for (int i = 0; i < 400 && !told[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(told[0]);
        // Bus data waits in the unzip folder for the next start; the downloaded zip is gone.
        assertTrue(new File(unzip, "bus-1.16.1.2.json").isFile());
        assertFalse(new File(temp, "bus-1.16.1.2.zip").exists());
    }
}
