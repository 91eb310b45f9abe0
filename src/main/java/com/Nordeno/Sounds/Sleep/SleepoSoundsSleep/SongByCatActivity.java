/*
 * Lists the songs of one category, album, artist or playlist and pages more in from the server as
 * the user scrolls; for a banner it shows a list passed in the intent instead. onCreate reads
 * type, id and name from the intent. loadSongs builds the page URL from them and mPage, and its
 * callback appends each page to songList, which the adapter shares, so later pages only need a
 * notifyDataSetChanged. The isLoading, noRecFound and reloadSongs flags steer the paging: the
 * scroll listener requests a page only when neither of the first two is set, and setupAdapter
 * builds the adapter only while reloadSongs is false. The ItemClickListener given to
 * PlaybackController replaces AppState's play queue with the list and starts PlayerService. When
 * the list is empty, updateEmptyState shows the error view that matches errorMessage.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCatActivity extends BaseActivity {

    RecyclerView rvSongList;
    CircularProgressBar progressBar;
    ArrayList<Song> songList;
    FavoriteAdapter songByCatAdapter;
    /**
     * True when the screen was opened from a push; back then opens MainActivity instead of simply
     * returning.
     */
    Boolean fromPush = false;
    /**
     * Once a page comes back empty, this stays true and stops all further scroll loads on this
     * screen.
     */
    Boolean noRecFound = false;
    String errorMessage;
    FrameLayout flEmpty;
    /**
     * The next page to request. It starts at 1 and rises only after a successful, non-empty page.
     */
    int mPage = 1;
    /**
     * False until the first scroll load. After that, setupAdapter only notifies the existing
     * adapter.
     */
    Boolean reloadSongs = false;
    Boolean isLoading = false;
    String id = "",name="",type="";
    PlaybackController playbackController;
    SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the base layout's content frame. The drawer is
        // locked closed, so it cannot be swiped open here.
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
       getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentFrameLayout);
       drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fromPush = getIntent().getBooleanExtra("isPush",false);
        // The "type" extra must be present, because it is compared with equals below to choose
        // between the banner list and a server load.
        type =  getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");

        playbackController = new PlaybackController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The whole current list becomes the play queue, the tapped index becomes the play
                // position, and PlayerService is sent the play action.
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songList);
                AppState.playPosition = position;
                Intent playIntent = new Intent(SongByCatActivity.this, PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                SongByCatActivity.this.startService(playIntent);
            }
        });

        playbackController.setupWindow(getWindow());
        mainToolbar.setTitle(name);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        ////// getting ids
        flEmpty = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        rvSongList = findViewById(R.id.rv_song_by_cat);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvSongList.setLayoutManager(mLayoutManager);
        rvSongList.setItemAnimator(new DefaultItemAnimator());
        rvSongList.setHasFixedSize(true);

        // For a banner, the songs arrive ready in the intent and no request is made. errorMessage
        // is preset so that an empty list shows the no-data view.
        if(type.equals(getString(R.string.banner))){
              songList = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
              errorMessage = getString(R.string.err_no_songs_found);
              setupAdapter();
              progressBar.setVisibility(View.GONE);
         }
         else {
              songList = new ArrayList<>();
              // Every other type starts with an empty list and fetches page 1.
              loadSongs();
         }

        rvSongList.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // isLoading is set here and cleared by every outcome of loadSongs, so only one
                // page request runs at a time.
                if (!noRecFound && !isLoading) {
                    isLoading = true;
                    // A zero delay posts the load to a later turn of the main thread's queue
                    // instead of running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Set before loading so the result notifies the existing adapter
                            // rather than replacing it and losing the scroll position.
                            reloadSongs = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {

            // The filter runs only while the search field is expanded. The adapter check covers
            // typing before the first page has built it.
            if (songByCatAdapter != null && !mSearchView.isIconified()) {
                songByCatAdapter.getFilter().filter(newText);
                songByCatAdapter.notifyDataSetChanged();
            }

            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);

        // The collapse flag lets the expanded search field fold back into its icon.
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }
    private void loadSongs() {
        // Without a network connection no request is made, and the internet error view is shown
        // instead.
        if (playbackController.isNetworkAvailable()) {
            // The URL depends on type. Categories, albums and playlist use id; artist uses name
            // URL-encoded ("Rain Sounds" becomes "Rain%20Sounds"); any other type gives an
            // empty string. After pages 1 and 2 load, mPage is 3 and the request ends "&page=3".
            new FetchOnlineSongsTask(new OnSongsLoadedListener() {
                @Override
                public void onStart() {

                    // The views are swapped for the spinner only on the first load; later pages
                    // load while the list stays visible.
                    if (songList.size() == 0) {
                        songList.clear();
                        flEmpty.setVisibility(View.GONE);
                        rvSongList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onEnd(String status, ArrayList<Song> songs) {

                    // A status of "1" is success. An empty page sets noRecFound; with earlier
                    // songs present, updateEmptyState keeps the list shown. For example, if page 3
                    // is empty after pages 1 and 2 loaded, the list stays visible and paging
                    // stops.
                    if (status.equals("1")) {
                        if (songs.size() == 0) {
                            noRecFound = true;
                            errorMessage = getString(R.string.err_no_songs_found);
                            updateEmptyState();
                        } else {
                            // The page number rises only after a non-empty page, so a failed
                            // request is retried with the same number.
                            mPage++;
                            songList.addAll(songs);
                            setupAdapter();
                        }
                    } else {
                        // Any other status shows the server error view. noRecFound is not set, so
                        // a later scroll or the retry button can try again.
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Cleared on every result so the scroll listener can request the next page.
                    isLoading = false;
                }
            }).execute( (type.equals(getString(R.string.categories)) ? AppState.urlSongByCategory + id + "&page=" + mPage : (type.equals(getString(R.string.albums)) ? AppState.urlSongByAlbum + id + "&page=" + mPage : (type.equals(getString(R.string.artist)) ? AppState.urlSongByArtist + Uri.encode(name) + "&page=" + mPage : (type.equals(getString(R.string.playlist)) ? AppState.urlSongByPlaylist + id + "&page=" + mPage : ""))) ));

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // Cleared here too; otherwise, after an offline attempt, the scroll listener would
            // never request again.
            isLoading = false;
        }
    }

    private void setupAdapter() {
        // The first call builds the adapter on songList itself, so songs appended later only need
        // a notify to appear.
        if (!reloadSongs) {
            songByCatAdapter = new FavoriteAdapter(this, songList, new ItemActionListener() {
                @Override
                public void onClick(int position) {
                    playbackController.handleItemClick(position, "");
                }
                @Override
                public void onDataChanged() {
                }
            },"online");
            rvSongList.setAdapter(songByCatAdapter);
            // After the adapter is attached, this shows either the list or, for an empty banner
            // list, the no-data view.
            updateEmptyState();
        }
        else {
            songByCatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list if it has any songs. Otherwise it rebuilds the empty view chosen by
     * errorMessage, so errorMessage must be set before this is called with an empty list.
     */
    public void updateEmptyState() {
        if (songList.size() > 0) {
            rvSongList.setVisibility(View.VISIBLE);
            flEmpty.setVisibility(View.GONE);
        } else {
            rvSongList.setVisibility(View.GONE);
            flEmpty.setVisibility(View.VISIBLE);
            // The old error view is removed first so that repeated failures do not stack views.
            flEmpty.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is chosen by comparing errorMessage with the three error strings, so
            // errorMessage must equal one of them. Each view is inflated without a parent and
            // added to flEmpty below.
            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))){
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvInfo = emptyView.findViewById(R.id.tv_empty_msg);
            tvInfo.setText(errorMessage);
            // Retry calls loadSongs again with the current mPage and reloadSongs values.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            flEmpty.addView(emptyView);
        }
    }

    /**
     * Being sticky, this also receives the last such event posted before the subscriber
     * registered, and it is delivered on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the first page has built the adapter
        if (songByCatAdapter != null) {
            songByCatAdapter.notifyDataSetChanged();
        }
        // The event is removed after handling so that a later registration does not receive it
        // again.
        EventBusManager.getBus().removeStickyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog. For a push
        // launch it next opens MainActivity and finishes, and only otherwise does the normal back.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                if (fromPush) {
                    Intent startIntent = new Intent(this, MainActivity.class);
                    startActivity(startIntent);
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }
}
