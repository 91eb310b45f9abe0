/*
 * Exercises OfflineMusicActivity's tabs against song files written to the device by Host.addSong.
 * page selects a tab and waits for that tab's list to get an adapter. open taps a grid row and
 * checks the SongByOfflineActivity it starts, including the single song that screen lists.
 * addPlaylist goes through the add-playlist dialog. The other tests cover a blank playlist name, a
 * song change while loading is held, and a playlist deleted while the library is stopped.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import app.item.Playlist;

import host.Host;

/** The music library's tabs. */
public class MusicLibraryTest extends AppTestBase {

    /**
     * Each test sets this at its start; page, open and addPlaylist all read it, so calling them
     * earlier throws NullPointerException.
     */
    private OfflineMusicActivity lib;

    private RecyclerView page(int tab, int list) {
        ((TabLayout) lib.findViewById(R.id.tabs_offline)).getTabAt(tab).select();
        // The tab is selected first and its list is looked up only afterwards, because the list
        // belongs to the page that selection shows.
        run(300);
        RecyclerView rv = lib.findViewById(list);
        // An adapter can be present before its rows are bound, so the extra 100 ms lets the rows
        // settle before callers read them.
        runUntil(() -> rv.getAdapter() != null);
        run(100);
        return rv;
    }

    /** Taps row pos of a tab's grid; the songs screen it opens must show just title. */
    private void open(int tab, int list, int pos, String type, String name, String title) {
        tapRow(page(tab, list), pos);
        SongByOfflineActivity songs = (SongByOfflineActivity) next(lib);
        assertEquals(type, songs.getIntent().getStringExtra("type"));
        assertEquals(name, songs.getIntent().getStringExtra("name"));
        RecyclerView rv = songs.findViewById(R.id.rv_song_by_cat);
        runUntil(() -> rv.getAdapter() != null);
        run(100);
        // Each artist and album here covers exactly one of the two device songs, so the screen
        // must list a single row.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(title, text(row(rv, 0), R.id.tv_row_song_title));
    }

    private Dialog addPlaylist(String name) {
        page(3, R.id.rv_myplaylist);
        lib.findViewById(R.id.button_add_myplaylist).performClick();
        // getLatestDialog returns the dialog the add button just opened, and the name is typed
        // into it before add is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_addplay)).setText(name);
        d.findViewById(R.id.button_addplay_add).performClick();
        run(100);
        return d;
    }

    @Test
    public void tabsListPlayAndOpenTheDevicesMusic() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // The file names and folders give the artist ("Bob"), title ("Wind") and album ("Sleep
        // Sounds") that open checks below.
        Host.addSong(new File(ext, "Sleep Sounds"), "Ann - Rain.wav");
        File wind = Host.addSong(new File(ext, "Other"), "Bob - Wind.wav");
        lib = start(OfflineMusicActivity.class, null);
        RecyclerView songs = page(0, R.id.rv_song_by_cat);
        assertEquals(2, songs.getAdapter().getItemCount());
        // The Songs tab shows whole file names and lists Ann before Bob, so row 1 is the Wind file
        // that is tapped next.
        assertEquals("Bob - Wind.wav", text(row(songs, 1), R.id.tv_row_song_title));
        row(songs, 1).performClick();
        run(300);
        // DataSource.toDataSource wraps the path so that it compares equal to what the shadow
        // player recorded: the tapped file must be what plays.
        assertEquals(DataSource.toDataSource(wind.getPath()), shadowOf(PlayerService.mediaPlayer).getDataSource());
        // The queue is the device's now: the offline screens treat it so.
        assertFalse(AppState.isOnline);

        // Artists straight from Songs, two tabs away, then Albums.
        open(2, R.id.rv_cat, 1, "Artist", "Bob", "Wind");
        open(1, R.id.rv_albums, 1, "Albums", "Sleep Sounds", "Rain");

        addPlaylist("Night");
        RecyclerView lists = lib.findViewById(R.id.rv_myplaylist);
        assertEquals("Night", text(row(lists, 0), R.id.tv_row_playlist_name));
        row(lists, 0).performClick();
        // The playlist reaches the next screen as the Serializable extra "item".
        Playlist item = (Playlist) next(lib).getIntent().getSerializableExtra("item");
        assertEquals("Night", item.getName());
    }

    @Test
    public void blankPlaylistNameIsRefusedAndTheDialogStays() {
        lib = start(OfflineMusicActivity.class, null);
        // A name of two spaces counts as blank: the dialog stays open and the store holds no
        // playlist.
        assertTrue(addPlaylist("  ").isShowing());
        assertTrue(new PlaylistStore(app).getPlaylists(false).isEmpty());
    }

    @Test
    public void aSongChangeBeforeTheListsHaveLoadedIsTakenCalmly() {
        // hold() is called before either screen starts, and nextSong must then give an empty
        // result on both screens without failing.
        hold();
        lib = start(OfflineMusicActivity.class, null);
        assertEquals(0, nextSong(lib).size());
        SongByOfflineActivity songs = Robolectric.buildActivity(SongByOfflineActivity.class,
                new Intent(app, SongByOfflineActivity.class).putExtra("type", "Albums")
                        .putExtra("id", "1").putExtra("name", "Sleep Sounds")).setup().get();
        assertEquals(0, nextSong(songs).size());
    }

    @Test
    public void aPlaylistDeletedOnItsScreenLeavesTheNoPlaylistsMessage() {
        ActivityController<OfflineMusicActivity> ctl =
                Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        lib = ctl.get();
        addPlaylist("Night");
        RecyclerView lists = lib.findViewById(R.id.rv_myplaylist);
        row(lists, 0).performClick();
        SongByOFFPlaylistActivity night = (SongByOFFPlaylistActivity) next(lib);
        // The library is paused and stopped before the delete, so the deletion happens while it is
        // in the background; restart().resume() then brings it back as a user returning would.
        ctl.pause().stop();
        night.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        ctl.restart().resume();
        run(300);
        // The empty view is looked up from the list's parent so that it is the playlists tab's own
        // view and not one from another page.
        View empty = ((View) lists.getParent()).findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No playlists found", text(empty, R.id.tv_empty_msg));
    }
}
