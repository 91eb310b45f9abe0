/*
 * Lists the songs in the shared AppState.songs in a vertical list, starting a background load each
 * time the view is created, which calls PlaybackController.loadSongs only while that list is
 * empty. Taps on a row go to PlaybackController.handleItemClick, and the listener given to it
 * replaces the play queue with every song in AppState.songs and then starts PlayerService with a
 * play action. Between onStart and onStop the fragment receives sticky equalizer events from the
 * event bus and redraws the rows. The search view filters the adapter as the query text changes.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;

import app.adapter.SongAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategorySongsFragment extends Fragment {

    /**
     * songList: View
     */
    RecyclerView songList;
    /**
     * Replaced by each setupAdapter call, so every finished LoadSongsTask installs a new adapter;
     * it stays null until the first task completes.
     */
    SongAdapter songAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SearchView searchView;
    /**
     * Helpers
     */
    PlaybackController playbackController;
    /**
     * Other
     */
    String emptyMessage = "";
    /**
     * Filters only after the adapter exists and while the search view is expanded; submit returns
     * false so the SearchView handles it by default, while text changes are reported as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public static CategorySongsFragment newInstance(int sectionNumber) {
        CategorySongsFragment fragment = new CategorySongsFragment();
        return fragment;
    }

    /**
     * The adapter reads the shared AppState.songs. Row taps go to PlaybackController, and
     * onDataChanged is empty, so changes the adapter reports do not update the empty state here.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), AppState.songs, new ItemActionListener() {
            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "");
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so equalizer events arrive only
        // between onStart and onStop.
        EventBusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering comes before super.onStop, the reverse of onStart, where registration
        // follows super.onStart.
        EventBusManager.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu holding only the search item from menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Init helpers
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Shuffle is turned off and the queue is rebuilt from AppState.songs in full
                // order. Tapping the third row sets AppState.playPosition to 2.
                AppState.shuffle = false;
                AppState.isOnline = false;
                // Clearing before addAll makes the queue hold exactly the songs in AppState.songs,
                // with nothing left from an earlier queue.
                AppState.playQueue.clear();
                AppState.playQueue.addAll(AppState.songs);
                AppState.playPosition = position;
                // AppState is fully updated before startService, so the queue and position are
                // already set when the intent is sent.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        // Set up strings
        emptyMessage = getString(R.string.err_no_songs_found);
        // Assign views
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        emptyView = v.findViewById(R.id.fl_empty);
        songList = v.findViewById(R.id.rv_song_by_cat);
        // Song List
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // One song per row, stacked vertically.
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that item changes do not alter the list's own size, so it need not
        // ask its parent for a new layout.
        songList.setHasFixedSize(true);
        // Load songs
        new LoadSongsTask().execute();
        // Needed so that onCreateOptionsMenu runs for this fragment and the search view gets its
        // listener.
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * @param ev Equalizer change
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the songs have been loaded
        if (songAdapter != null) {
            // Redraws every row for the new equalizer state.
            songAdapter.notifyDataSetChanged();
        }
        // A sticky event is delivered again to each new registration, so removing it stops the
        // same change from being handled again on the next onStart.
        EventBusManager.getBus().removeStickyEvent(event);
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The load runs only while the shared list is empty, so songs already held by AppState
            // are reused.
            if (AppState.songs.size() == 0) {
                playbackController.loadSongs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // View work is skipped when getActivity() returns null, since setupAdapter passes
            // getActivity() to the adapter.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loading; it hides both the list and the empty view so
            // that only the progress bar shows.
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Visibility follows the size of AppState.songs. The empty branch rebuilds the message on
     * every call, removing old children first so copies do not stack, and hides the retry button.
     */
    public void updateEmptyState() {
        if (AppState.songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }
}
