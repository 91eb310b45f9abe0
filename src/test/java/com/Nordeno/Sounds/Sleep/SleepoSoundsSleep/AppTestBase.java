/*
 * Shared base for Robolectric UI tests. @Before restarts the host and resets every static the app
 * keeps between tests; @After releases any held work and destroys the player service. Tests pass
 * time only through run and runUntil, which step the main looper in 16 ms frames, give background
 * threads a moment of real time and hand started services to a single PlayerService. hold and
 * release block AsyncTask's serial executor so background work stops at a chosen point. The row,
 * tap and layout helpers act on RecyclerViews the way a finger and a frame would.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.item.Song;

import host.Host;

/**
 * What the tests share: the host's part (server, media store, storage), a clean app state for each
 * test, time that runs as on a device, and the system's delivery of started services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public abstract class AppTestBase {

    protected Application app;
    /**
     * Null until deliverServices sees the first startService; after that, every command in the
     * test goes to this one instance.
     */
    protected ServiceController<PlayerService> service;
    /**
     * A one-shot gate for hold(); a new instance for each test, so each test starts with it
     * closed.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    /**
     * The real active network, kept from the first online() call.
     */
    private NetworkInfo network;

    /** Whether the user grants the storage permission in this test. */
    protected boolean grantStorage() {
        return true;
    }

    @Before
    public void startHost() throws Exception {
        // Pauses the choreographer for the whole test, which is why layOut exists to lay a list
        // out without waiting for a frame.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Host.start(app, grantStorage());
        // Static state lives as long as the app's process: each test starts a new one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static set to null, EventBus.getDefault() builds a new bus, so subscribers left
        // by an earlier test's activities are gone.
        bus.set(null, null);
        // Each test has its own storage; AppState read it once, for the first.
        AppState.scanSource = Environment.getExternalStorageDirectory().getPath() + "/Sleep Sounds";
        // Every AppState static the app writes goes back to its starting value, or a leftover
        // queue or list would change what the next test's screens show.
        AppState.playQueue.clear();
        AppState.playPosition = 0;
        AppState.songs.clear();
        AppState.albums.clear();
        AppState.artists.clear();
        AppState.isOnline = true;
        AppState.pushCategoryId = "0";
        AppState.pushArtistId = "0";
        AppState.pushAlbumId = "0";
        // Cleared so the new test's service does not find a player left by an earlier test.
        PlayerService.mediaPlayer = null;
    }

    @After
    public void stopService() {
        // Released first, because the serial executor is shared by the whole process and a job
        // still held would block later tests' tasks.
        release();
        if (service != null) {
            service.destroy();
        }
    }

    /** Holds the app's background work (AsyncTask runs it one task at a time) until release(). */
    protected void hold() {
        // The job waits on the latch, and since the serial executor runs one job at a time, every
        // task queued after it waits too; the latch opens only once, so a hold after release()
        // blocks nothing.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the executor's thread.
                Thread.currentThread().interrupt();
            }
        });
    }

    protected void release() {
        held.countDown();
    }

    /** The device's network connection, on or off. */
    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept on the first call so online(true) can bring the same network back; a null active
        // network means no connection.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** The user scrolls the list to its end while offline; then the connection comes back. */
    protected void scrollToEndOffline(RecyclerView list) {
        online(false);
        list.scrollBy(0, 100000);
        // Gives the scroll's effects 100 ms with no connection before the connection returns.
        run(100);
        online(true);
    }

    /** The user scrolls up a little, then on to the end again. */
    protected void scrollOnToEnd(RecyclerView list) {
        // A list already at its end does not move, so scrolling up first lets the next scroll to
        // the end actually scroll.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
    }

    /** What the bus caught from its subscribers: it logs such an exception and goes on. */
    public static class BusFaults {
        /**
         * Filled while nextSong has it registered, and read after it is unregistered.
         */
        final List<Throwable> caught = new ArrayList<>();

        @Subscribe
        public void onFault(SubscriberExceptionEvent event) {
            caught.add(event.throwable);
        }
    }

    /**
     * The user taps the player panel's Next on screen, so the song changes as the screen stands;
     * returns what the screens' subscribers threw on the news.
     */
    protected List<Throwable> nextSong(Activity screen) {
        // Gives Next a queue to work on when the test has not filled one.
        if (AppState.playQueue.isEmpty()) {
            AppState.playQueue.add(new Song("9", "", "", "Night Owl", "u", "", "", "Harbour Night",
                    "5:25", "", "0", "0", "0", "0"));
        }
        BusFaults faults = new BusFaults();
        // Registered only around the click, so the list holds only faults from this song change.
        EventBus.getDefault().register(faults);
        screen.findViewById(R.id.btn_player_next).performClick();
        // The click's startService reaches PlayerService here, while faults is still registered,
        // so errors raised as the service handles it are caught.
        deliverServices();
        EventBus.getDefault().unregister(faults);
        return faults.caught;
    }

    /** Runs the main looper for millis of app time, giving background tasks real time too. */
    protected void run(long millis) {
        // Steps of 16 ms, about one frame: run(100) takes 7 steps (t = 0, 16, …, 96), which is 112
        // ms of looper time, and run(0) takes none.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                // The 1 ms real sleep gives background threads time to finish and post their
                // results to the looper.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Services are delivered at every step, so a startService sent from a callback is
            // handled in the same frame.
            deliverServices();
        }
    }

    /** Runs until condition holds, for at most 30 s of real time (a cold machine is slow at first). */
    protected void runUntil(BooleanSupplier condition) {
        // The limit is wall-clock time; each poll adds one 16 ms step of looper time, so a slow
        // machine gets more polls, not a shorter wait.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            run(16);
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity from create to visible; the 300 ms run then lets posted work
        // and started tasks settle.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(300);
        return activity;
    }

    /** Starts the activity that from asked for last, as the system would. */
    protected Activity next(Activity from) {
        // The intent is taken off the shadow's record of started activities, so the same start is
        // not opened twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The system's part: each startService reaches the one PlayerService. */
    protected void deliverServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Built and created on the first intent only; later intents reach the same instance,
            // as they would a service that is already running.
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            // Each command goes in with flags 0 and startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A finger tap on the row at position, through the list's touch listeners. */
    protected void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates, since getX and getY are relative to the
        // parent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point read as a tap, not as a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click's work and any activity it starts settle.
        run(300);
    }

    /** Lays the list out at once, as the next frame would; nothing happens when no change is pending. */
    protected void layOut(RecyclerView list) {
        // EXACTLY specs at the list's current size keep its bounds unchanged, so the pass only
        // places its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The row at position, once the list has laid out its latest change. */
    protected View row(RecyclerView list, int position) {
        layOut(list);
        // A position with no bound holder, such as one off screen, gives null here and fails the
        // test with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
