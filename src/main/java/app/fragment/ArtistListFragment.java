/*
 * Shows the device's artists in a three-column grid, reading them from MediaStore into the shared
 * AppState.artists list whenever the fragment becomes visible and its current view has no adapter
 * yet. setUserVisibleHint starts LoadArtistsTask, which queries MediaStore on a background thread
 * only while the shared list is empty. Back on the main thread the task builds the adapter once
 * and switches between the grid and an empty-state message. Grid taps are passed to
 * PlaybackController.handleItemClick, and the listener given to it opens SongByOfflineActivity for
 * that artist; the search view filters the adapter as the query text changes.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByOfflineActivity;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.RecyclerItemClickListener;

import app.media.player.adapter.ArtistAdapter;
import app.listener.ItemClickListener;
import app.model.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistListFragment extends Fragment {

    /**
     * artistList: View
     */
    RecyclerView artistList;
    /**
     * Built once per view by setupAdapter over AppState.artists and reset to null in onCreateView;
     * the search listener and setupAdapter both test it for null.
     */
    ArtistAdapter artistAdapter;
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
     * Set to true once the adapter exists. setUserVisibleHint checks it so the loading task starts
     * only while no adapter has been built.
     */
    Boolean dataLoaded = false;
    /**
     * Filters only after the adapter exists and while the search view is expanded, on every text
     * change. Returning false from submit leaves the submit to the SearchView's default handling,
     * and returning true from change marks the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public static ArtistListFragment newInstance(int sectionNumber) {
        ArtistListFragment fragment = new ArtistListFragment();
        return fragment;
    }

    /**
     * The null check means a second task finishing for the same view reuses the existing adapter.
     * updateEmptyState runs on every call, so visibility always follows the current size of
     * AppState.artists.
     */
    private void setupAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), AppState.artists, false);
            artistList.setAdapter(artistAdapter);
            dataLoaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu holding only what menu_search inflates, with no items
        // added earlier.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // IF_ROOM keeps search in the action bar when there is space, and COLLAPSE_ACTION_VIEW
        // lets the SearchView expand from an icon and collapse back to it, which is the state
        // isIconified reports in the listener.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        // Init helper
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Id and name are read from artistAdapter at the tapped position, so the adapter
                // must exist before a tap arrives; the type extra carries the localized artist
                // label.
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        // Set up strings
        emptyMessage = getString(R.string.err_no_artist_found);
        // Assign views
        progressBar = v.findViewById(R.id.pb_cat);
        emptyView = v.findViewById(R.id.fl_empty);
        artistList = v.findViewById(R.id.rv_cat);
        // A new view has no adapter yet, so the next visible hint loads into it.
        artistAdapter = null;
        dataLoaded = false;
        // Artist List
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Three cells per row.
        artistList.setLayoutManager(mLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackController.handleItemClick(position, "");
            }
        }));
        // Without this call onCreateOptionsMenu is not invoked for this fragment, and the search
        // view is never set up.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // artistList is null until onCreateView has run, so a hint delivered before the view
        // exists starts no load.
        if (isVisibleToUser && artistList != null) {
            if (!dataLoaded) {
                // A new task object is created for each load because an AsyncTask instance can be
                // executed only once.
                new LoadArtistsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The query runs only when the shared list is empty, so artists loaded earlier by any
            // instance of this fragment are reused without touching MediaStore.
            if (AppState.artists.size() == 0) {
                loadArtists();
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
            // Runs on the main thread before the background step; it hides the grid and the empty
            // view so that only the progress bar shows while loading.
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Queries the external MediaStore artists table for id and artist name only, with no selection
     * or sort order, and appends one Artist per row to AppState.artists. It uses getActivity(), so
     * the fragment must be attached; here it runs on LoadArtistsTask's background thread.
     */
    public void loadArtists() {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
        };

        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        // moveToFirst returns false for an empty result, so no rows means nothing is added; a null
        // cursor skips both the loop and close.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The numeric _ID is stored as text, so a row with id 42 gives the string "42".
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                AppState.artists.add(new Artist(id, name, "null", "null"));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Visibility is decided from the size of the shared AppState.artists list. The empty branch
     * rebuilds the message view on every call; removeAllViews stops repeated calls from stacking
     * copies, and the retry button is hidden.
     */
    public void updateEmptyState() {
        if (AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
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
