/*
 * Shows the songs of a server playlist passed in the "item" extra, fetched page by page, under a
 * collapsing header with the playlist image and a song count. onCreate sets up the views and calls
 * loadPage, which starts FetchOnlineSongsTask for the current page. Its onStart and onEnd
 * callbacks update the shared songs list, page counter and flags, then call setupAdapter or
 * updateEmptyView. Scrolling near the end makes the EndlessScrollListener add a null placeholder
 * row and schedule another loadPage. Tapping a song copies the whole list into AppState.playQueue,
 * marks playback online and starts PlayerService.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import app.item.Playlist;
import app.item.Song;
import app.item.EqualizerChangeEvent;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {


    Toolbar toolbar;
    PlaybackController playbackController;
    RecyclerView recyclerView;

    FavoriteAdapter adapter;

    ArrayList<Song> songs;

    CircularProgressBar progressBar;

    FrameLayout emptyLayout;
    Playlist playlist;

    ImageView collapseImageTop;
    ImageView collapseImageBottom;

    TextView noSongsText;

    /**
     * Set by loadPage's callbacks before each updateEmptyView call. updateEmptyView compares it
     * with the three error strings to pick which error layout to inflate.
     */
    String errorMessage;


    SearchView searchView;

    /**
     * The next page to request, starting at 1; it grows only after a page returns songs.
     */
    int page = 1;
    /**
     * noMoreSongs turns true once the server returns an empty page, and then blocks further scroll
     * loads. loadingMore blocks a second scroll load while one is pending. isLoading tells onStart
     * and the offline branch that a null placeholder sits at the end of songs.
     */
    Boolean noMoreSongs = false;
    Boolean loadingMore = false;
    Boolean isLoading = false;

    /**
     * Filters the adapter as the text changes, but only after the first page has built the adapter
     * and while the search view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Collapses an expanded player panel first, then dismisses an open dialog, and only otherwise
     * leaves the screen.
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
        FrameLayout frame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frame);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The playlist supplies the id for the request URL and the header image.
        playlist = (Playlist)getIntent().getSerializableExtra("item");

        // Replaces the shared queue with this list and marks it online before PlayerService is
        // asked to play from the tapped position.
        playbackController = new PlaybackController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = position;
                Intent actionPlay = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                actionPlay.setAction("action.ACTION_PLAY");
                startService(actionPlay);
            }
        });
        playbackController.setupWindow(getWindow());
        // The shared main toolbar is hidden, and the playlist's own toolbar becomes the action
        // bar.
        mainToolbar.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

// initialize the items list and the recycler view
        songs = new ArrayList<>();

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);

        recyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The page argument of onLoadMore is not used; loadPage reads the page field instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Check if there exists more content on the server which can be loaded
                if (!noMoreSongs && !loadingMore) {
                    loadingMore = true;
                    // The null entry is a placeholder row at the end of the list, announced to the
                    // adapter so it appears at once. onStart takes it off again before the next
                    // page is added.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);
                    // Posting with zero delay runs loadPage in a later main-thread message, after
                    // this scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = true;
                            loadPage();
                        }
                    }, 0);
                }
            }
        });
        // The first load runs with isLoading false, so onStart removes nothing and, because the
        // list is empty, shows the progress bar.
        loadPage();
        collapseImageTop = findViewById(R.id.iv_collapse_playlist);
        collapseImageBottom = findViewById(R.id.iv_collapse_playlist2);
        noSongsText = findViewById(R.id.tv_playlist_no_song);
        // Picasso loads the playlist image asynchronously into both header images.
        Picasso.get().load(playlist.getImage()).into(collapseImageTop);
        Picasso.get().load(playlist.getImage()).into(collapseImageBottom);

        AppBarLayout appBarLayout = findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha fades from 1 to 0 as the header collapses. verticalOffset runs from 0 to
                // minus the total scroll range, so an offset of -150 with a range of 300 gives 1 -
                // 0.5 = 0.5.
                noSongsText.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImageTop.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImageBottom.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });


    }
    /**
     * Requests one page when a network is available. Both branches clear loadingMore when they
     * finish, so scrolling can trigger the next page.
     */
    private void loadPage() {
        if (playbackController.isNetworkAvailable()) {
            FetchOnlineSongsTask getListTask = new FetchOnlineSongsTask(new OnSongsLoadedListener() {


                @Override
                public void onStart() {
                    if (isLoading){
                        // Removes the null placeholder before the new page is added. After the
                        // removal, songs.size() equals the index the placeholder had.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, ArrayList<Song> result) {
                    // Status "1" is treated as success; any other status shows the server error.
                    if (status.equals("1")) {
                        // An empty page ends paging. On the first page it also shows the no-songs
                        // layout; on later pages the list stays and only the count refreshes.
                        if (result.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            noMoreSongs = true;
                            updateEmptyView();
                        } else {
                            // For example, after page 1 returns songs, page becomes 2 and the next
                            // scroll load requests "&page=2".
                            page++;
                            songs.addAll(result);
                            // The first page builds the adapter; later pages refresh it.
                            setupAdapter();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                }
            });
            // AppState.urlSongByPlaylist must end right where the playlist id value goes, because
            // "&page=" follows the id.
            String url = AppState.urlSongByPlaylist+playlist.getId()+"&page="+page;
            getListTask.execute(url);
        } else {
            // Without a network no request is made, and the list keeps what it already holds
            // (less a scroll-triggered load's placeholder).
            if (isLoading) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            // With an empty list this shows the internet error layout; otherwise only the header
            // count is refreshed.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loadingMore = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    private void setupAdapter() {
        if (adapter != null) {
            // later pages only refresh the adapter the first page built
            adapter.notifyDataSetChanged();
            updateEmptyView();
            return;
        }
        // create the adapter and set it on the recycler view
        adapter = new FavoriteAdapter(SongByServerPlaylistActivity.this, songs, new ItemActionListener() {
            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }
            @Override
            public void onDataChanged() {
            }
        },"online");
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Updates the header count, then shows the list when it has songs. Otherwise it rebuilds the
     * empty frame with the layout that matches errorMessage.
     */
    public void updateEmptyView() {
        noSongsText.setText(songs.size()+" "+getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyTitle = v.findViewById(R.id.tv_empty_msg);
            emptyTitle.setText(errorMessage);

            // Retry calls loadPage with the same page number, since page advances only after songs
            // arrive.
            View tryAggain = v.findViewById(R.id.btn_empty_try);
            tryAggain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage();
                }
            });
            emptyLayout.addView(v);
        }
    }


    /**
     * Sticky main-thread delivery lets an equalizer change posted before registration still redraw
     * the rows. Removing the event stops it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the first page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusManager.getBus().removeStickyEvent(event);
    }


    /**
     * The up arrow runs the same back handling as the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

}
