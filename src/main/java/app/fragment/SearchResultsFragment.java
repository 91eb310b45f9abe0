/*
 * Runs an online song search and shows the results page by page. A submitted query resets paging,
 * increments queryCount and calls loadSongs, which fetches AppState.searchUrl plus the encoded
 * query plus the page number. A reply is applied only if queryCount is unchanged since its
 * request. Scrolling near the end fetches the next page, and the loading, appending and endReached
 * flags decide whether a load starts and whether the adapter is rebuilt or just notified. Each
 * outcome switches the screen between the list, a spinner and one of three error layouts with a
 * retry button.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.MainActivity;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import app.adapter.FavoriteAdapter;
import app.asynctask.FetchOnlineSongsTask;
import app.listener.ItemActionListener;
import app.interfaces.OnSongsLoadedListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultsFragment extends Fragment {
    String errorMessage;
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    RecyclerView recyclerView;
    FavoriteAdapter adapter;
    FrameLayout emptyContainer;
    PlaybackController playbackController;
    /**
     * The page number for the next request starts at 1 and goes up only when a page brings songs,
     * so a retry after a server error asks for the same page again.
     */
    int page=1;
    /**
     * endReached stops scroll loads after an empty page. appending makes showSongs notify instead
     * of building a new adapter. loading blocks a second scroll load until onEnd or the offline
     * branch clears it.
     */
    Boolean endReached=false,appending=false,loading=false;
    /**
     * Counts the submitted queries, so a page that arrives for an earlier query is dropped.
     */
    int queryCount=0;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // When offline, nothing is reset: the current results stay on screen and only a toast
            // is shown.
            if (playbackController.isNetworkAvailable()) {
                page = 1;
                appending = false;
                endReached = false;
                // The new count makes any reply still pending for the previous query fail the
                // forQuery check in onEnd. For example, a page requested at count 1 that arrives
                // after the count has become 2 is ignored.
                queryCount++;
                // encoded because the query is appended to the search URL
                AppState.searchQuery = Uri.encode(query);
                // With the list empty, the task's onStart shows the spinner. The notify keeps an
                // existing adapter from drawing rows that are gone.
                songs.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // appending was reset above, so the first page of the new query builds a fresh
                // adapter.
                loadSongs();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone never searches; only a submit starts a request.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.getBus().register(this);
    }
    @Override
    public void onStop() {
        EventBusManager.getBus().unregister(this);
        super.onStop();

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM|MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView=(SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        this.playbackController = new PlaybackController(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(AppState.searchQuery);
        this.songs = new ArrayList<Song>();
        this.emptyContainer = rootView.findViewById(R.id.fl_empty);
        this.progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        this.recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        // The page argument passed in is not used; the page field drives the request URL.
        this.recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (endReached || loading) {
                    return;
                }
                loading = true;
                // Posting with no delay runs the load after the current scroll callback returns,
                // on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appending = true;
                        loadSongs();
                    }
                }, 0);
            }
        });
        // The first request uses whatever AppState.searchQuery held when this fragment was
        // created.
        loadSongs();
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadSongs() {
        if (playbackController.isNetworkAvailable()) {
            // Captures the count at request time so that onEnd can tell whether a newer query has
            // started since.
            final int forQuery = queryCount;
            new FetchOnlineSongsTask(new OnSongsLoadedListener() {
                @Override
                public void onEnd(String status, ArrayList<Song> searchResults) {
                    // The reply is applied only while the fragment is attached and only for the
                    // query that was current when the request was sent.
                    if (getActivity() != null && forQuery == queryCount) {
                        // Only the status string "1" counts as success; any other value shows the
                        // server error.
                        if (status.equals("1")) {
                            // An empty first page shows the no-songs layout. On a later page the
                            // list is not empty, so updateEmptyView keeps it visible and only
                            // endReached takes effect.
                            if (searchResults.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                updateEmptyView();
                            } else {
                                // Advanced before the songs are added, so the next scroll load
                                // asks for the following page.
                                page++;
                                songs.addAll(searchResults);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Reached on every outcome of the current query while attached, so the
                        // spinner is hidden and the next page may load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }

                @Override
                public void onStart() {
                    // The spinner appears only when the list is empty, that is for the first page
                    // of a query; appended pages load without it.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(AppState.searchUrl + AppState.searchQuery + "&page=" + page);
        }else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // Cleared here as well, because no reply will arrive to clear it.
            loading = false;
        }
    }

    /**
     * The first page builds an adapter around the songs list. Later pages add to that same list,
     * so a notify is enough to show them.
     */
    private void showSongs() {
        if (!appending) {
            adapter = new FavoriteAdapter(getActivity(), songs, new ItemActionListener() {
                @Override
                public void onDataChanged() {
                }
                @Override
                public void onClick(int position) {
                    // The click copies the current results into the shared queue, so later pages
                    // do not change a queue that is already playing.
                    AppState.isOnline=true;
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.playPosition=position;
                    Intent intent=new Intent(getActivity(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
            return;
        }
        adapter.notifyDataSetChanged();
    }
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before a page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusManager.getBus().removeStickyEvent(event);
    }
    /**
     * When there are no songs, the layout is chosen by comparing errorMessage with the three error
     * strings. Its retry button calls loadSongs again with the current page and flags.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated errors from stacking layouts in the container.
            emptyContainer.removeAllViews();
            View layout = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyText = layout.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(layout);
        }
    }

}
