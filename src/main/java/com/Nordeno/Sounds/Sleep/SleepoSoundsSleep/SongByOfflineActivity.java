/*
 * Shows the songs of one on-device playlist, album or artist, chosen by the "type", "id" and
 * "name" intent extras, and lets the user search and play them. onCreate sets up the views and
 * starts SongLoadTask. That task clears the songs list on the main thread, fills it in loadSongs
 * on a background thread from dbHelper or a MediaStore query, then builds the SongAdapter and the
 * empty view back on the main thread. Tapping a row goes through the PlaybackController, whose
 * callback copies the whole songs list into the shared AppState.playQueue, marks playback as
 * offline and starts PlayerService with the play action.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.Song;
import app.item.EqualizerChangeEvent;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOfflineActivity extends BaseActivity {

    /**
     * Created in onCreate; its click callback starts playback, and loadSongs also uses it to
     * format durations.
     */
    PlaybackController playbackController;
    RecyclerView recyclerView;
    SongAdapter adapter;
    /**
     * Filled by loadSongs. The playlist branch replaces this list object, so the adapter is built
     * only after loading ends.
     */
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;

    SearchView searchView;
    /**
     * Overwritten in onCreate from the intent extras. listType picks the source in loadSongs and
     * is handed to the adapter, listId is the key for that source, and listName becomes the
     * toolbar title.
     */
    String listType = "";
    String listId = "";
    String listName = "";


    /**
     * Filters the adapter live as the text changes. Submitting returns false, so the SearchView
     * keeps its default submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering is skipped until the adapter exists and while searchView.isIconified() is
            // true. Returning true marks the query as handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Back first collapses an expanded sliding player panel, then dismisses an open dialog, and
     * leaves the screen only when neither applies; slidingPanel and dialog are inherited from
     * BaseActivity.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into content_frame, and these lines rely on super.onCreate
        // having set up content_frame, drawerLayout and mainToolbar.
        FrameLayout frame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frame);
        // The navigation drawer is locked shut here; the toolbar shows a back arrow instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        listType = getIntent().getStringExtra("type");
        listId = getIntent().getStringExtra("id");
        listName = getIntent().getStringExtra("name");

        // Runs when a song is chosen. The queue is replaced, not appended to, so playback starts
        // at position within exactly this list.
        playbackController = new PlaybackController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                AppState.isOnline = false;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = position;
                Intent actionPlay = new Intent(SongByOfflineActivity.this, PlayerService.class);
                actionPlay.setAction("action.ACTION_PLAY");
                startService(actionPlay);
            }
        });
        playbackController.setupWindow(getWindow());
        mainToolbar.setTitle(listName);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

// initialize the items list and the recycler view
        songs = new ArrayList<>();

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);

        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Loading starts only after the views it toggles are found, because execute runs
        // onPreExecute on this thread right away, and onPreExecute touches emptyLayout,
        // recyclerView and progressBar.
        new SongLoadTask().execute();

    }

    /**
     * Runs on the SongLoadTask background thread and touches no views. A type that matches none of
     * the three string resources leaves songs empty, which later shows the no-data view.
     */
    public void loadSongs() {
        if (listType.equals(getString(R.string.playlist))) {
            songs = dbHelper.getPlaylistSongs(listId, false);
        } else if (listType.equals(getString(R.string.albums))) {
            Cursor cursor = null;
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only rows flagged as music that belong to album listId.
                String selection = AudioColumns.IS_MUSIC + " != 0"
                        + " and " + AlbumColumns.ALBUM_ID + " = " + listId;
                String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM, AlbumColumns.ALBUM_ID };
                // Rows are sorted by album name with localized collation; every row returned
                // shares the same album id.
                cursor = getContentResolver().query(uri, projection, selection, null, MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC");
                if (cursor != null) {
                    // On an empty cursor moveToFirst finds no row and isAfterLast is already true,
                    // so the loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        // MediaStore durations are in milliseconds; formatDuration turns them into
                        // the display string.
                        long dur = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String songArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String duration = playbackController.formatDuration(dur);
                        // Builds the row description from the localized labels. For example, title
                        // "Rain" by "Ana" gives "<title label> - Rain</br><artist label> - Ana".
                        String desc = getString(R.string.title)+" - "+songTitle+"</br>"+getString(R.string.artist)+" - "+songArtist;
                        Song song = new Song(id, "", "", songArtist, songData , albumId, albumId, songTitle, duration, desc,"0", "0","0","0");

                        songs.add(song);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any failure while querying or reading is logged, and the songs already added
                // stay in the list; the finally block closes the cursor either way.
                Log.e("Media", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (listType.equals(getString(R.string.artist))) {
            Cursor cursor = null;
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only rows flagged as music by the artist listId.
                String selection = AudioColumns.IS_MUSIC + " != 0" + " and " + MediaStore.Audio.Media.ARTIST_ID + " = "
                        + listId;
                String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM, AlbumColumns.ALBUM_ID };
                // Same reading loop as the album branch, but sorted by artist name.
                cursor = getContentResolver().query(uri, projection, selection, null, MediaStore.Audio.Media.ARTIST + "  ASC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        long dur = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String songArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String duration = playbackController.formatDuration(dur);
                        String desc = getString(R.string.title)+" - "+songTitle+"</br>"+getString(R.string.artist)+" - "+songArtist;
                        Song song = new Song(id, "", "", songArtist, songData , albumId, albumId, songTitle, duration, desc,"0", "0","0","0");

                        songs.add(song);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("Media", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker, so view changes stay out of loadSongs. The String result carries no data:
     * doInBackground returns null and onPostExecute ignores it.
     */
    class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            //do loading into arraylist
            loadSongs();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Clearing first means a rerun starts from an empty list. The list and the empty view
            // stay hidden while only the progress bar shows.
            songs.clear();
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            //set up the adapter
            setupAdapter();
            // setupAdapter has already wrapped the list object loadSongs left in songs and chosen
            // between the list and the empty view, so only the spinner remains to hide.
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * searchView is assigned only here, and queryListener relies on that when it calls
     * isIconified. The item shows as an icon when there is room and collapses its action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a new SongAdapter over songs on each call. A row tap passes its position to
     * playbackController.handleItemClick, and onDataChanged does nothing.
     */
    private void setupAdapter() {
        // create the adapter and set it on the recycler view
        adapter = new SongAdapter(SongByOfflineActivity.this, songs, new ItemActionListener() {
            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }
            @Override
            public void onDataChanged() {
            }
        },listType);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * With at least one song the list shows. Otherwise the empty frame is cleared and refilled
     * with a fresh no-data layout, so repeated calls do not stack views.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            View tryAggain = v.findViewById(R.id.btn_empty_try);
            // The retry button of the shared no-data layout is hidden; this screen wires no action
            // to it.
            tryAggain.setVisibility(View.GONE);
            emptyLayout.addView(v);
        }
    }


    /**
     * Sticky delivery on the main thread lets an equalizer change posted before this screen
     * registered still redraw the rows. Removing the sticky event afterwards stops it from being
     * delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the songs have been loaded
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusManager.getBus().removeStickyEvent(event);
    }


    /**
     * The toolbar's up arrow runs the same back handling, so it also collapses the panel or closes
     * a dialog before leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }


}
