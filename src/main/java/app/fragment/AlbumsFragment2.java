/*
 * Lists the albums found in the device's audio MediaStore in a two-column grid and lets the user
 * filter them and open one. Loading is lazy: setUserVisibleHint starts LoadAlbumsTask the first
 * time the page is visible after onCreateView has bound the views. The task fills the shared
 * AppState.albums list off the main thread, but only if that list is still empty. setupAdapter
 * then wraps the shared list in one AlbumsAdapter per view. Taps are passed to PlaybackController,
 * whose listener opens SongByOfflineActivity with the tapped album's id and name.
 */
package app.fragment;

import android.content.ContentResolver;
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapter.AlbumsAdapter;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.RecyclerItemClickListener;

public class AlbumsFragment2 extends Fragment {

    RecyclerView recycler;
    AlbumsAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    GridLayoutManager layoutManager;

    String emptyMessage = "";
    /**
     * Becomes true only when setupAdapter attaches an adapter; onCreateView resets it so each new
     * view loads once.
     */
    Boolean albumsLoaded = false;

    public static AlbumsFragment2 newInstance(int num) {
        AlbumsFragment2 f = new AlbumsFragment2();

        return f;
    }

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear Existing Menu
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Shows the search item in the bar when there is room and lets it collapse to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Kept in a field because queryListener checks isIconified() on it to ignore text changes
        // while the search box is collapsed.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only once an adapter exists and the search box is expanded; returning true
            // marks every change as handled, including skipped ones.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since the list
            // is already filtered while typing.
            return false;
        }

    };

    PlaybackController playbackController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener looks up the album by its position in adapter order and sends its id, its
        // name and the R.string.albums text as the type extra.
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intentAlbum = new Intent(getActivity(), SongByOfflineActivity.class);
                intentAlbum.putExtra("id", adapter.getItem(position).getId());
                intentAlbum.putExtra("name", adapter.getItem(position).getName());
                intentAlbum.putExtra("type", getString(R.string.albums));
                startActivity(intentAlbum);
            }
        });

        // Fixed for each view; updateEmptyView shows it when AppState.albums is empty.
        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);

        recycler = view.findViewById(R.id.rv_albums);
        // A new view has no adapter yet, so the next visible hint loads into it.
        adapter = null;
        albumsLoaded = false;
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);

        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                // Each tap is passed to PlaybackController with its grid position and an empty
                // type string.
                playbackController.handleItemClick(pos, "");
            }

        }));

        // Without this, onCreateOptionsMenu is not called and no search box appears.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Load the albums the first time the page becomes visible
        if (isVisibleToUser && recycler != null && !albumsLoaded) {

            // The recycler check skips hints that arrive before onCreateView has bound the views.
            // albumsLoaded becomes true only after setupAdapter builds an adapter, so a later hint
            // does not load again.
            new LoadAlbumsTask().execute();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    class LoadAlbumsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query and hides both the list and the message, so
            // only the spinner shows.
            emptyContainer.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // AppState.albums outlives this fragment, so a view created later reuses albums that
            // were already read and skips the MediaStore query.
            if (AppState.albums.size() == 0) {

                loadAlbums();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String info) {

            // The fragment may have been detached while the query ran; setupAdapter and
            // updateEmptyView need its activity and context.
            if (getActivity() != null) {
                setupAdapter();

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setupAdapter() {

        // Only the first completed load for each view creates the adapter; later calls just
        // refresh the empty state.
        if (adapter == null) {
            adapter = new AlbumsAdapter(getActivity(), AppState.albums, false);
            recycler.setAdapter(adapter);

            albumsLoaded = true;
        }
        updateEmptyView();
    }

    public void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        ContentResolver cr = getActivity().getContentResolver();

        // No selection, arguments or sort order are given, so every album row comes back in the
        // provider's default order; the result may be null.
        Cursor cur = cr.query(uri, projection, null, null, null);

        // moveToFirst() is false for an empty result, so nothing is added and updateEmptyView
        // later shows the no-albums message.
        if (cur != null && cur.moveToFirst()) {
            do {
                String album_id = String.valueOf(cur.getLong(cur.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String album_name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String album_art = "file://" + cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String album_artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                // Appends to the shared list that AlbumsAdapter later wraps; the same art string
                // fills two constructor arguments.
                AppState.albums.add(new EqualizerChangeEvent(album_id, album_name, album_art, album_art, album_artist));

            } while (cur.moveToNext());

        }

        // Closed whenever a cursor was returned, including one with no rows.
        if (cur != null) {
            cur.close();
        }
    }

    public void updateEmptyView() {

        // The choice rests only on the size of the shared AppState.albums list.
        if (AppState.albums.size() > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls replace the message instead of stacking layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = layout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            // The retry button is hidden because this screen offers no retry.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyContainer.addView(layout);
        }
    }

}
