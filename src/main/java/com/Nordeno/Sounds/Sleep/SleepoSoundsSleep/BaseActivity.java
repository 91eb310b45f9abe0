/*
 * Shared base of the drawer screens: it sets activity_base, wires the drawer toggle to the toolbar
 * and drives the mini player panel. The panel buttons never touch the player directly; each sends
 * a start intent with an action string to PlayerService, and the panel text changes only when
 * PlayerService posts an EqualizerChangeEvent or setupPlayer is called. Subclasses must call
 * super.onCreate first, since it sets the content view and fills the public fields they use. The
 * event bus registration made there is undone in onDestroy.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.item.EqualizerChangeEvent;
import app.item.Song;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of MainActivity and the song list screens: the drawer, the toolbar, the content_frame
 * the subclasses inflate their screen into, and the player panel at the bottom.
 */
public class BaseActivity extends AppCompatActivity {

    public DrawerLayout drawerLayout;
    public Toolbar mainToolbar;
    public NavigationView navigationView;
    /**
     * The player panel; subclasses collapse it on Back.
     */
    public SlidingUpPanelLayout slidingPanel;
    /**
     * The dialog shown on this screen, if any; Back dismisses it.
     */
    public Dialog dialog;
    /**
     * Receives the start-up scan result; it only touches AppState and holds no link to this
     * activity.
     */
    public ContentLoader contentLoader;
    public PlaylistStore dbHelper;

    TextView playerTitle, playerArtist;
    Button playerPlay, playerPrev, playerNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        drawerLayout = findViewById(R.id.drawer_layout);
        mainToolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        playerTitle = findViewById(R.id.tv_player_title);
        playerArtist = findViewById(R.id.tv_player_artist);
        playerPlay = findViewById(R.id.btn_player_play);
        playerPrev = findViewById(R.id.btn_player_prev);
        playerNext = findViewById(R.id.btn_player_next);

        setSupportActionBar(mainToolbar);
        // syncState after adding the listener makes the toolbar icon match the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        dbHelper = new PlaylistStore(this);
        contentLoader = new ContentLoader();

        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action strings must match the cases in PlayerService.onStartCommand, or the
                // command is silently ignored.
                sendPlayerAction("action.ACTION_TOGGLE");
            }
        });
        playerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_PREVIOUS");
            }
        });
        playerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_NEXT");
            }
        });

        // Fills the panel at start from the shared queue when the position lies before its end;
        // otherwise the layout's own text stays.
        if (AppState.playPosition < AppState.playQueue.size()) {
            setupPlayer(AppState.playQueue.get(AppState.playPosition), "");
        }

        // The panel above already shows the current song, so a now-playing event left over from
        // a time nothing was registered is dropped: delivered now it would reach the subclasses'
        // subscribers before their lists exist.
        EventBusManager.getBus().removeStickyEvent(EqualizerChangeEvent.class);
        // With the leftover removed just before, only events posted from now on reach
        // onPlayerChanged.
        EventBusManager.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops posts from reaching the views of a destroyed
        // screen.
        EventBusManager.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * startService also starts PlayerService if it is not running; the service reads only the
     * action.
     */
    private void sendPlayerAction(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void showInPanel(String title, String artist) {
        playerTitle.setText(title);
        playerArtist.setText(artist);
        // Reads PlayerService's static player directly; null, meaning nothing has played yet or it
        // was released, shows Play.
        boolean playing = PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying();
        playerPlay.setText(playing ? R.string.player_pause : R.string.player_play);
    }

    /**
     * Shows the song in the player panel without playing it.
     */
    public void setupPlayer(Song song, String type) {
        // Only title and artist are shown; the button label follows the player's current state,
        // not the song.
        showInPanel(song.getTitle(), song.getArtist());
    }

    /**
     * PlayerService posts the song it plays (and again on play/pause).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChanged(EqualizerChangeEvent event) {
        showInPanel(event.getName(), event.getArtist());
        // Each event is shown once and then dropped from the sticky store, so subscribers
        // registering later do not receive it again.
        EventBusManager.getBus().removeStickyEvent(event);
    }

    public Boolean checkStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; the boxed result is never null.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Told when the start-up scan of the app's folder has finished or was skipped.
     */
    public static class ContentLoader {

        /**
         * The scan may have added songs: the device lists are cleared so the music library
         * reads the media store again.
         */
        public void onLoaded() {
            // Only the device lists are cleared; AppState.playQueue stays, so playback goes on.
            AppState.songs.clear();
            AppState.albums.clear();
            AppState.artists.clear();
        }

        /**
         * Nothing needs resetting when no scan ran, so the cached lists stay.
         */
        public void onLoadSkipped() {
        }
    }
}
