package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortafen.naviking.std.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsPhotoTest {

    private static void photo(File folder, String name, String lat, String lon) throws Exception {
        folder.mkdirs();
        File f = new File(folder, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
    }

    /** Camera photos with a GPS position are listed; one opens its place, named after the file. */
    @Test
    public void taggedPhotosListedAndOpen() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        photo(camera, "trip.jpg", "25/1,2/1,0/1", "121/1,30/1,0/1");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "plain.jpg"));
        UIInfoGPSPhoto page = Screens.open(UIInfoGPSPhoto.class);
        GridView grid = page.findViewById(R.id.gridview);
        Screens.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        UIInfoLocationOrGPSPhotoInfo info = Screens.follow(page, UIInfoLocationOrGPSPhotoInfo.class);
        assertEquals(121.5, info.wgs84Position.getLongitude(), 1e-4);
    }

    /** A cell whose photo was deleted since its thumbnail loaded shows the placeholder again. */
    @Test
    public void deletedPhotosCellShowsThePlaceholder() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        photo(camera, "gone.jpg", "25/1,2/1,0/1", "121/1,30/1,0/1");
        UIInfoGPSPhoto page = Screens.open(UIInfoGPSPhoto.class);
        GridView grid = page.findViewById(R.id.gridview);
        Screens.waitUntil(() -> grid.getChildCount() > 0 && shadowOf(((ImageView) grid.getChildAt(0)).getDrawable()).getCreatedFromResId() == -1);
        ImageView cell = (ImageView) grid.getChildAt(0);
        assertTrue(new File(camera, "gone.jpg").delete());
        grid.getAdapter().getView(0, cell, grid);
        assertEquals(R.drawable.photo_default, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    /** A photo without a readable position closes its page with a message. */
    @Test
    public void photoWithoutPositionClosesItsPage() throws Exception {
        File plain = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "plain.jpg");
        plain.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        Activity from = Robolectric.buildActivity(UIInfoGPSPhoto.class).get();
        // A screen that finishes in onCreate is destroyed without being started or resumed.
        UIInfoLocationOrGPSPhotoInfo info = Robolectric.buildActivity(UIInfoLocationOrGPSPhotoInfo.class,
                UIInfoLocationOrGPSPhotoInfo.createIntent(from, UIInfoLocationOrGPSPhotoInfo.class, plain.getPath(), "plain.jpg")).create().get();
        assertTrue(info.isFinishing());
    }
}
