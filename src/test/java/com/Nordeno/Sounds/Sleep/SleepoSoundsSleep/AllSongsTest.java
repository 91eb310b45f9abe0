/*
 * Drives the drawer's All Songs screen: paging by scrolling to the end, the loading row, a failed
 * first page with retry, and a page asked for offline. Tests wait with runUntil on adapter counts
 * or on the screen's end flag, which is read by reflection. songsUrl is a static that one test
 * points at a query with no answer, so the field snapshot and the @After restore keep later tests
 * on the real URL.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.After;
import org.junit.Test;

/** The drawer's all songs, paged with a loading row; a failed page. */
public class AllSongsTest extends AppTestBase {

    /**
     * Read before the test body runs, because JUnit makes a new instance for each test.
     */
    private final String songsUrl = AppState.songsUrl;

    @After
    public void restoreUrl() {
        AppState.songsUrl = songsUrl;
    }

    private Fragment openAllSongs() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        run(300);
        assertEquals("All Songs", main.getSupportActionBar().getTitle());
        // The 300 ms run before this lookup lets the drawer's fragment transaction execute.
        return main.getSupportFragmentManager().findFragmentByTag("All Songs");
    }

    /** Whether the screen has had its empty page (a field: nothing on screen tells). */
    private boolean ended(Fragment screen) {
        // A missing field fails the test at once instead of timing out in runUntil.
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("endReached");
            f.setAccessible(true);
            return (Boolean) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The user scrolls to the end, and the list is laid out at once, as a frame would (the app
     * starts the page's load, which removes the loading row, before the next frame).
     */
    private void scrollToEnd(RecyclerView list) {
        // The first scroll reaches the current end; requestLayout marks a change as pending so
        // layOut really lays out, and the second scroll then reaches the rows that layout added.
        list.scrollBy(0, 100000);
        list.requestLayout();
        layOut(list);
        list.scrollBy(0, 100000);
    }

    @Test
    public void drawerListsAllSongsPagedWithALoadingRow() {
        Fragment screen = openAllSongs();
        RecyclerView list = screen.getView().findViewById(R.id.rv_song_by_cat);
        // Two pages fill this screen's 13 rows and the five ahead.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        run(100);
        assertEquals("Rain on Leaves", text(row(list, 0), R.id.tv_row_song_title));
        scrollToEnd(list);
        // 21 is the 20 loaded songs plus the loading row the scroll added, and position 20 holds
        // its progress bar.
        assertEquals(21, list.getAdapter().getItemCount());
        assertNotNull(row(list, 20).findViewById(R.id.pb_row_loading));
        // Each pass scrolls again, because a later page is asked for only from a scroll to the
        // end; the loop stops once the empty page has set the end flag.
        runUntil(() -> {
            scrollToEnd(list);
            return ended(screen);
        });
        run(100);
        scrollToEnd(list);
        // 25 rows with a song title at position 24, so no loading row is left at the end.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Heavy Rain and Thunder", text(row(list, 24), R.id.tv_row_song_title));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void failedPageShowsServerErrorAndRetryLoads() {
        // No page exists for this query, so the first request fails.
        AppState.songsUrl = AppState.apiUrl + "nothing&page=";
        View screen = openAllSongs().getView();
        View empty = screen.findViewById(R.id.fl_empty);
        runUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_server), text(empty, R.id.tv_empty_msg));
        // Put back before the retry, so the retried request gets the real first pages.
        AppState.songsUrl = songsUrl;
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        run(100);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Rain on Leaves", text(row(list, 0), R.id.tv_row_song_title));
    }

    @Test
    public void aPageAskedForOfflineTakesItsLoadingRowAwayAndIsAskedAgain() {
        Fragment screen = openAllSongs();
        RecyclerView list = screen.getView().findViewById(R.id.rv_song_by_cat);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        run(100);
        online(false);
        // The scroll asks for the third page while there is no connection.
        scrollToEnd(list);
        run(100);
        // Still 20: the loading row the offline scroll added has been taken away again.
        assertEquals(20, list.getAdapter().getItemCount());
        online(true);
        runUntil(() -> {
            // A list already at its end does not move, so scrolling up 200 px first lets the next
            // scroll to the end count as a new scroll.
            list.scrollBy(0, -200);
            scrollToEnd(list);
            return ended(screen);
        });
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void aSongChangeBeforeTheFirstPageIsTakenCalmly() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Held after MainActivity has settled, so only the All Songs page request is stuck when
        // the song changes; @After releases it.
        hold();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        run(300);
        assertEquals(0, nextSong(main).size());
    }
}
