/*
 * Screen where the user ticks device songs; Add writes each ticked one into the offline playlist
 * whose id arrives as the "pid" extra. It reads the shared AppState.songs list, asking
 * PlaybackController to load it first when that list is empty, and shows it through a
 * SongCheckAdapter. After the writes the screen closes.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.item.Song;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;

/**
 * Lists the device's songs to tick; Add puts the ticked ones in offline playlist "pid".
 */
public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView songList;
    Button addButton;
    SongCheckAdapter adapter;
    PlaylistStore dbHelper;
    String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        dbHelper = new PlaylistStore(this);
        // A missing extra leaves pid null, which is then passed to addToPlaylist unchanged.
        pid = getIntent().getStringExtra("pid");

        toolbar = findViewById(R.id.toolbar_select);
        toolbar.setTitle(getString(R.string.select_add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // Loading is started only when the shared list is empty, so a list filled earlier is
        // reused as is.
        if (AppState.songs.size() == 0) {
            new PlaybackController(this).loadSongs();
        }

        songList = findViewById(R.id.lv_select_song);
        // The adapter receives the shared AppState.songs object itself, not a copy.
        adapter = new SongCheckAdapter(this, AppState.songs, false);
        songList.setAdapter(adapter);

        addButton = findViewById(R.id.btn_select_save);
        addButton.setText(getString(R.string.add));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSongs(true) yields the ticked songs; each is added in its own call, with
                // false matching this screen's offline playlist.
                for (Song song : adapter.getSongs(true)) {
                    dbHelper.addToPlaylist(pid, song, false);
                }
                // Runs after every add call has been made, returning to the previous screen.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
