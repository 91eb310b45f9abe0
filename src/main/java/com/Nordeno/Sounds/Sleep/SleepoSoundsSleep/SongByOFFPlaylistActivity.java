/*
 * Shows the songs of one locally stored playlist, passed in through the launching Intent, in a
 * collapsing-header screen, and offers play, search, delete, edit, add-to-playlist and
 * add-to-queue actions. onCreate builds the views and starts LoadSongsTask, which fills songs from
 * dbHelper off the main thread and then calls setupAdapter to wrap that list in a new SongAdapter.
 * Later resumes reload the list, since the edit and add screens opened from here can change it.
 * Song taps go through playbackController, whose listener copies songs into the shared
 * AppState.playQueue and starts PlayerService.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Playlist;
import app.item.Song;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    RecyclerView songList;
    SongAdapter songAdapter;
    Playlist playlistItem;
    /**
     * Replaced by a new list on every load, so only the adapter built after that load (in
     * setupAdapter) refers to the current list.
     */
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    /**
     * Stays false until the first onResume, which lets onResume skip a reload right after onCreate
     * has started one.
     */
    Boolean resumed = Boolean.FALSE;
    Toolbar toolbar;
    ImageView collapseImage;
    ImageView collapseImage2;
    TextView songCountText;
    SearchView searchView;
    FrameLayout emptyLayout;
    PlaybackController playbackController;
    LinearLayout editLayout, deleteLayout, addToPlaylistLayout, addQueueLayout;

    /**
     * Filters as the text changes rather than on submit. Returning false from onQueryTextSubmit
     * leaves submit handling to the SearchView's default behavior.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // searchView is set in onCreateOptionsMenu, the only place this listener is attached.
            // The iconified check ignores text changes while the search view is collapsed.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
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
     * The String type parameters are unused: no params are read and the result is always null.
     * Each run clears the old list, loads the new one, then rebuilds the adapter.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // This runs on the main thread before the load, so the list the current adapter holds
            // is empty while the load runs, and the adapter is told so.
            songs.clear();
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Assigns a new list reference rather than filling the cleared one. The adapter still
            // holds the old list until onPostExecute replaces it.
            songs = dbHelper.getPlaylistSongs(playlistItem.getId(), false);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so building the adapter and touching views here is allowed.
            setupAdapter();
        }
    }

    /**
     * Asks for confirmation before deleting. On confirm, the playlist is removed by id and the
     * activity finishes because the screen would show a deleted playlist. Cancel does nothing
     * beyond closing the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbHelper.deletePlaylist(playlistItem.getId(), false);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Builds a fresh adapter around the current songs list on every load. The adapter reports taps
     * by position to playbackController with an empty type string. onDataChanged recomputes the
     * count text and empty view from songs.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(SongByOFFPlaylistActivity.this, songs, new ItemActionListener() {
            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
                updateEmptyState();
            }
        }, getString(R.string.playlist));
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    /**
     * Reached only when AppState.isOnline is true. It replaces the queue with this playlist and
     * then plays the first song.
     */
    private void showAddQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing first means the queue ends up holding only this playlist's songs. The
                // offline branch in onCreate appends to the existing queue instead.
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                // The Playlist built from empty strings and null carries no data; posting it on
                // the bus serves as a queue-changed notification.
                EventBusManager.getBus().post(new Playlist("", "", null));
                playbackController.handleItemClick(0, "");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Back is handled in priority order: an expanded sliding panel collapses first, then an open
     * dialog is dismissed, and only then does the activity go back.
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
        final FrameLayout frameLayout = findViewById(R.id.content_frame);

        // The screen's layout is inflated into the base layout's content_frame. The drawer is
        // locked closed so it cannot be opened here.
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, frameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The launching Intent must carry a Playlist under "item". If it is missing, playlistItem
        // is null and the getName call below throws a NullPointerException.
        playlistItem = (Playlist) getIntent().getSerializableExtra("item");
        playbackController = new PlaybackController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The queue is rebuilt from songs before playPosition is set, so position indexes
                // into this playlist's list. The type argument is never read.
                AppState.isOnline = Boolean.FALSE;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.playPosition = position;
                // Sent with action.ACTION_PLAY, PlayerService plays AppState.playQueue starting at
                // the playPosition set above.
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playbackController.setupWindow(getWindow());
        mainToolbar.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar =  findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlistItem.getName());
        // Must exist before LoadSongsTask.onPreExecute clears it and before any click handler
        // reads it.
        songs = new ArrayList<>();
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar =  findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        editLayout =  findViewById(R.id.ll_edit);
        deleteLayout =  findViewById(R.id.ll_delete);
        addToPlaylistLayout =  findViewById(R.id.ll_add_2_offplay);
        addQueueLayout =  findViewById(R.id.ll_addQueue);
        songList =  findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list scrolls along with the collapsing app bar instead of
        // inside it.
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        collapseImage =  findViewById(R.id.iv_collapse_playlist);
        collapseImage2 =  findViewById(R.id.iv_collapse_playlist2);
        songCountText =  findViewById(R.id.tv_playlist_no_song);
        // Index 3 of the playlist details is parsed as an int to choose the header image. The
        // details list needs at least four entries, and that entry must be a valid integer or
        // parseInt throws. Two separate requests load the same image into both header views.
        RequestCreator creator1 = Picasso
                .get()
                .load(playbackController.getPlaylistImage(
                        Integer.parseInt(playlistItem.getDetails().get(3))));
        creator1.placeholder(R.drawable.placeholder_song);
        creator1.into(collapseImage);
        RequestCreator creator2 = Picasso
                .get()
                .load(playbackController.getPlaylistImage(
                        Integer.parseInt(playlistItem.getDetails().get(3))));
        creator2.placeholder(R.drawable.placeholder_song);
        creator2.into(collapseImage2);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the count and images as the bar collapses, using alpha = 1 - |offset| /
                // range. For example, with a range of 300 an offset of -150 gives alpha 0.5, and a
                // fully collapsed offset of -300 gives 0.
                songCountText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));

            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                intent.putExtra("pid", playlistItem.getId());
                startActivity(intent);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type", getString(R.string.edit));
                intent.putExtra("pid", playlistItem.getId());
                // Passes the whole current songs list to the editor along with the playlist id.
                intent.putExtra("array", songs);
                startActivity(intent);
            }
        });

        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty playlist only shows a toast. While online content is queued, the dialog
                // replaces the queue and starts playback. Otherwise the songs are appended to the
                // current queue without starting playback.
                if (songs.size() > 0) {
                    if (AppState.isOnline) {
                        showAddQueueDialog();
                    } else {
                        AppState.playQueue.addAll(songs);
                        EventBusManager.getBus().post(new Playlist("", "", null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first load; onResume skips its first call so this list is not loaded twice at
        // startup.
        new LoadSongsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Shows the search item in the bar when there is room and lets its action view collapse
        // back into the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the header when search opens so the filtered list is in view.
                appBarLayout.setExpanded(false);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Because the subscription is sticky, an event posted earlier is still delivered when this
     * subscriber registers. Removing it afterwards keeps it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event may arrive before the first load has built the adapter
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusManager.getBus().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed so the panel and dialog rules apply; the super
        // call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate, which already loaded the songs
        if (resumed) {
            new LoadSongsTask().execute();

            // The load is asynchronous, so this count reflects songs at this moment;
            // updateEmptyState rewrites it once setupAdapter runs.
            songCountText.setText(songs.size() + " " + getString(R.string.songs));
            RequestCreator creator1 = Picasso
                    .get()
                    .load(playbackController.getPlaylistImage(
                            Integer.parseInt(playlistItem.getDetails().get(3))));
            creator1.placeholder(R.drawable.placeholder_song);
            creator1.into(collapseImage2);

            RequestCreator creator2 = Picasso
                    .get()
                    .load(playbackController.getPlaylistImage(
                            Integer.parseInt(playlistItem.getDetails().get(3))));
            creator2.placeholder(R.drawable.placeholder_song);
            // Only this request has a callback. If the playlist image fails to load, both header
            // views fall back to the last song's image, or to the placeholder when there are no
            // songs.
            creator2.into(collapseImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    if (songs.size() > 0) {
                        Picasso
                                .get()
                                .load(songs.get(songs.size() - 1).getImage())
                                .into(collapseImage);
                        Picasso
                                .get()
                                .load(songs.get(songs.size() - 1).getImage())
                                .into(collapseImage2);
                    } else {
                        collapseImage.setImageResource(R.drawable.placeholder_song);
                        collapseImage2.setImageResource(R.drawable.placeholder_song);
                    }
                }
            });
        } else {
            // Marks the first resume so later resumes reload the list.
            resumed = true;
        }
        super.onResume();
    }

    /**
     * Sets the count text as the size followed by the localized songs word, so 3 songs gives "3 "
     * plus that string. When the list is empty, the list is swapped for a no-data view.
     */
    public void updateEmptyState() {
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several copies of the no-data
            // view.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's XML layout params are not applied; the retry
            // button is hidden because this screen has no retry action.
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(emptyView);
        }
    }
}
