/*
 * Shows the songs of one saved playlist loaded from the local database, lets the user filter them
 * with a toolbar search view, and starts playback of the chosen song. onCreate inflates the layout
 * into the base activity's content frame, reads the Playlist extra, loads its songs and then
 * builds the adapter. A row click goes from the adapter through PlaybackController to a listener
 * that fills the shared AppState queue and starts PlayerService. updateEmptyState keeps the song
 * count label and the list or empty view in step with the songs list.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Intent;
import android.os.Bundle;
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
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Playlist;
import app.item.Song;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {
    RecyclerView songRecycler;
    ArrayList<Song> songs;
    Playlist playlist;
    FavoriteAdapter songAdapter;

    PlaybackController playbackController;
    ImageView collapseImage, collapseImage2;
    FrameLayout emptyLayout;
    TextView noSongText;
    SearchView searchView;
    CircularProgressBar progressBar;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * Text changes are ignored while the search view is iconified or before the adapter exists.
     * Returning true marks each change as handled, and returning false from submit leaves submit
     * handling to the SearchView's default behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);


                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Must run only after songs, songRecycler, emptyLayout and noSongText are assigned, since
     * updateEmptyState reads all of them. onDataChanged lets the adapter refresh the empty state
     * after it changes the list, and onClick passes the row position with an empty type string to
     * the playback controller.
     */
    private void setupAdapter() {
        songAdapter = new FavoriteAdapter(SongByMyPlaylistActivity.this, songs, new ItemActionListener() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }
        }, "playlist");
        songRecycler.setAdapter(songAdapter);
        updateEmptyState();
    }

    /**
     * The label is built from songs.size(), so three songs give "3 " followed by the localized
     * songs string. In the empty case the placeholder is inflated again on every call, and
     * removeAllViews first keeps repeated calls from stacking copies.
     */
    public void updateEmptyState() {
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            View inflatedView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            // The placeholder's retry button is hidden because this screen has nothing to reload.
            inflatedView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(inflatedView);
        }
    }


    /**
     * Each press undoes one layer: an expanded player panel is collapsed first, then an open
     * dialog is dismissed, and only then does the activity close.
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
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Expects the launching intent to carry a Playlist under "item"; without it playlist is
        // null and the getId call below throws.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        playbackController = new PlaybackController(SongByMyPlaylistActivity.this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Replaces the global play queue with this playlist's songs and sets the start
                // index before asking the service to play, so the service reads a complete queue.
                AppState.isNewQueue = true;
                AppState.isOnline = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = position;
                Intent i = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                startService(i);
            }
        });
        playbackController.setupWindow(getWindow());
        mainToolbar.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        songRecycler = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SongByMyPlaylistActivity.this);
        songRecycler.setLayoutManager(mLayoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);

        // songs must be loaded here, before setupAdapter and before any click copies it into the
        // play queue.
        songs = dbHelper.getPlaylistSongs(playlist.getId(), true);
        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        noSongText = findViewById(R.id.tv_playlist_no_song);
        // The element at index 3 of the playlist details is used as the image source for both
        // header images.
        Picasso.get().load(playlist.getDetails().get(3)).into(collapseImage);
        Picasso.get().load(playlist.getDetails().get(3)).into(collapseImage2);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is 1 minus the collapsed fraction. The offset runs from 0 down to minus
                // the total scroll range, so with a range of 400 and an offset of -100 the alpha
                // is 1 - 0.25 = 0.75, and fully collapsed gives 0.
                noSongText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
        setupAdapter();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Lets the search item sit in the toolbar when there is room and expand into its action
        // view when tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the app bar when search opens so the filtered list gets the screen.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The sticky subscription also delivers an event posted before this activity registered.
     * Removing the event afterwards stops it from being replayed to later subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        songAdapter.notifyDataSetChanged();
        EventBusManager.getBus().removeStickyEvent(event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed through onBackPressed, so it also collapses the
            // panel or closes the dialog before leaving.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
