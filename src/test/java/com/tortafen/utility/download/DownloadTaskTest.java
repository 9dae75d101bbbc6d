package com.tortafen.utility.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.utility.zip.ZipExtractTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data packages are downloaded, resumed after a break, and unzipped, as DownloadService chains them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(StringBuilder done) throws InterruptedException {
        for (int i = 0; i < 250 && done.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String download(String folder, String url) throws InterruptedException {
        return download(folder, url, true);
    }

    private static String download(String folder, String url, boolean resume) throws InterruptedException {
        final StringBuilder done = new StringBuilder();
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), folder, new DownloadTask.DownloadListener() {
            public void onCompleted(String path) { done.append(path); }
            public void onFailed(String reason, boolean network) { done.append("failed"); }
        });
        task.setResumeDownloadMode2(resume);
        task.executeOnExecutor(Executors.newCachedThreadPool(), url);
        waitFor(done);
        return done.toString();
    }

    private static String unzip(File zip, String folder) throws InterruptedException {
        final StringBuilder done = new StringBuilder();
        new ZipExtractTask(zip.getPath(), folder, new ZipExtractTask.Listener() {
            public void onFinish(String zipPath) { done.append("unzipped"); }
            public void onProgress(Integer percent) { }
            public void onSucceed(String zipPath, String error, long size) { done.append("error"); }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(done);
        return done.toString();
    }

    @Test
    public void packageIsDownloadedResumedAndUnzipped() throws Exception {
        String url = LocalServer.start() + "/files/map-20240601.zip";
        String folder = tmp.newFolder("download").getPath() + "/";

        File zip = new File(download(folder, url));
        assertEquals("map-20240601.zip", zip.getName());
        byte[] whole = Files.readAllBytes(zip.toPath());

        try (RandomAccessFile cut = new RandomAccessFile(zip, "rw")) {
            cut.setLength(whole.length / 2);
        }
        assertEquals(zip.getPath(), download(folder, url));
        assertArrayEquals(whole, Files.readAllBytes(zip.toPath()));

        String unzipped = tmp.newFolder("map").getPath() + "/";
        assertEquals("unzipped", unzip(zip, unzipped));
        assertTrue(new String(Files.readAllBytes(new File(unzipped, "MAP/map-20240601.json").toPath()), StandardCharsets.UTF_8)
                .contains("20240601"));
    }

    /** A package whose size changed on the server since the first attempt is downloaded again from the start. */
    @Test
    public void packageWhoseSizeChangedIsDownloadedAgain() throws Exception {
        String url = LocalServer.start() + "/files/map-20240601.zip";
        String folder = tmp.newFolder("download").getPath() + "/";
        File zip = new File(download(folder, url));
        byte[] whole = Files.readAllBytes(zip.toPath());

        try (RandomAccessFile cut = new RandomAccessFile(zip, "rw")) {
            cut.setLength(whole.length / 2);
        }
        // the size the server gave when the first attempt began
        DownloadTask.setDownloadTotalLength(RuntimeEnvironment.getApplication(), whole.length + 100);
        assertEquals(zip.getPath(), download(folder, url));
        assertArrayEquals(whole, Files.readAllBytes(zip.toPath()));
    }

    /** Outside resume mode a file left by another address is downloaded afresh, not taken as its start. */
    @Test
    public void fileFromAnotherAddressIsReplacedOutsideResumeMode() throws Exception {
        String url = LocalServer.start() + "/files/map-20240601.zip";
        byte[] whole = Files.readAllBytes(new File(download(tmp.newFolder("first").getPath() + "/", url)).toPath());
        String folder = tmp.newFolder("download").getPath() + "/";
        Files.write(new File(folder, "map-20240601.zip").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        DownloadTask.setLastDownloadUrl(RuntimeEnvironment.getApplication(), url + "/old");
        assertArrayEquals(whole, Files.readAllBytes(new File(download(folder, url, false)).toPath()));
    }

    /** An archive whose entry points outside the data folder is refused. */
    @Test
    public void entryOutsideTheFolderIsRefused() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write('x');
            out.closeEntry();
        }
        String folder = tmp.newFolder("map").getPath() + "/";
        assertEquals("error", unzip(zip, folder));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}
