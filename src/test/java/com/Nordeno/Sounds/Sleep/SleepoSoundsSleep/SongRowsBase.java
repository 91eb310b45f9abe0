/*
 * Shared setup and probes for the tests of song rows and the player panel. startMain builds
 * MainActivity through an ActivityController that tests keep, so they can later pause, stop and
 * destroy it. The other helpers pick a dashboard tab or drawer item and wait for that screen's
 * RecyclerView and adapter. They also tap views with a pause afterwards, and read row titles and
 * panel texts. marked() tells whether a row shows the playing colour.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the song-row tests share: the dashboard, its tabs and drawer, a screen's list and the panel. */
abstract class SongRowsBase extends AppTestBase {

    /**
     * Kept so tests can drive the rest of the lifecycle, as PlayTest does with
     * pause().stop().destroy().
     */
    ActivityController<MainActivity> mainCtl;
    MainActivity main;

    void startMain() {
        // setup() takes the activity through create, start and resume and makes it visible.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        run(300);
    }

    /** Taps the dashboard's bottom item: 1 Recent, 4 Latest (2 is the centre button). */
    RecyclerView tab(int child, int list) {
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(child).performClick();
        return rows(main, list);
    }

    RecyclerView drawer(int item, int list) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        return rows(main, list);
    }

    RecyclerView rows(Activity a, int id) {
        // Waits for both the view and its adapter, because a list without an adapter has no rows
        // to read yet.
        runUntil(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null);
        run(100);
        return a.findViewById(id);
    }

    void tap(View v) {
        v.performClick();
        run(300);
    }

    String title(RecyclerView list, int pos) {
        return text(row(list, pos), R.id.tv_row_song_title);
    }

    String panel(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean marked(View row) {
        // The row counts as marked only when its background is a ColorDrawable in R.color.playing;
        // any other drawable or no background counts as unmarked.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == ContextCompat.getColor(app, R.color.playing);
    }
}
