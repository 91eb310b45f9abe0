/*
 * Shows the newest online songs as a list that loads one page at a time through
 * FetchOnlineSongsTask. The task's URL is AppState.latestUrl followed by the page number.
 * onCreateView resets the paging state and fetches the first page. After that, an
 * EndlessScrollListener asks for the next page when the list end is reached, guarded by the
 * loading and endReached flags. The first successful page creates a FavoriteAdapter over the songs
 * list, and later pages append to that same list and notify the adapter. While the fragment is
 * resumed it is subscribed on the EventBus, and a sticky EqualizerChangeEvent redraws the list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.FavoriteAdapter;
import app.asynctask.FetchOnlineSongsTask;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.interfaces.OnSongsLoadedListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;

public class LatestFragment extends Fragment {

    RecyclerView recycler;
    FavoriteAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String emptyMessage;

    /**
     * The next page to request. It advances only after a page returns songs, so a failed page is
     * requested again on the next scroll.
     */
    int page = 1;
    /**
     * endReached stops paging after an empty page. loading blocks a second request while one is in
     * flight. loadingMore, once the scroll listener sets it, makes showSongs append instead of
     * building a new adapter.
     */
    Boolean endReached = false, loadingMore = false, loading = false;

    PlaybackController playbackController;

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only between onResume and onPause; a sticky event posted while paused is
        // delivered when this registers again.
        EventBusManager.getBus().register(this);
    }

    @Override
    public void onPause() {
        EventBusManager.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the first page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again the next time a subscriber
        // registers.
        EventBusManager.getBus().removeStickyEvent(event);
    }

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear Existing Menu
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes are applied only after the adapter exists and while the search box is
            // expanded; returning true marks them handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets SearchView handle submit in its default way.
            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        // Required for onCreateOptionsMenu to be called and for the search box to appear.
        setHasOptionsMenu(true);

        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Replaces the shared play queue with every song loaded so far, stores the chosen
                // position and marks playback as online, then asks PlayerService to play.
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        // Fields survive when this fragment's view is rebuilt, so paging restarts from page 1 with
        // an empty list for each new view.
        page = 1;
        endReached = loadingMore = loading = false;
        progressBar = view.findViewById(R.id.pb_latest);
        recycler = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);

        emptyContainer = view.findViewById(R.id.fl_empty);

        // Fetch the next page when the list is scrolled to its end
        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // The page argument shadows the field and is not passed on; loadSongs always reads
                // the field. loading is set before posting, so scroll callbacks that arrive before
                // the fetch ends do nothing.
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay still defers the fetch until the current scroll callback has
                    // returned on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // From here on, showSongs notifies the existing adapter instead of
                            // replacing it.
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // First page; loadingMore is still false, so its result creates the adapter.
        loadSongs();

        return view;

    }

    private void loadSongs() {

        if (playbackController.isNetworkAvailable()) {
            new FetchOnlineSongsTask(new OnSongsLoadedListener() {
                @Override
                public void onStart() {
                    // Only a fetch made while nothing is shown swaps the list for the spinner;
                    // later pages load while the list stays visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<Song> latestSongs) {
                    // The fragment may have detached during the request; getString and the views
                    // need an attached activity.
                    if (getActivity() != null) {
                        // Status "1" is handled as success; any other value is shown as a server
                        // error.
                        if (status.equals("1")) {
                            // An empty page ends paging. If earlier pages loaded songs,
                            // updateEmptyView keeps the list visible, so only an empty first page
                            // shows the message.
                            if (latestSongs.size() == 0) {
                                emptyMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                updateEmptyView();
                            } else {
                                // Example: page 1 returns 10 songs, so page becomes 2 and the next
                                // scroll requests latestUrl followed by 2. If that page is empty,
                                // endReached stops further requests and the 10 songs stay shown.
                                page++;
                                songs.addAll(latestSongs);
                                showSongs();
                            }
                        } else {
                            // page and endReached are left unchanged, so a later scroll retries
                            // the same page.
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }).execute(AppState.latestUrl + page);
        } else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // Reset so a later scroll can try again once the network is back.
            loading = false;
        }

    }

    private void showSongs() {
        // Without loadingMore, a new adapter is created over the songs list and attached. With it,
        // the existing adapter is told that the same list grew.
        if (!loadingMore) {

            adapter =
                    new FavoriteAdapter(getActivity(), songs, new ItemActionListener() {

                        @Override
                        public void onDataChanged() {

                        }

                        @Override
                        public void onClick(int position) {
                            playbackController.handleItemClick(position, "");
                        }

                    }, "online");
            recycler.setAdapter(adapter);

            updateEmptyView();

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {

        // showSongs calls this only after adding songs, so the message branch is reached only from
        // loadSongs after it has set emptyMessage.
        if (songs.size() > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so each call shows exactly one message layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            // The layout is chosen by comparing emptyMessage with the three error strings. No
            // songs gives the no-data layout, no connection gives the internet layout, and a
            // failed status gives the server layout.
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {

                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);

            }
            TextView emptyText = layout.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);
            emptyContainer.addView(layout);
        }
    }
}
