/*
 * Drives the home screen of MainActivity and the SongByCatActivity a banner opens, against the
 * home data the app loads. Each test starts its activity, waits until the banner list holds both
 * rows, and then checks the rows, the player panel's title or where a tap leads. Two tests cover
 * the error screen: one goes offline and one points AppState.homeUrl at a bad path, and in both
 * the empty view's retry button must bring the banners back. The tests read and write AppState
 * statics such as playQueue and homeUrl, so each test sets them before start.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import java.util.ArrayList;

import org.junit.Test;

import app.item.Song;

/** Home lists the server's banners, seeds the player panel, opens a banner's songs. */
public class HomeTest extends AppTestBase {

    @Test
    public void bannersSeedThePanelAndOpenTheirSongs() {
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView banners = main.findViewById(R.id.rv_home_banner);
        // The banners arrive from a load that does not finish at once, so the test waits until
        // both rows exist instead of sleeping for a fixed time.
        runUntil(() -> banners.getAdapter().getItemCount() == 2);
        run(100);
        assertEquals("Rainy Night", text(row(banners, 0), R.id.tv_row_banner_name));
        assertEquals("Into the Forest", text(row(banners, 1), R.id.tv_row_banner_name));
        // The queue starts empty here, so the panel's title comes from the loaded home data and
        // not from either banner; aQueueAlreadyBuiltIsKept checks the opposite case.
        assertEquals("Rain on Leaves", text(main.slidingPanel, R.id.tv_player_title));
        // Row 1 is tapped instead of row 0, so the opened screen is shown to follow the tapped
        // banner: its toolbar reads "Into the Forest" and its list holds that banner's 5 songs.
        tapRow(banners, 1);
        SongByCatActivity songs = (SongByCatActivity) next(main);
        assertEquals("Banner", songs.getIntent().getStringExtra("type"));
        assertEquals("Into the Forest", songs.mainToolbar.getTitle());
        assertEquals(5, songs.rvSongList.getAdapter().getItemCount());
        assertEquals("Forest Birds", text(row(songs.rvSongList, 0), R.id.tv_row_song_title));
    }

    @Test
    public void offlineShowsTheInternetErrorWhoseRetryLoads() {
        online(false);
        MainActivity main = start(MainActivity.class, new Intent());
        View empty = main.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Internet is not connected", text(empty, R.id.tv_empty_msg));
        online(true);
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView banners = main.findViewById(R.id.rv_home_banner);
        runUntil(() -> banners.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home).getVisibility());
    }

    @Test
    public void aQueueAlreadyBuiltIsKept() {
        // The song is queued before start, so MainActivity finds a non-empty queue. The asserts
        // below then require a size of 1 and the panel titled "Harbour Night", which means the
        // home load must neither replace nor extend the queue.
        AppState.playQueue.add(new Song("9", "2", "Ocean", "Night Owl", "u", "", "", "Harbour Night",
                "5:25", "", "0", "0", "0", "0"));
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView banners = main.findViewById(R.id.rv_home_banner);
        runUntil(() -> banners.getAdapter().getItemCount() == 2);
        assertEquals(1, AppState.playQueue.size());
        assertEquals("Harbour Night", text(main.slidingPanel, R.id.tv_player_title));
    }

    @Test
    public void serverErrorShowsTheServerErrorWhoseRetryLoads() {
        String home = AppState.homeUrl;
        // A path under apiUrl that the server cannot answer gives the server-error message instead
        // of the offline one.
        AppState.homeUrl = AppState.apiUrl + "unknown";
        MainActivity main;
        View empty;
        try {
            main = start(MainActivity.class, new Intent());
            empty = main.findViewById(R.id.fl_empty);
            runUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals("Server error, please try again", text(empty, R.id.tv_empty_msg));
        } finally {
            AppState.homeUrl = home;
        }
        // The retry runs after the restore, so it reaches the working home URL and the empty view
        // must go GONE.
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView banners = main.findViewById(R.id.rv_home_banner);
        runUntil(() -> banners.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aBannerWithoutSongsSaysSo() {
        // Because the songs extra is an empty list, the empty message is asserted straight after
        // start with no runUntil.
        SongByCatActivity songs = start(SongByCatActivity.class, new Intent(app, SongByCatActivity.class)
                .putExtra("type", "Banner").putExtra("id", "3").putExtra("name", "Quiet")
                .putExtra("songs", new ArrayList<Song>()));
        assertEquals(View.VISIBLE, songs.flEmpty.getVisibility());
        assertEquals("No songs found", text(songs.flEmpty, R.id.tv_empty_msg));
    }
}
