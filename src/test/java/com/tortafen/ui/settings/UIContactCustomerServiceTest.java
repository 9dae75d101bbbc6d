package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** With GPS logs on the device, the e-mail to support goes out with the picked logs attached. */
@RunWith(RobolectricTestRunner.class)
public class UIContactCustomerServiceTest {

    @Test
    public void mailsTheGpsLogs() throws Exception {
        DataDirectoryHelper.initFolderNames(RuntimeEnvironment.getApplication());
        File logs = new File(DataDirectoryHelper.getUserDataFolderPath(RuntimeEnvironment.getApplication()), "log");
        logs.mkdirs();
        try (FileWriter w = new FileWriter(new File(logs, "gps_20240101.nmea"))) { w.write("$GPGGA,1"); }

        UIContactCustomerService contact = Robolectric.buildActivity(UIContactCustomerService.class).setup().get();
        contact.findViewById(R.id.btn_contact_by_email).performClick();
        Intent pick = shadowOf(contact).getNextStartedActivity();
        UISelectGpsFiles files = Robolectric.buildActivity(UISelectGpsFiles.class, pick).setup().get();
        files.findViewById(R.id.btn_next).performClick();

        Intent mail = shadowOf(files).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.get(0).getScheme());
        assertEquals("gps_20240101.nmea", attached.get(0).getLastPathSegment());
    }
}
