/*
 * Resolves the launcher activity from the manifest, or the one chosen by property, and starts it
 * with Robolectric. It then follows one hop to the screen that activity opens, prints that
 * screen's view tree and can save a PNG of it. launch owns the server's lifetime and calls start
 * for each screen and dump for the final tree. start builds and settles one activity from an
 * intent, and dump walks the views depth-first.
 */
package com.velnenex.menstrualcycle;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.stubs.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Not a test: "starts the app". Surefire's default includes skip it (the name does not end in
 * Test); run it with `mvn -q test -Dtest=LaunchApp` (optionally -Dactivity=fully.qualified.Activity,
 * -Dscreenshot=target/screen.png -Drobolectric.graphicsMode=NATIVE). It starts the backend
 * stand-in, points the app at it, launches the MAIN/LAUNCHER activity, follows the screen it
 * opens and prints the view tree of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // The server is started first and stopped in finally, so even a failed launch releases it;
        // HostConfig points at its base URL before any activity can send a request.
        BackendServer server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            assertFalse("no launcher activity in the manifest", found.isEmpty());
            // The activity property overrides the first resolved launcher entry; when it is set,
            // the hop below is skipped, so the chosen screen is the one dumped.
            String name = System.getProperty("activity", found.get(0).activityInfo.name);
            System.out.println("Application: " + ctx.getClass().getName() + ", launching " + name
                    + ", server " + server.baseUrl());

            // A copy of the MAIN/LAUNCHER intent with an explicit class name, so the activity
            // still receives the launcher action and category.
            ActivityController<? extends Activity> controller = start(ctx, new Intent(main).setClassName(ctx, name));
            // the launcher (splash) opens the next screen: go there
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            // Only one hop is followed; if that screen opens yet another one, it is not chased.
            if (next != null && next.getComponent() != null && System.getProperty("activity") == null) {
                System.out.println("opened: " + next.getComponent().getClassName());
                controller = start(ctx, next);
            }
            View root = controller.get().getWindow().getDecorView();
            dump(root, "");

            String shot = System.getProperty("screenshot");
            if (shot != null && !shot.isEmpty()) {
                // Uses the decor view's size after layout; a width or height of zero makes
                // createBitmap throw before any file is written.
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + shot);
            }
            // The last activity is taken through pause, stop and destroy so its teardown runs
            // while the server is still up.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static ActivityController<? extends Activity> start(Context ctx, Intent intent) throws Exception {
        // Loads the class named in the intent's component; asSubclass throws ClassCastException if
        // it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Idling the main looper runs the messages posted during setup, so the caller sees any
        // activity they started.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Prints one line per view, for example TextView #title "Hi" [0,0 100x40] (hidden), then
     * recurses into the children with two more spaces of indent.
     */
    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no resource entry makes getResourceEntryName throw, so the raw id is
                // printed in hex instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
