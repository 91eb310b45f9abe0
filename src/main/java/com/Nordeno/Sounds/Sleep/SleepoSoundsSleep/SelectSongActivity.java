/*
 * Screen that edits one offline playlist: it reads the playlist id ("pid"), its current songs
 * ("array") and an optional title ("type") from the intent and lists the songs in a
 * SongCheckAdapter. Save removes from the playlist, through PlaylistStore, every song the adapter
 * reports as unticked, then closes; this screen never adds songs.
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

import com.Nordeno.allsetting.utils.PlaylistStore;

import java.util.ArrayList;

/**
 * Edits offline playlist "pid": its songs ("array") are listed ticked, and Save removes the
 * unticked ones from it.
 */
public class SelectSongActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView songList;
    Button saveButton;
    SongCheckAdapter adapter;
    PlaylistStore dbHelper;
    String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        dbHelper = new PlaylistStore(this);
        pid = getIntent().getStringExtra("pid");
        // Unchecked cast of the serialized extra; a missing extra becomes an empty list, so the
        // screen opens with no rows instead of failing.
        ArrayList<Song> songs = (ArrayList<Song>) getIntent().getSerializableExtra("array");
        if (songs == null) {
            songs = new ArrayList<>();
        }
        String type = getIntent().getStringExtra("type");

        toolbar = findViewById(R.id.toolbar_select);
        // The "type" extra, when present, becomes the title; otherwise the edit label is used.
        toolbar.setTitle(type != null ? type : getString(R.string.edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        songList = findViewById(R.id.lv_select_song);
        adapter = new SongCheckAdapter(this, songs, true);
        songList.setAdapter(adapter);

        saveButton = findViewById(R.id.btn_select_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSongs(false) gives the unticked songs, each removed by id in its own call,
                // e.g. unticking 2 of 5 songs makes two removals and leaves 3.
                for (Song song : adapter.getSongs(false)) {
                    dbHelper.removeFromPlaylist(pid, song.getId(), false);
                }
                // Closes only after every removal call has been made.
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
