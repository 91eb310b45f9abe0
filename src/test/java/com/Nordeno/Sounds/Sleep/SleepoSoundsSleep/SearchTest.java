/*
 * Robolectric tests of song search from the toolbar's SearchView. A query submitted on Home or on
 * All songs opens a SearchResultsFragment tagged "Search", which lists the server's matches page
 * by page. A new query replaces the old rows. The tests also cover empty, failed and offline
 * searches, and queries that overlap while a page is loading. The helpers submit a query, look up
 * a screen by its fragment tag and count rows while waiting for them.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.fragment.SearchResultsFragment;

/** A query submitted on Home or All songs lists the server's matches, paged. */
public class SearchTest extends AppTestBase {

    /**
     * Set by home(), which each test calls first, so the helpers below need it.
     */
    private MainActivity main;

    private void submit(String query) {
        run(100);
        ((SearchView) main.mainToolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
        run(100);
    }

    private Fragment screen(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Checks that the Search tag really holds a SearchResultsFragment before reading its list,
     * which shares the rv_song_by_cat id with other song screens.
     */
    private RecyclerView results() {
        assertTrue(screen("Search") instanceof SearchResultsFragment);
        return screen("Search").getView().findViewById(R.id.rv_song_by_cat);
    }

    private int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait for a count of 0 or more cannot succeed
        // too early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private String title(RecyclerView list, int pos) {
        return text(row(list, pos), R.id.tv_row_song_title);
    }

    private MainActivity home() {
        main = start(MainActivity.class, new Intent());
        return main;
    }

    @Test
    public void homeSearchListsMatchesAndANewQueryRestarts() {
        home();
        submit("rain");
        RecyclerView list = results();
        // "rain" has 5 matches, and the action bar title becomes the query.
        runUntil(() -> count(list) == 5);
        assertEquals("rain", main.getSupportActionBar().getTitle());
        assertEquals("Window Rain", title(list, 2));
        submit("noise");
        // The same list then drops to 3 rows, which shows that a new query replaces the old rows
        // rather than appending to them.
        runUntil(() -> count(list) == 3);
        assertEquals("White Noise", title(list, 0));
    }

    @Test
    public void allSongsSearchOpensOverIt() {
        home();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        run(300);
        RecyclerView all = screen("All Songs").getView().findViewById(R.id.rv_song_by_cat);
        runUntil(() -> count(all) >= 10);
        submit("forest");
        RecyclerView list = results();
        runUntil(() -> count(list) == 5);
        assertEquals("Tide Pools", title(list, 0));
        // All Songs stays in the fragment manager, hidden under the results rather than removed.
        assertTrue(screen("All Songs").isHidden());
    }

    @Test
    public void resultsArePagedUntilAnEmptyPage() {
        home();
        submit("e");
        RecyclerView list = results();
        runUntil(() -> count(list) >= 10);
        // Each pass scrolls to the last row to ask for the next page, until the counts 10, 20 and
        // 21 have arrived.
        runUntil(() -> {
            list.scrollToPosition(count(list) - 1);
            return count(list) == 21;
        });
        list.scrollToPosition(20);
        // A further scroll and wait adds nothing, because the page after the short one came back
        // empty.
        run(500);
        assertEquals(21, count(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen("Search").getView().findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void noMatchShowsTheNoSongsView() {
        home();
        submit("zzz");
        run(500);
        View empty = screen("Search").getView().findViewById(R.id.fl_empty);
        runUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No songs found", text(empty, R.id.tv_empty_msg));
    }

    @Test
    public void serverErrorShowsTheServerErrorView() {
        // AppState is static and outlives this test, so the URL is restored in finally even if an
        // assertion fails.
        String url = AppState.searchUrl;
        AppState.searchUrl = AppState.apiUrl + "unknown=";
        try {
            home();
            submit("rain");
            View empty = screen("Search").getView().findViewById(R.id.fl_empty);
            runUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals("Server error, please try again", text(empty, R.id.tv_empty_msg));
        } finally {
            AppState.searchUrl = url;
        }
    }

    @Test
    public void offlineQueryOnResultsSaysSo() {
        home();
        submit("rain");
        runUntil(() -> count(results()) == 5);
        // An offline submit only shows a toast, and the 5 rows from "rain" stay.
        online(false);
        submit("noise");
        assertEquals("Internet is not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(5, count(results()));
    }

    @Test
    public void aSongChangeBeforeTheFirstPageIsTakenCalmly() {
        home();
        hold();
        submit("rain");
        // Between hold() and release() the first page has not arrived, so nextSong gives an empty
        // result instead of failing.
        assertEquals(0, nextSong(main).size());
        release();
        runUntil(() -> count(results()) == 5);
    }

    @Test
    public void aQuerySubmittedWhileTheLastOneLoadsListsOnlyItsOwnMatches() {
        home();
        hold();
        submit("rain");
        submit("noise");
        release();
        RecyclerView list = results();
        runUntil(() -> count(list) >= 3);
        // The extra wait lets any late answer to "rain" arrive; the list must still hold only the
        // 3 rows for "noise".
        run(300);
        assertEquals(3, count(list));
        assertEquals("White Noise", title(list, 0));
    }

    @Test
    public void aPageAskedForOfflineIsAskedAgainOnTheNextScroll() {
        home();
        submit("e");
        RecyclerView list = results();
        runUntil(() -> count(list) == 20);
        run(300);
        // The page asked for while offline is not marked as loaded, so the next scroll asks for it
        // again and row 21 arrives.
        scrollToEndOffline(list);
        scrollOnToEnd(list);
        runUntil(() -> count(list) == 21);
    }
}
