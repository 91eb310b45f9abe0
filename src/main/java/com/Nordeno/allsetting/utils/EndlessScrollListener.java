/*
 * Drives paging from scroll events. Each onScrolled compares the item count with the one seen last
 * time, re-arms when the count grows or the user scrolls down, and calls onLoadMore with the next
 * page number once the last visible item is near the end. All of this state belongs to one
 * adapter, so swapping the adapter starts it over.
 */
package com.Nordeno.allsetting.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the last visible item comes within a few items of the end of the list.
 * After a call it waits until the list grows (a page or a loading row added) or the user scrolls
 * on toward its end (so a page that failed is asked for again) before asking again; a list that
 * shrinks (a loading row removed) asks nothing by itself. Callers keep their own guards against
 * overlapping loads and past the last page. A new adapter (a new search, say) starts the count
 * again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int STARTING_PAGE = 1;

    private LinearLayoutManager layoutManager;
    // How many items before the end a load is asked for.
    private int visibleThreshold = 5;
    private int currentPage = STARTING_PAGE;
    private int previousTotal = 0;
    // True while waiting for the item count to change. The first page is the caller's own load.
    private boolean loading = true;
    private RecyclerView.Adapter adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A grid shows spanCount items per row, so the threshold is counted in rows: 3 columns
        // give 15 items, which is five rows ahead.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount == 0 || recyclerView.getAdapter() != adapter) {
            // A new or emptied list starts again from its first page.
            adapter = recyclerView.getAdapter();
            currentPage = STARTING_PAGE;
            previousTotal = 0;
            loading = true;
        }
        if (totalItemCount == 0) {
            // The first page is the caller's own load.
            return;
        }
        if (totalItemCount > previousTotal || dy > 0) {
            loading = false;
        }
        // Recorded on every call, so a later shrink, such as a loading row being removed, is never
        // counted as growth.
        previousTotal = totalItemCount;
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 items and a threshold of 5, a last visible position of 15 fires (15 + 5 >= 20)
        // and 14 does not. The first call moves the page from 1 to 2.
        if (!loading && lastVisible + visibleThreshold >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * @param page            the page to load next, the first page being 1
     * @param totalItemsCount the number of items in the list
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
