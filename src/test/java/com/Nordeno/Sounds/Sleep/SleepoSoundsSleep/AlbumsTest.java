/*
 * Drives the drawer's albums screen and SongByCatActivity against the host's server. Each test
 * starts an activity, waits with runUntil for a loaded state (the end flag or noRecFound), and
 * then checks adapter counts and row texts. URL_ALBUMS is a static that one test points at a query
 * with no answer, so the field snapshot and the @After restore keep later tests on the real page.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The drawer's albums, an album's songs, an artist's songs; a failed albums page. */
public class AlbumsTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this reads the static before the test can
     * change it.
     */
    private final String albumsUrl = AppState.URL_ALBUMS;

    @After
    public void restoreUrl() {
        AppState.URL_ALBUMS = albumsUrl;
    }

    private Fragment openAlbums(MainActivity main) {
        // The 300 ms run lets the drawer's fragment transaction execute before the fragment is
        // looked up by its tag.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_albums, 0);
        run(300);
        return main.getSupportFragmentManager().findFragmentByTag("Albums");
    }

    /** Whether the screen has had its empty page (a field: nothing on screen tells). */
    private boolean ended(Fragment screen) {
        // A screen class without that field fails the test at once instead of running out
        // runUntil's 30 s.
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("endReached");
            f.setAccessible(true);
            return (Boolean) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerListsAlbumsAndATapListsItsSongs() {
        MainActivity main = start(MainActivity.class, new Intent());
        Fragment screen = openAlbums(main);
        RecyclerView list = screen.getView().findViewById(R.id.rv_albums);
        // Waiting for the end flag, and not for a count, means every page up to the empty last one
        // has arrived; run(100) then lets the last change lay out.
        runUntil(() -> ended(screen));
        run(100);
        assertEquals("Albums", main.getSupportActionBar().getTitle());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Deep Woods", text(row(list, 2), R.id.tv_row_album_name));
        assertEquals("Forest Echo", text(row(list, 2), R.id.tv_row_album_artist));
        tapRow(list, 2);
        // Opens the activity the tap asked for, with the tap's Intent, so the album id "3" can be
        // checked among its extras.
        SongByCatActivity songs = (SongByCatActivity) next(main);
        assertEquals("3", songs.getIntent().getStringExtra("id"));
        // The test takes noRecFound turning true as the point where the album's songs have loaded.
        runUntil(() -> songs.noRecFound);
        run(100);
        assertEquals(6, songs.rvSongList.getAdapter().getItemCount());
        assertEquals("Forest Birds", text(row(songs.rvSongList, 0), R.id.tv_row_song_title));
    }

    @Test
    public void artistTypeListsThatArtistsSongsByName() {
        SongByCatActivity songs = start(SongByCatActivity.class, new Intent(app, SongByCatActivity.class)
                .putExtra("type", app.getString(R.string.artist)).putExtra("id", "1").putExtra("name", "Calm Waters"));
        runUntil(() -> songs.noRecFound);
        run(100);
        assertEquals(7, songs.rvSongList.getAdapter().getItemCount());
        assertEquals("Calm Waters", text(row(songs.rvSongList, 6), R.id.tv_row_song_artist));
    }

    @Test
    public void failedAlbumsPageShowsServerErrorAndRetryLoads() {
        // The server has no answer for this query, so the screen's first page fails.
        AppState.URL_ALBUMS = AppState.apiUrl + "nothing&page=";
        Fragment screen = openAlbums(start(MainActivity.class, new Intent()));
        View empty = screen.getView().findViewById(R.id.fl_empty);
        runUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_server), text(empty, R.id.tv_empty_msg));
        // Put back before the retry, so the retried request reaches the real albums page.
        AppState.URL_ALBUMS = albumsUrl;
        empty.findViewById(R.id.btn_empty_try).performClick();
        runUntil(() -> ended(screen));
        RecyclerView list = screen.getView().findViewById(R.id.rv_albums);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageAskedForOfflineIsAskedAgainOnceTheListChanges() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The held job blocks the serial executor, so the screen's first page waits behind it; the
        // connection is switched off before release() lets that page run.
        hold();
        Fragment screen = openAlbums(main);
        online(false);
        release();
        RecyclerView list = screen.getView().findViewById(R.id.rv_albums);
        // Four rows still arrive, and the 300 ms run lets any further request made offline settle
        // before the connection returns.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        run(300);
        online(true);
        MenuItem item = main.mainToolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Narrowing the list to the one "deep" match and then clearing the query changes the list
        // twice, and that change is what makes the screen ask for the page again.
        search.setQuery("deep", false);
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        run(100);
        search.setQuery("", false);
        runUntil(() -> ended(screen));
    }

    @Test
    public void aSongChangeBeforeAnAlbumsFirstPageIsTakenCalmly() {
        // Nothing is released here: the albums page stays queued for the whole test, and @After's
        // release frees it.
        hold();
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class,
                new Intent(app, SongByCatActivity.class).putExtra("type", app.getString(R.string.albums))
                        .putExtra("id", "3").putExtra("name", "Deep Woods")).setup().get();
        // Zero means no subscriber threw when the song changed while the album's song list was
        // still empty.
        assertEquals(0, nextSong(songs).size());
    }
}
