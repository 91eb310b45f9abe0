/*
 * Shows the songs from the playlist store's recent list, filters them from the search box, and
 * starts playback of a tapped row. onCreateView reads the store on a background thread, then
 * builds the adapter on the main thread and switches between the list and the empty view. A tap
 * goes through the playback controller to a listener that copies the list into the shared play
 * queue and starts the player service. While the fragment is between onStart and onStop, a sticky
 * equalizer event redraws the rows.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import app.adapter.FavoriteAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {
    PlaylistStore playlistStore;
    RecyclerView recyclerView;
    /**
     * Filled once by the background load, then read by the adapter and by the click listener that
     * builds the play queue.
     */
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    FavoriteAdapter adapter;
    SearchView searchView;
    PlaybackController playbackController;

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to the started period;
        // EventBus hands a sticky event posted meanwhile to the subscriber on its next register.
        EventBusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusManager.getBus().unregister(this);
        super.onStop();

    }
    /**
     * Submitting returns false, so the search view keeps its own submit handling. Filtering
     * happens only on text changes, and only once the background load has created the adapter.
     */
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null) {
                // Filters only while the action view is expanded, so collapsing the search box
                // does not filter again.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search item, whatever items were already in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM|MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because the query listener checks isIconified on it.
        searchView=(SearchView)menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        // Without this flag onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        this.playlistStore = new PlaylistStore(getActivity());
        this.playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                    AppState.isOnline=true;
                    // The queue is a separate list, so AppState.playQueue holds the songs as
                    // they were at click time.
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    // The tapped row's index into the copied queue; tapping the third row sets 2.
                    AppState.playPosition=position;
                    Intent intent=new Intent(getActivity(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
            }
        });
        this.songs = new ArrayList<Song>();
        this.emptyContainer = rootView.findViewById(R.id.fl_empty);
        this.recyclerView = rootView.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The store is read off the main thread. The adapter is created only in onPostExecute, so
        // adapter stays null until then and the other callers check for that.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The list was created empty in onCreateView just before this task started, so it
                // ends up holding only the recent songs.
                songs.addAll(playlistStore.getRecentSongs(true));
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                // The fragment may have been detached while the store was read; without an
                // activity neither the adapter nor the empty view can be built.
                if (getActivity() != null) {
                    adapter = new FavoriteAdapter(getActivity(), songs, new ItemActionListener() {
                        @Override
                        public void onDataChanged() {
                        }
                        @Override
                        public void onClick(int position) {
                            // Passes through the controller, which calls the ItemClickListener
                            // given to it in onCreateView; the type argument is an empty string.
                            playbackController.handleItemClick(position, "");
                        }
                    }, "online");
                    recyclerView.setAdapter(adapter);
                    updateEmptyView();
                }
                super.onPostExecute(s);
            }
        }.execute();
        return rootView;
    }
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the background load has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the event stops it from being delivered again on the next register in onStart.
        EventBusManager.getBus().removeStickyEvent(event);
    }
    /**
     * Shows the list when there is at least one song. Otherwise it fills the empty container with
     * a fresh no-data layout and hides that layout's retry button, because this screen has nothing
     * to reload.
     */
    public void updateEmptyView() {
        if (this.songs.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        }else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several layouts in the container.
            this.emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            this.emptyContainer.addView(layout);
        }
    }

}
