/*
 * Covers the recent list, favourites and the user's playlists through MainActivity, using
 * SongRowsBase's helpers to open tabs, drawer items and lists and to read row titles. Each test
 * takes songs from tab 4 (rv_latest), acts on them, then opens the list under test and compares by
 * title. star reports which built-in star drawable a row's favourite icon was created from. The
 * last tests check that a playlist song counts as online after a device song has played, and that
 * a song change before recent has loaded causes no failure.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Recently played, favourites and the user's playlists. */
public class MyListsTest extends SongRowsBase {

    @Test
    public void playedSongsShowInRecentNewestFirst() {
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        // Titles are captured before any tap, so the later asserts compare songs by title and not
        // by position.
        String a = title(list, 0), b = title(list, 2);
        tap(row(list, 0));
        tap(row(list, 2));
        // Playing a, then b, then a again gives recent [a, b]: a second play moves a to the front
        // instead of adding a duplicate, so the count stays 2.
        tap(row(list, 0));
        RecyclerView recent = tab(1, R.id.rv_recent);
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(a, title(recent, 0));
        assertEquals(b, title(recent, 1));
        // Row 0 is a, the song tapped last, and it must be marked.
        assertTrue(marked(row(recent, 0)));
    }

    @Test
    public void favouriteToggleAddsAndFavouritesScreenRemoves() {
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        String a = title(list, 1);
        tap(row(list, 1).findViewById(R.id.iv_row_song_fav));
        RecyclerView favs = drawer(R.id.nav_favourite, R.id.rv_song_by_cat);
        assertEquals(1, favs.getAdapter().getItemCount());
        assertEquals(a, title(favs, 0));
        tap(row(favs, 0).findViewById(R.id.iv_row_song_remove));
        assertEquals(0, favs.getAdapter().getItemCount());
        // The database must agree with the screen, so the remove deletes the stored favourite and
        // not only the row.
        assertTrue(main.dbHelper.getFavoriteSongs().isEmpty());
    }

    @Test
    public void favouriteToggledTwiceIsNotKept() {
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        tap(row(list, 0).findViewById(R.id.iv_row_song_fav));
        // star reads the resource id the drawable was created from: btn_star_big_on after the
        // first tap and btn_star_big_off after the second.
        assertEquals(android.R.drawable.btn_star_big_on, star(row(list, 0)));
        tap(row(list, 0).findViewById(R.id.iv_row_song_fav));
        assertEquals(android.R.drawable.btn_star_big_off, star(row(list, 0)));
        View favs = drawer(R.id.nav_favourite, R.id.rv_song_by_cat);
        // A hidden list with its empty view shown means that toggling on and then off leaves no
        // favourite behind.
        assertEquals(View.GONE, favs.getVisibility());
        assertEquals(View.VISIBLE, ((View) favs.getParent()).findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void myPlaylistIsCreatedFilledPlayedAndEmptied() {
        startMain();
        drawer(R.id.nav_myplaylist, R.id.rv_myplaylist);
        tap(main.findViewById(R.id.button_add_myplaylist));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.et_dialog_addplay);
        name.setText("  ");
        tap(d.findViewById(R.id.button_addplay_add));
        // A blank name is refused and the dialog stays; "Night" below is accepted, closes it and
        // shows the toast.
        assertTrue(d.isShowing());
        name.setText("Night");
        tap(d.findViewById(R.id.button_addplay_add));
        assertFalse(d.isShowing());
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());
        RecyclerView lists = main.findViewById(R.id.rv_myplaylist);
        assertEquals("Night", text(row(lists, 0), R.id.tv_row_playlist_name));

        // Back leaves the playlists screen so that tab(4, …) can reach the dashboard's tabs.
        main.onBackPressed();
        RecyclerView latest = tab(4, R.id.rv_latest);
        String a = title(latest, 0);
        tap(row(latest, 0).findViewById(R.id.iv_row_song_add));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_playlists)).performItemClick(null, 0, 0);
        tap(row(drawer(R.id.nav_myplaylist, R.id.rv_myplaylist), 0));
        SongByMyPlaylistActivity playlist = (SongByMyPlaylistActivity) next(main);
        RecyclerView songs = rows(playlist, R.id.rv_song_by_playlist);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals(a, title(songs, 0));
        tap(row(songs, 0));
        // Tapping a song on the playlist screen must start playback and show that song in this
        // screen's own player panel.
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals(a, panel(playlist, R.id.tv_player_title));
        tap(row(songs, 0).findViewById(R.id.iv_row_song_remove));
        assertEquals(0, songs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void addingToAPlaylistWithoutAnySaysSo() {
        startMain();
        tap(row(tab(4, R.id.rv_latest), 0).findViewById(R.id.iv_row_song_add));
        assertEquals("No playlists found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistSongPlayedAfterADeviceSongIsRecentOnline() throws Exception {
        Host.addSong(new File(AppState.scanSource), "A - B.wav");
        startMain();
        // The playlist is created directly through dbHelper, without the dialog.
        main.dbHelper.addPlaylist("Night", true);
        RecyclerView latest = tab(4, R.id.rv_latest);
        String a = title(latest, 0);
        tap(row(latest, 0).findViewById(R.id.iv_row_song_add));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_playlists)).performItemClick(null, 0, 0);
        // Playing the device song from Downloads makes the queue offline, which is the state the
        // playlist song is then played from.
        tap(row(drawer(R.id.nav_downloads, R.id.rv_song_by_cat), 0));
        assertFalse(AppState.isOnline);
        tap(row(drawer(R.id.nav_myplaylist, R.id.rv_myplaylist), 0));
        tap(row(rows(next(main), R.id.rv_song_by_playlist), 0));
        main.onBackPressed();
        RecyclerView recent = tab(1, R.id.rv_recent);
        // Recent holds only a: the device song is not listed, and the playlist song counts as
        // online even though the queue was offline before it.
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals(a, title(recent, 0));
    }

    /**
     * Compares drawable resources instead of images, so the test works without rendering.
     */
    int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_row_song_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSongChangeBeforeRecentHasLoadedIsTakenCalmly() {
        startMain();
        hold();
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(1).performClick();
        run(300);
        assertEquals(0, nextSong(main).size());
    }
}
