package com.tortafen.ui.info;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SweepTest {
    @Test
    public void sweep() throws Exception {
        String[] names = System.getProperty("sweep").split(",");
        for (String n : names) {
            try {
                Class<? extends Activity> c = Class.forName("com.tortafen.ui.info." + n).asSubclass(Activity.class);
                Activity a = Screens.open(c);
                System.out.println("SWEEP OK " + n + " finishing=" + a.isFinishing());
            } catch (Throwable t) {
                System.out.println("SWEEP FAIL " + n + " " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("    at " + st[i]);
                Throwable c = t.getCause();
                if (c != null) System.out.println("    cause " + c);
            }
        }
    }
}
