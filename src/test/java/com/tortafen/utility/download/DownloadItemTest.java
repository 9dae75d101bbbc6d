package com.tortafen.utility.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Map data download: a package entry of the update list, and the mirror switch before a download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemTest {
    @Test
    public void readsAnUpdateListEntry() throws Exception {
        DownloadItem item = new DownloadItem(new JSONObject("{\"Version\":\"2024.06\",\"Website\":\"http://127.0.0.1/map.zip\","
                + "\"Size\":123456,\"Cate\":2,\"Intro\":\"Taiwan map\",\"Website_HighSpeed\":\"http://fast/map.zip\","
                + "\"Website_LowSpeed\":null}"));
        assertEquals("2024.06", item.getVersion());
        assertEquals(123456L, item.getSize());
        assertEquals(2, item.getCategory());
        assertEquals(2, item.getType());
        assertEquals("http://fast/map.zip", item.getFtpUrl());
        assertEquals("", item.getFtpUrl2());
        assertNull(item.maxAppVersion);

        item.setUrl(item.getFtpUrl());
        assertEquals("http://fast/map.zip", item.getUrl());
    }

    @Test
    public void readsAMapPackageOfOver2GB() throws Exception {
        assertEquals(3000000000L, new DownloadItem(new JSONObject("{\"Size\":3000000000}")).getSize());
    }

    @Test
    public void missingFieldsStayEmpty() {
        DownloadItem item = new DownloadItem((JSONObject) null);
        assertEquals("", item.getVersion());
        assertEquals("", item.getUrl());
        assertEquals(0, item.getCategory());
    }
}
