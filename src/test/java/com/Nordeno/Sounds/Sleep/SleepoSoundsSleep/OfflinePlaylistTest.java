/*
 * Tests SongByOFFPlaylistActivity for a playlist "Night" that deviceSongs creates in PlaylistStore
 * before each test, next to two device songs in Music. open builds the screen and waits for its
 * list to get an adapter. tickAndSave clicks rows in the song picker, saves, then pauses and
 * resumes the playlist screen and waits for the expected count. The tests cover adding, editing
 * and deleting songs, adding to the queue, and hold() around a load or a reload.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.item.Playlist;

import host.Host;

/** An offline playlist's screen. */
public class OfflinePlaylistTest extends AppTestBase {

    /**
     * deviceSongs sets store and night; open sets screen and rv, which tickAndSave uses, so open
     * must run before tickAndSave.
     */
    private PlaylistStore store;
    private Playlist night;
    private ActivityController<SongByOFFPlaylistActivity> screen;
    private RecyclerView rv;

    @Before
    public void deviceSongs() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.addSong(folder, "Ann - Rain.wav");
        Host.addSong(folder, "Bob - Wind.wav");
        store = new PlaylistStore(app);
        // addPlaylist returns a list, and get(0) is the new "Night", the only playlist in the
        // store.
        night = store.addPlaylist("Night", false).get(0);
    }

    private SongByOFFPlaylistActivity open() {
        screen = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                new Intent(app, SongByOFFPlaylistActivity.class).putExtra("item", night)).setup();
        rv = screen.get().findViewById(R.id.rv_song_by_playlist);
        runUntil(() -> rv.getAdapter() != null);
        return screen.get();
    }

    /** Ticks (or unticks) the rows, saves, and comes back to the playlist, which then lists count songs. */
    private Activity tickAndSave(Activity select, int count, int... rows) {
        ListView list = select.findViewById(R.id.lv_select_song);
        for (int r : rows) {
            // getChildAt counts only child views that exist, so the ticked rows must be on screen.
            list.getChildAt(r).performClick();
        }
        select.findViewById(R.id.btn_select_save).performClick();
        assertTrue(select.isFinishing());
        // Pausing and resuming the playlist screen stands for coming back from the picker, and
        // that return is what makes it reload.
        screen.pause().resume();
        runUntil(() -> rv.getAdapter().getItemCount() == count);
        run(100);
        return select;
    }

    private String toast(int id) {
        return app.getString(id);
    }

    @Test
    public void addEditAndDeleteThePlaylist() {
        SongByOFFPlaylistActivity pl = open();
        pl.findViewById(R.id.ll_add_2_offplay).performClick();
        // Ticking rows 0 and 1 adds both device songs, and the picker is told which playlist to
        // save into through its pid extra.
        Activity add = tickAndSave(next(pl), 2, 0, 1);
        assertEquals(night.getId(), add.getIntent().getStringExtra("pid"));

        pl.findViewById(R.id.ll_edit).performClick();
        Activity edit = next(pl);
        assertEquals("Edit", edit.getIntent().getStringExtra("type"));
        // The edit picker receives the playlist's 2 songs as "array"; unticking row 0 leaves 1
        // song, Bob - Wind.
        assertEquals(2, ((ArrayList<?>) edit.getIntent().getSerializableExtra("array")).size());
        tickAndSave(edit, 1, 0);
        assertEquals("Bob - Wind.wav", text(row(rv, 0), R.id.tv_row_song_title));

        pl.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(pl.isFinishing());
        assertTrue(store.getPlaylists(false).isEmpty());
    }

    @Test
    public void addToQueueAsksWhileOnlineAppendsWhileOfflineEmptySaysSo() {
        SongByOFFPlaylistActivity pl = open();
        pl.findViewById(R.id.ll_addQueue).performClick();
        // An empty playlist only shows a toast and opens no dialog.
        assertEquals(toast(R.string.no_songs_to_add_queue), ShadowToast.getTextOfLatestToast());

        // loadSongs fills AppState.songs from the device. Song 0 goes into the playlist and song 1
        // into the queue, so that the queue is non-empty when the button is pressed.
        new PlaybackController(app).loadSongs();
        store.addToPlaylist(night.getId(), AppState.songs.get(0), false);
        AppState.playQueue.add(AppState.songs.get(1));
        pl = open();
        pl.findViewById(R.id.ll_addQueue).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The queue is unchanged at size 1 until the question is confirmed.
        assertEquals(1, AppState.playQueue.size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
        // Confirming replaces the queue with the playlist's songs, leaving just Ann - Rain.
        assertEquals(Arrays.asList("Ann - Rain.wav"), titles());

        pl.findViewById(R.id.ll_addQueue).performClick();
        // On the second press no new dialog appears; the queue now holds the playlist's device
        // songs, so the song is appended, giving two entries, and a toast confirms.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertEquals(toast(R.string.queue_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ann - Rain.wav", "Ann - Rain.wav"), titles());
    }

    private ArrayList<String> titles() {
        ArrayList<String> t = new ArrayList<>();
        AppState.playQueue.forEach(s -> t.add(s.getTitle()));
        return t;
    }

    @Test
    public void aSongChangeBeforeThePlaylistHasLoadedIsTakenCalmly() {
        hold();
        SongByOFFPlaylistActivity pl = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                new Intent(app, SongByOFFPlaylistActivity.class).putExtra("item", night)).setup().get();
        assertEquals(0, nextSong(pl).size());
    }

    @Test
    public void scrollingWhileThePlaylistReloadsIsTakenCalmly() throws Exception {
        for (int i = 0; i < 20; i++) {
            Host.addSong(new File(Environment.getExternalStorageDirectory(), "Music"), "Cid - Song " + i + ".wav");
        }
        new PlaybackController(app).loadSongs();
        AppState.songs.forEach(song -> store.addToPlaylist(night.getId(), song, false));
        open();
        // 20 added files plus the 2 from deviceSongs give 22 rows.
        runUntil(() -> rv.getAdapter().getItemCount() == 22);
        run(100);
        hold();
        // The reload that resume starts is held while the list scrolls by 500 px; after release
        // the list must settle back at 22 rows.
        screen.pause().resume();
        rv.scrollBy(0, 500);
        release();
        runUntil(() -> rv.getAdapter().getItemCount() == 22);
    }
}
