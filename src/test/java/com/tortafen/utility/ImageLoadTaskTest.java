package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.tortafen.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pictures from the photo service in list and page views. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

    private static void run(AsyncTask<String, ?, ?> task) throws InterruptedException {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 250 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view shows the picture it last asked for, never an earlier one that arrives late. */
    @Test
    public void viewShowsTheLastPictureItAskedFor() throws Exception {
        String base = LocalServer.start() + "/files/photo/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);

        ImageLoadTask earlier = new ImageLoadTask(activity, view, base + "a.png");
        ImageLoadTask latest = new ImageLoadTask(activity, view, base + "b.png?size=s");
        run(earlier);
        assertNull(view.getDrawable());
        run(latest);
        assertEquals(80, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
