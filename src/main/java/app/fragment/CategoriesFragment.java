/*
 * Lists music categories from a paged web feed in a three-column grid, and appends a null loading
 * placeholder at the end while the next page is fetched on scroll. onCreateView resets the paging
 * state, sets up the grid, tap handling and scroll listener, then calls loadCategories for page 1.
 * Each response first drops the placeholder when refreshing is set, then appends the page and
 * either builds the adapter or notifies it, while updateContentState switches between the grid and
 * an error view. The flags endReached, refreshing and loadingMore are shared by the scroll
 * listener and the load callback, and the adapter is told through onEndReached once the feed runs
 * out.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByCatActivity;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.RecyclerItemClickListener;
import com.app.music.adapter.CategoriesAdapter;
import com.app.music.item.Category;
import com.app.music.listener.CategoriesLoadListener;
import app.listener.ItemClickListener;
import com.app.music.task.CategoriesTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {
    RecyclerView categoriesRecycler;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    SearchView searchView;

    /**
     * May hold one trailing null while a scroll-triggered page loads, so code that reads entries
     * here must allow for it.
     */
    ArrayList<Category> categories;
    CategoriesAdapter adapter;
    GridLayoutManager layoutManager;

    PlaybackController playbackController;

    /**
     * Next page number, appended to AppState.URL_CATEGORIES. It grows only on a non-empty
     * response, so a failed or empty request leaves the same page to be asked for again.
     */
    int page = 1;

    Boolean endReached = false;
    /**
     * loadingMore is set when the placeholder is added and cleared by the response or by the
     * no-network branch, which keeps a second scroll event from adding another placeholder or
     * request.
     */
    Boolean refreshing = false, loadingMore = false;

    /**
     * Holds the message for the empty state. updateContentState picks its layout by
     * comparing this text against three string resources.
     */
    String errorMessage;

    public CategoriesFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {

            @Override
            public void onClick(int position, String type) {
                Intent categoryIntent = new Intent(getActivity(), SongByCatActivity.class);
                categoryIntent.putExtra("type", getString(R.string.categories));
                categoryIntent.putExtra("id", adapter.getItem(position).getId());
                categoryIntent.putExtra("name", adapter.getItem(position).getName());
                startActivity(categoryIntent);
            }

        });

        categories = new ArrayList<>();
        // These resets matter if the same fragment instance builds its view again; otherwise the
        // fields would keep the page and flags from the earlier view.
        page = 1;
        endReached = refreshing = loadingMore = false;
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.fl_empty);
        categoriesRecycler = view.findViewById(R.id.rv_cat);
        // Full-span positions take layoutManager.getSpanCount() spans; all other items take one of
        // three columns.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        categoriesRecycler.setLayoutManager(layoutManager);
        categoriesRecycler.setItemAnimator(new DefaultItemAnimator());
        categoriesRecycler.setHasFixedSize(true);

        categoriesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        playbackController.handleItemClick(position, "");
                    }
                }));

        // The callback's page argument goes unused; the URL is built from the field page.
        categoriesRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // Appends the null placeholder and calls adapter.notifyItemInserted for its
                        // position. The placeholder must be removed before real items are appended;
                        // onEnd does this while refreshing is true.
                        categories.add(null);
                        adapter.notifyItemInserted(categories.size() - 1);
                        // The posted load runs after this callback and the insert notification
                        // return. refreshing is set first, so the response drops the placeholder
                        // and only notifies the adapter.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }

                        }, 0);
                    }
                } else {
                    // Every scroll event past the end calls this again, not just the first one.
                    adapter.onEndReached();
                }
            }

        });
        loadCategories();
        this.setHasOptionsMenu(true);

        return view;
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {


        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    private void loadCategories() {
        // Starts a request only when the controller reports a network; otherwise the error branch
        // runs at once.
        if (playbackController.isNetworkAvailable()) {

            new CategoriesTask(new CategoriesLoadListener() {
                @Override
                public void onEnd(String result, ArrayList<Category> feed) {
                    if (getActivity() != null) {
                        // Only "1" counts as success; other results reach the server-error branch
                        // after the placeholder has been dropped.
                        Boolean categoriesAvailable = result.equals("1");
                        // Assumes the last entry is the placeholder. For example, 30 items plus
                        // the placeholder gives size 31, and index 30 is removed. refreshing stays
                        // true after the first scroll-triggered load, so each later response,
                        // success or failure, removes one entry.
                        if (refreshing) {
                            categories.remove(categories.size() - 1);
                            adapter.notifyItemRemoved(categories.size());
                        }
                        if (categoriesAvailable) {
                            if (feed.size() == 0) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                endReached = true;
                                // If the very first page comes back empty, showCategories has not
                                // built an adapter yet. Catching the exception keeps
                                // updateContentState running, and it then shows the no-categories
                                // layout.
                                try {
                                    adapter.onEndReached();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateContentState();
                            } else {
                                // Example: page 1 returns 30 items, page becomes 2 and the list
                                // holds 30 entries. The next scroll adds the placeholder, making
                                // 31, and requests page 2.
                                page++;
                                categories.addAll(feed);
                                showCategories();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateContentState();
                        }
                        // The spinner is hidden on every response handled here, whichever branch
                        // ran.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only an empty list hides the grid and shows the spinner. Scroll loads keep
                    // the grid visible and rely on the placeholder instead.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyLayout.setVisibility(View.GONE);
                        categoriesRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }).execute(AppState.URL_CATEGORIES + page);
        } else {
            // A scroll-triggered load takes its placeholder away again.
            if (loadingMore) {
                categories.remove(categories.size() - 1);
                adapter.notifyItemRemoved(categories.size());
            }
            errorMessage = getString(R.string.err_internet_not_conn);
            updateContentState();
            loadingMore = false;
        }
    }

    /**
     * The first successful page attaches a new adapter built on categories; once a scroll load has
     * begun, the existing adapter is only notified.
     */
    private void showCategories() {
        if (!refreshing) {
            adapter = new CategoriesAdapter(getActivity(), categories);
            categoriesRecycler.setAdapter(adapter);
            updateContentState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item appears in the action bar when there is room and expands into its
        // SearchView on tap.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the grid while categories has entries, counting a placeholder. Otherwise it empties
     * emptyLayout, inflates the layout matching errorMessage, and its retry button calls
     * loadCategories for the current page.
     */
    public void updateContentState() {
        if (categories.size() > 0) {
            categoriesRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            categoriesRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Matching is by text value, so every errorMessage set in this class must equal one of
            // these three resources.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }
}
