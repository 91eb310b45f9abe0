/*
 * Robolectric tests of SongByServerPlaylistActivity, which loads a server playlist's songs page by
 * page and shows their count as "N Songs". open() starts the screen with a Playlist extra and
 * waits until either noMoreSongs is set or the empty layout shows. Some tests redirect the static
 * AppState.urlSongByPlaylist, so the value captured at construction is put back after each test.
 * Cases covered are a normal playlist, an empty one, a failed load with retry, and a long playlist
 * paged while offline and then online.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import app.item.Playlist;

/** A server playlist's songs, paged, with their count; an empty or failed playlist. */
public class ServerPlaylistTest extends AppTestBase {

    /**
     * Captured when the test object is built, before any test changes the static URL, so
     * restoreUrl() can put it back.
     */
    private final String playlistUrl = AppState.urlSongByPlaylist;

    @After
    public void restoreUrl() {
        AppState.urlSongByPlaylist = playlistUrl;
    }

    /**
     * The Playlist carries an id, a name and four copies of one image URL; only the id varies
     * between tests.
     */
    private SongByServerPlaylistActivity open(String id) {
        Playlist item = new Playlist(id, "Deep Sleep",
                new ArrayList<>(Collections.nCopies(4, AppState.serverUrl + "image/playlist_deep_sleep.png")));
        SongByServerPlaylistActivity screen = start(SongByServerPlaylistActivity.class,
                new Intent(app, SongByServerPlaylistActivity.class).putExtra("item", item));
        // Loading ends one of two ways: every page has been read, or the empty or error view is
        // shown.
        runUntil(() -> screen.noMoreSongs || screen.emptyLayout.getVisibility() == View.VISIBLE);
        run(100);
        return screen;
    }

    @Test
    public void listsThePlaylistsSongsWithTheirCount() {
        SongByServerPlaylistActivity screen = open("1");
        // page 2 came back empty: the rows stay
        assertEquals("6 Songs", screen.noSongsText.getText().toString());
        assertEquals(6, screen.recyclerView.getAdapter().getItemCount());
        assertEquals("White Noise", text(row(screen.recyclerView, 0), R.id.tv_row_song_title));
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());
    }

    @Test
    public void emptyPlaylistSaysNoSongs() {
        // Playlist "99" has no songs, so the count reads "0 Songs" beside the no-songs message.
        SongByServerPlaylistActivity screen = open("99");
        assertEquals("0 Songs", screen.noSongsText.getText().toString());
        assertEquals(app.getString(R.string.err_no_songs_found), text(screen.emptyLayout, R.id.tv_empty_msg));
    }

    @Test
    public void failedPageShowsServerErrorAndRetryLoads() {
        AppState.urlSongByPlaylist = AppState.apiUrl + "nothing=";
        SongByServerPlaylistActivity screen = open("1");
        assertEquals(app.getString(R.string.err_server), text(screen.emptyLayout, R.id.tv_empty_msg));
        // The real URL is restored before the try button is tapped, so the retry reaches the
        // working endpoint.
        AppState.urlSongByPlaylist = playlistUrl;
        screen.emptyLayout.findViewById(R.id.btn_empty_try).performClick();
        runUntil(() -> screen.noMoreSongs);
        run(100);
        assertEquals("6 Songs", screen.noSongsText.getText().toString());
        assertEquals(View.GONE, screen.emptyLayout.getVisibility());
    }

    @Test
    public void aLongPlaylistPagesInPlaceAndAsksAgainForAPageAskedForOffline() {
        // A playlist of the server's 25 latest songs, ten a page.
        AppState.urlSongByPlaylist = AppState.apiUrl + "latest&playlist_id=";
        SongByServerPlaylistActivity screen = start(SongByServerPlaylistActivity.class,
                new Intent(app, SongByServerPlaylistActivity.class).putExtra("item", new Playlist("7", "Latest",
                        new ArrayList<>(Collections.nCopies(4, AppState.serverUrl + "image/playlist_deep_sleep.png")))));
        RecyclerView list = screen.recyclerView;
        // 20 rows means the first two pages of ten; the offline scroll then leaves the count at
        // 20.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        run(300);
        scrollToEndOffline(list);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollOnToEnd(list);
        // Scrolling online fetches the third page of five, so 10 + 10 + 5 = 25.
        runUntil(() -> list.getAdapter().getItemCount() == 25);
        run(100);
        assertEquals("25 Songs", screen.noSongsText.getText().toString());
        // A first visible position above 0 shows that appending the page did not send the list
        // back to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }
}
