package com.tortafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.category.DownloadItem;
import com.tortafen.model.category.DownloadRequest;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.EventListener;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** A data pack is downloaded in the background and unzipped, the client told when all are done; a failure is retried. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String temp = DataDirectoryHelper.TempPaths.getTempFolderPath(app);
    private final String unzip = DataDirectoryHelper.TempPaths.getUnzipFolderPath(app);
    private DownloadService service;
    private DownloadTask running;

    /** Binds the service as the download screen does, asks for one bus data pack (twice: again while it runs) and waits for the answer. */
    private void download(String file, boolean[] done, EventListener listener, boolean twice) throws InterruptedException {
        String server = LocalServer.start();
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
        DownloadClient client = DownloadClient.getInstance();
        client.setListener(listener);
        client.startDownloadService(app);
        client.bindDownloadService(app);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<DownloadItem> bus = new ArrayList<>();
        bus.add(new DownloadRequest(server + "/files/" + file, temp,
                DataDirectoryHelper.TempPaths.getDestMapFolderPath(app), unzip, 3, "1.16.1.2", 0, "", "", "", false));
        ArrayList<ArrayList<DownloadItem>> packs = new ArrayList<>();
        packs.add(bus);
        client.startDownload(app, packs);
        if (twice) {
            new Handler(Looper.getMainLooper()).post(() -> running = service.downloadTask);
            client.startDownload(app, packs);
        }
        settle(done);
    }

    /** Idles the main looper until the background download's answer sets flag. */
    private static void settle(boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 400 && !flag[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(flag[0]);
    }

    @Test
    public void aBusDataPackIsDownloadedAndUnzipped() throws Exception {
        boolean[] told = {false};
        download("bus-1.16.1.2.zip", told, new EventListener() {
            @Override
            public void onAlreadyDownloaded(int status, Bundle data) {
                told[0] = true;
            }
        }, false);
        // Bus data waits in the unzip folder for the next start; the downloaded zip is gone.
        assertTrue(new File(unzip, "bus-1.16.1.2.json").isFile());
        assertFalse(new File(temp, "bus-1.16.1.2.zip").exists());
    }

    @Test
    public void aSecondStartWhileDownloadingKeepsTheRunningDownload() throws Exception {
        boolean[] told = {false};
        download("bus-1.16.1.2.zip", told, new EventListener() {
            @Override
            public void onAlreadyDownloaded(int status, Bundle data) {
                told[0] = true;
            }
        }, true);
        // the second start began no download of its own; the first one ended and was unzipped
        assertSame(running, service.downloadTask);
        assertTrue(new File(unzip, "bus-1.16.1.2.json").isFile());
    }

    @Test
    public void aFailedDownloadWaitsThirtySecondsThenRetries() throws Exception {
        boolean[] waiting = {false};
        download("bus-0.zip", waiting, new EventListener() {
            @Override
            public void onStatusChanged(int status, Bundle data) {
                waiting[0] = status == 13; // the last answer: 0 while a download runs, 13 while it waits
            }
        }, false);
        assertEquals(0, NaviSettings.DownloadState.getReconnectCount(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, NaviSettings.DownloadState.getReconnectCount(app));
        // the retry fails too; then the download is stopped, so none is left running for the next test
        settle(waiting);
        DownloadClient.getInstance().requestReset();
    }
}
