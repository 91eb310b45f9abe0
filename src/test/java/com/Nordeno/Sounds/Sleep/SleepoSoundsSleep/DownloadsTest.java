/*
 * Checks that the Downloads screen scans only the app's folder on the storage the host sets up,
 * and that leaving the screen during its background read throws nothing on any thread.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.Host;

/** With the storage permission granted, the Downloads screen lists the audio files of the app's folder only. */
public class DownloadsTest extends AppTestBase {

    @Test
    public void downloadsListsOnlyTheAppsFolder() throws Exception {
        // One audio file in the app's folder and one in a sibling folder; only the first may be
        // listed.
        Host.addSong(new File(AppState.scanSource), "Ann - Rain.wav");
        Host.addSong(new File(Environment.getExternalStorageDirectory(), "Other"), "Bob - Wind.wav");
        MainActivity main = start(MainActivity.class, null);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        run(300);
        assertEquals("Downloads", main.getSupportActionBar().getTitle());
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("Downloads")
                .getView().findViewById(R.id.rv_song_by_cat);
        // Waiting for the adapter, not a count, because the scan sets it once it has read the
        // folder.
        runUntil(() -> list.getAdapter() != null);
        run(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ann - Rain.wav", text(row(list, 0), R.id.tv_row_song_title));
    }

    @Test
    public void leavingDownloadsWhileItsSongsAreReadIsTakenCalmly() {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions that no thread catches, such as one from the read's worker thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            MainActivity main = start(MainActivity.class, null);
            // Held so the read is still queued when Home replaces Downloads; release then lets it
            // finish after the screen is gone.
            hold();
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
            run(300);
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
            run(300);
            release();
            run(500);
        } finally {
            // Put back in finally, since the handler is shared by the whole process.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(0, uncaught.size());
    }
}
