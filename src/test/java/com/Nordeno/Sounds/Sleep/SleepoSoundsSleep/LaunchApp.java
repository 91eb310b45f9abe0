/*
 * Starts the app as a launcher would, with Robolectric's native graphics and a fixed
 * w411dp-h891dp-xhdpi screen. Host.start prepares the device and puts two songs in
 * AppState.scanSource. The launch intent's activity is then built and run for 4100 ms, and the
 * activity it started, if any, is built in its place. run advances the main looper in 16 ms frames
 * while the choreographer is paused. At the end, draw renders the decor view into a bitmap that is
 * saved as a PNG, and dump prints the visible view tree as indented lines.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import com.Nordeno.allsetting.utils.AppState;

import host.Host;

/**
 * Not a test: "mvn -q test -Prun" starts the app as a user would. The host's part first: the
 * stand-in music server and media store of stubs/ and a device with the storage permission granted.
 * Then the manifest's LAUNCHER activity runs past its 4 s splash into the activity it opens, which
 * runs for -Dlaunch.millis (default 3000); target/launch.png and a dump of the screen are written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // The paused choreographer ties frame callbacks to the looper clock, which run advances
        // itself.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app, true);
        // A device with two songs in the app's download folder.
        Host.addSong(new File(AppState.scanSource), "Night Sky - Soft Rain.wav");
        Host.addSong(new File(AppState.scanSource), "Night Sky - Ocean Waves.wav");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        // The class is loaded by the name in the resolved component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 4100 ms covers the 4 s splash plus 100 ms of slack so that its delayed start has fired.
        run(activity, 4100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // next is null when the launcher activity started nothing, and then the launcher activity
        // itself is the one run and drawn. Only the first started activity is followed.
        if (next != null) {
            cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Long.getLong reads the system property launch.millis and falls back to 3000 when it is
        // unset or not a number.
        run(activity, Long.getLong("launch.millis", 3000));
        File out = new File(System.getProperty("launch.png", "target/launch.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Launched " + cls.getName() + "; screenshot: " + out.getAbsolutePath());
        dump(activity.getWindow().getDecorView(), "");
    }

    /** Runs frames for millis of app time, giving background tasks real time to answer. */
    private static void run(Activity activity, long millis) throws InterruptedException {
        // Each pass is 16 ms of looper time, about one 60 fps frame. The default 3000 ms gives t =
        // 0, 16, …, 2992, which is 188 passes.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Looper time moves without any real time passing, so the 2 ms real sleep is what lets
            // background threads answer.
            Thread.sleep(2);
            if (t == 0) draw(activity); // the first software draw starts drawable animations
        }
    }

    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }

    private static void dump(View v, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their subtrees, so the dump
        // lists only what can be seen.
        if (v.getVisibility() != View.VISIBLE) return;
        // Ids of 0 or less, including View.NO_ID (-1), get no name; a positive id can still lack a
        // resource entry, which safeName handles.
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of nesting adds two spaces to the indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // getResourceEntryName throws for ids that have no resource entry, and the catch turns
        // that into an empty name so the dump carries on.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
