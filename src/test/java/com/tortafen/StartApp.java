package com.tortafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): launches the manifest's launcher activity as a device does,
 * follows the activities the program starts, prints the texts of the screen it ends on and saves a
 * picture of it to target/start.png. Not a test of the suite (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        startLocalServer();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        grantRequestedPermissions(app, pm);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<Activity> started = new ArrayList<>();
        Intent next = launch;
        for (int step = 0; next != null && step < 25; step++) {
            ResolveInfo info = pm.resolveActivity(next, 0);
            ComponentName component = next.getComponent() != null ? next.getComponent()
                    : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            System.out.println("START " + component.getClassName());
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(cls, next.setComponent(component)).setup().get());
            next = nextStartedActivity(app);
        }

        Activity screen = null;
        for (Activity activity : started) {
            if (!activity.isFinishing()) {
                screen = activity;
            }
        }
        if (screen == null) {
            System.out.println("SCREEN none: every started activity has finished");
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("DIALOG");
            printTexts(dialogRoot);
        }
        savePng(root, dialogRoot, new File("target/start.png"));
    }

    /** The local web-service replacement, where the test class path holds it. */
    private static void startLocalServer() {
        try {
            Object url = Class.forName("com.tortafen.localserver.LocalServer").getMethod("start").invoke(null);
            System.out.println("SERVER " + url);
        } catch (ClassNotFoundException e) {
            System.out.println("SERVER none");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user allows what the app asks for. */
    private static void grantRequestedPermissions(Application app, PackageManager pm) throws Exception {
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /** Waits up to 5 s, running the main looper, for the program to start its next activity. */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void savePng(View root, View dialogRoot, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialogRoot != null && dialogRoot.getWidth() > 0) {
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file.getAbsolutePath());
    }
}
