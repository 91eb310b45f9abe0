/*
 * Lists songs from the online category feed with endless paging, and opens a search results screen
 * when a query is submitted. onCreateView loads page 1. Scrolling near the end adds a null
 * placeholder row and fetches the next page, and the task's onStart removes the placeholder before
 * results are appended. The shared flags endReached, appending and loading block a second scroll
 * load while one is pending and stop loading after an empty page. Row taps go through the playback
 * controller to a listener that copies the list into the shared play queue and starts the player
 * service.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import app.adapter.FavoriteAdapter;
import app.asynctask.FetchOnlineSongsTask;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.interfaces.OnSongsLoadedListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongsByCategoryFragment extends Fragment {
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    RecyclerView recyclerView;
    FavoriteAdapter adapter;
    FrameLayout emptyContainer;
    PlaybackController playbackController;
    /**
     * The page number for the next request starts at 1 and goes up only after a page that brought
     * songs.
     */
    int page = 1;
    String errorMessage;
    SearchView searchView;
    /**
     * appending is set by the first scroll load and never reset, so every later load treats the
     * last row as the placeholder and notifies the adapter instead of rebuilding it.
     */
    Boolean endReached = false, appending = false, loading = false;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // encoded because the query is appended to the search URL
            AppState.searchQuery = Uri.encode(query);
            // The search screen reads AppState.searchQuery, which is set just above, when it
            // builds its first request.
            Fragment fragment = new SearchResultsFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // This fragment is the one shown (the dashboard's Home shares the manager, so an index
            // into getFragments() would pick the wrong one).
            fragmentTransaction.hide(SongsByCategoryFragment.this);
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            // Adding to the back stack lets Back undo the transaction, which removes the search
            // screen and shows this hidden fragment again with its list intact.
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone does nothing here; only a submit opens the search screen.
            return true;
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
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The click listener copies the current list into AppState.playQueue before starting
        // the service, so later pages do not change a queue already playing.
        this.playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                AppState.isOnline=true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition=position;
                Intent intent=new Intent(getActivity(),PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        this.songs = new ArrayList<Song>();
        this.emptyContainer = rootView.findViewById(R.id.fl_empty);
        this.progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        this.recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Ignores the scroll callback after an empty page, or while a load started here is
                // still running.
                if (endReached || loading) {
                    return;
                }
                loading = true;
                // a null entry stands in for the loading row until the next page arrives
                songs.add(null);
                // The placeholder is always the last row; with 20 songs it is added at index 20,
                // and the adapter is told about that single row.
                adapter.notifyItemInserted(songs.size() - 1);
                // Posting with no delay runs the load after the current scroll callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appending = true;
                        loadSongs();
                    }
                }, 0);
            }
        });
        // The first load runs with appending false, so no placeholder is removed and showSongs
        // builds the adapter.
        loadSongs();
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadSongs() {
        if (playbackController.isNetworkAvailable()) {
            new FetchOnlineSongsTask(new OnSongsLoadedListener() {
                @Override
                public void onEnd(String status, ArrayList<Song> pageSongs) {
                    // A reply that arrives after the fragment has been detached is ignored.
                    if (getActivity() != null) {
                        // Only the status string "1" counts as success; any other value shows the
                        // server error.
                        if (status.equals("1")) {
                            // An empty page marks the end of the feed. When songs are already
                            // shown, updateEmptyView keeps the list visible.
                            if (pageSongs.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                updateEmptyView();
                            } else {
                                page++;
                                songs.addAll(pageSongs);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Reached on every reply handled while attached, so the spinner is hidden
                        // and the next scroll load may start.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }

                @Override
                public void onStart() {
                    if (appending) {
                        // Removes the last row, which is the placeholder added by onLoadMore; with
                        // 21 rows it removes index 20 and reports removal at 20.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // The spinner appears only when the list is empty, which is the case for the
                    // first page.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(AppState.songsUrl + page);
        }else {
            // A scroll-triggered load takes its placeholder away again, as onStart would.
            if (appending) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // Cleared here because no reply will arrive to clear it.
            loading = false;
        }
    }

    /**
     * The first page creates the adapter around songs. Later pages add to the same list, so a
     * notify redraws it, including removal of the placeholder.
     */
    private void showSongs() {
        if (!appending) {
            adapter = new FavoriteAdapter(getActivity(), songs, new ItemActionListener() {
                @Override
                public void onDataChanged() {
                }
                @Override
                public void onClick(int position) {
                    // Goes through the controller to the ItemClickListener given to it in
                    // onCreateView; the type argument is an empty string.
                    playbackController.handleItemClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
            return ;
        }
        adapter.notifyDataSetChanged();
    }
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the first page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the event stops EventBus from delivering it again on the next register in
        // onStart.
        EventBusManager.getBus().removeStickyEvent(event);
    }
    /**
     * When there are no songs, the layout is chosen by matching errorMessage against the three
     * error strings. Its retry button calls loadSongs with the current page and flags.
     */
    public void updateEmptyView() {
        if (this.songs.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        }else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated errors from stacking layouts in the container.
            this.emptyContainer.removeAllViews();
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
