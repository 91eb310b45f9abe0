/*
 * Shows the favorite songs kept by PlaylistStore as a searchable list, or an empty-state view when
 * there are none. onCreateView copies the stored favorites into favoriteSongs once and builds a
 * FavoriteAdapter over that list. Row taps go to playbackController.handleItemClick, which calls
 * back into the listener built here; that listener loads the whole list into AppState.playQueue
 * and starts PlayerService with the play action. While started, the fragment is on the event bus
 * and redraws its rows on each EqualizerChangeEvent.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;

import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.AppState;

import app.adapter.FavoriteAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavoritesFragment extends Fragment {

    PlaybackController playbackController;
    SearchView searchView;
    PlaylistStore playlistStore;

    RecyclerView songList;
    ArrayList<Song> favoriteSongs;
    FavoriteAdapter favoriteAdapter;

    CircularProgressBar loadingBar;
    FrameLayout emptyContainer;

    /**
     * Only typing is handled. Submit returns false, so the SearchView keeps its default submit
     * behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false; // Not used
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // favoriteAdapter stays null until onCreateView has run, so typing before then does
            // nothing.
            if(favoriteAdapter!=null) {
                // Filtering happens only while the search view is expanded; text changes while it
                // is iconified leave the current filter as it is.
                if (!searchView.isIconified()) {
                    favoriteAdapter.getFilter().filter(newText);
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
            // Returning true marks every text change as handled, including those that were skipped
            // above.
            return true;
        }

    };
    public FavoritesFragment() {
        // Required empty public constructor
    }

    /**
     * Registers on the bus, and onStop unregisters. Keep the two paired, because registering twice
     * throws.
     */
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
        // Clears whatever the menu already holds, so the search item is the only one this fragment
        // shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // searchView is only assigned here, and queryListener reads it; the listener is attached
        // to this same instance, so it is set whenever the listener runs.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        playlistStore = new PlaylistStore(getActivity());
        // playbackController calls this once it has handled a tap; the type argument is ignored
        // here.
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String type) {
                AppState.isOnline = true;
                // The queue is cleared and refilled with the full favorites list, so the pos
                // stored next indexes into that list.
                AppState.playQueue.clear();
                AppState.playQueue.addAll(favoriteSongs);
                AppState.playPosition = pos;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });

        // Define a ArrayList
        favoriteSongs = new ArrayList<>();
        // favoriteSongs is filled once per view creation; later changes in the store show only
        // after the view is recreated.
        favoriteSongs.addAll(playlistStore.getFavoriteSongs());

        emptyContainer = view.findViewById(R.id.fl_empty);
        loadingBar= view.findViewById(R.id.pb_song_by_cat);
        // The favorites are read synchronously, so there is nothing to wait for and the progress
        // bar is hidden at once.
        loadingBar.setVisibility(View.GONE);

        songList = view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);//Disable scrolling effect
        // pass context and data to the adapter
        favoriteAdapter = new FavoriteAdapter(getActivity(), favoriteSongs, new ItemActionListener() {
            @Override
            public void onClick(int itemPosition) {
                playbackController.handleItemClick(itemPosition,"");
            }

            @Override
            public void onDataChanged() {

            }
        },"fav");

        // attach adapter to the recycler view
        songList.setAdapter(favoriteAdapter);

        // The empty state is chosen once, here, from the initial list size.
        if(favoriteSongs.size()>0){
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        }else{
            emptyContainer.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            // removeAllViews keeps exactly one empty view in the container even if this branch
            // runs again.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = mInflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden because there is nothing to reload.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
        setHasOptionsMenu(true);//Show toolbar options

        return view;

    }

    /**
     * Because the event is sticky, the last EqualizerChangeEvent is delivered on register in
     * onStart, even if it was posted while the fragment was stopped. MAIN mode keeps the adapter
     * call on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // onCreateView runs before onStart registers the fragment, so favoriteAdapter is already
        // set here.
        favoriteAdapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again at the next onStart.
        EventBusManager.getBus().removeStickyEvent(event);
    }
}
