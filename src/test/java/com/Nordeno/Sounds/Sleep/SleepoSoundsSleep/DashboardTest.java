/*
 * Drives MainActivity's bottom bar and the Categories and Latest screens against the host's
 * server. Tests open screens through tab(), which starts MainActivity on first use and reuses it,
 * then wait on adapter counts with runUntil. Failure tests swap the static page URLs and always
 * put them back in finally, since AppState statics outlive the test. hold/release and online() set
 * how a page request runs: delayed, offline or failed.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.Test;

/** The dashboard's tabs, the Categories grid and the Latest list. */
public class DashboardTest extends AppTestBase {

    /**
     * Built by the first tab() call and reused, so a test's taps all act on one activity.
     */
    private MainActivity main;

    /** Taps the bottom bar's child at index: Home, Recent, centre button, Categories, Latest. */
    private void tab(int index) {
        if (main == null) {
            main = start(MainActivity.class, new Intent());
        }
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(index).performClick();
        run(300);
    }

    private int count(RecyclerView list) {
        // -1 tells "no adapter yet" apart from an empty list, so a wait on a count cannot pass
        // before the adapter is set.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private Object title() {
        return main.getSupportActionBar().getTitle();
    }

    @Test
    public void tabsShowTheirScreensAndTheCentreOpensTheLibrary() {
        tab(1);
        assertEquals("Recently Played", title());
        assertNotNull(main.findViewById(R.id.rv_recent));
        tab(3);
        assertEquals("Categories", title());
        assertNotNull(main.findViewById(R.id.rv_cat));
        // Null once Categories has replaced Recent, so a tab swaps the content and does not stack
        // it.
        assertNull(main.findViewById(R.id.rv_recent));
        tab(4);
        assertEquals("Latest", title());
        assertNotNull(main.findViewById(R.id.rv_latest));
        tab(0);
        assertEquals("Home", title());
        assertNotNull(main.findViewById(R.id.rv_home_banner));
        // The centre button starts OfflineMusicActivity instead of switching content; its intent
        // is read here, not followed.
        tab(2);
        assertEquals(OfflineMusicActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryOpensItsSongsWhichSearchFilters() {
        tab(3);
        RecyclerView grid = main.findViewById(R.id.rv_cat);
        runUntil(() -> count(grid) == 5);
        run(500);
        assertEquals(5, count(grid)); // the empty second page took the loading row away
        assertEquals("Rain", text(row(grid, 0), R.id.tv_row_category_name));
        // The third category's id "3" and name "Forest" travel in the Intent to the songs screen.
        tapRow(grid, 2);
        SongByCatActivity songs = (SongByCatActivity) next(main);
        assertEquals("3", songs.getIntent().getStringExtra("id"));
        assertEquals("Forest", songs.mainToolbar.getTitle());
        runUntil(() -> count(songs.rvSongList) == 5);
        assertEquals("Forest Birds", text(row(songs.rvSongList, 0), R.id.tv_row_song_title));
        MenuItem search = songs.mainToolbar.getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bird", false);
        // "bird" leaves two of the category's five songs.
        runUntil(() -> count(songs.rvSongList) == 2);
        run(100);
        assertEquals("Morning Birdsong", text(row(songs.rvSongList, 1), R.id.tv_row_song_title));
    }

    @Test
    public void latestIsPagedAsTheListScrolls() {
        tab(4);
        RecyclerView list = main.findViewById(R.id.rv_latest);
        runUntil(() -> count(list) >= 10);
        assertEquals("Heavy Rain and Thunder", text(row(list, 0), R.id.tv_row_song_title));
        runUntil(() -> {
            // Each pass jumps to the last row so the next page is asked for; 25 is the whole list.
            list.scrollToPosition(count(list) - 1);
            return count(list) == 25;
        });
        run(500);
        assertEquals(25, count(list));
        // Latest's first and last rows are All Songs' last and first.
        assertEquals("Rain on Leaves", text(row(list, 24), R.id.tv_row_song_title));
    }

    @Test
    public void serverErrorsShowTheServerErrorView() {
        String latest = AppState.latestUrl, categories = AppState.URL_CATEGORIES;
        // One query with no answer breaks both screens' first page; finally puts both statics back
        // even when an assertion fails.
        AppState.latestUrl = AppState.URL_CATEGORIES = AppState.apiUrl + "unknown&page=";
        try {
            tab(4);
            View empty = main.findViewById(R.id.fl_empty);
            runUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals("Server error, please try again", text(empty, R.id.tv_empty_msg));
            tab(3);
            // Looked up again after tab(3), because the Latest screen's empty view left with its
            // fragment.
            View catEmpty = main.findViewById(R.id.fl_empty);
            runUntil(() -> catEmpty.getVisibility() == View.VISIBLE);
            assertEquals("Server error, please try again", text(catEmpty, R.id.tv_empty_msg));
        } finally {
            AppState.latestUrl = latest;
            AppState.URL_CATEGORIES = categories;
        }
    }

    @Test
    public void latestAsksAgainOnTheNextScrollForAPageAskedForOffline() {
        tab(4);
        RecyclerView list = main.findViewById(R.id.rv_latest);
        // 20 is two pages; the third is then asked for offline, and the scroll after reconnecting
        // asks for it again.
        runUntil(() -> count(list) == 20);
        run(300);
        scrollToEndOffline(list);
        scrollOnToEnd(list);
        runUntil(() -> count(list) == 25);
    }

    @Test
    public void aSongChangeBeforeLatestsFirstPageIsTakenCalmly() {
        tab(0);
        // Held after Home is shown, so only Latest's first page is stuck when the song changes;
        // @After releases it.
        hold();
        tab(4);
        assertEquals(0, nextSong(main).size());
    }

    /** Opens Categories with its first page on the way, then lets it arrive. */
    private RecyclerView categoriesAfter(Runnable meanwhile) {
        tab(0);
        // Held between Home and Categories, so meanwhile runs while the first page is still
        // queued; the grid must still reach five rows after release.
        hold();
        tab(3);
        meanwhile.run();
        release();
        RecyclerView grid = main.findViewById(R.id.rv_cat);
        runUntil(() -> count(grid) >= 5);
        run(500);
        return grid;
    }

    @Test
    public void aLaterCategoriesPageAskedForOfflineTakesItsLoadingRowAway() {
        RecyclerView grid = categoriesAfter(() -> online(false));
        // Five rows with White Noise last: the loading row added for the next page is gone.
        assertEquals(5, count(grid));
        assertEquals("White Noise", text(row(grid, 4), R.id.tv_row_category_name));
    }

    @Test
    public void aFailedLaterCategoriesPageTakesItsLoadingRowAway() {
        String categories = AppState.URL_CATEGORIES;
        try {
            // Set while the first page is queued; the check is that the failing later page leaves
            // no loading row behind, and finally restores the URL.
            RecyclerView grid = categoriesAfter(() -> AppState.URL_CATEGORIES = AppState.apiUrl + "unknown&page=");
            assertEquals(5, count(grid));
        } finally {
            AppState.URL_CATEGORIES = categories;
        }
    }
}
