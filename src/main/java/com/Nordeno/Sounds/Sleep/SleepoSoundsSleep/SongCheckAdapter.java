/*
 * Shows each song as one CheckBox row and keeps the ticks in a boolean array that runs parallel to
 * the song list by position, so a tick survives when its row view is recycled. The constructor
 * sets every box ticked or unticked at once. getView binds a row's text and tick from the array
 * and writes changes back to it, and getSongs reads the array to return the ticked or unticked
 * songs.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.item.Song;

import java.util.ArrayList;

/**
 * A list row per song with a CheckBox (Add2OfflinePlaylistActivity, SelectSongActivity).
 */
class SongCheckAdapter extends ArrayAdapter<Song> {

    private final ArrayList<Song> songs;
    /**
     * One flag per song at the same index, sized once from the list given to the constructor.
     */
    private final boolean[] checked;

    SongCheckAdapter(Context context, ArrayList<Song> songs, boolean allChecked) {
        super(context, R.layout.row_select_song, songs);
        this.songs = songs;
        checked = new boolean[songs.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = allChecked;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_select_song, parent, false));
        Song song = songs.get(position);
        // Detached first because a recycled row still carries the listener for its old position,
        // and setChecked below would otherwise write this row's state into that old slot.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(song.getArtist() == null || song.getArtist().isEmpty()
                ? song.getTitle() : song.getTitle() + "\n" + song.getArtist());
        checkBox.setChecked(checked[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked[position] = isChecked;
            }
        });
        return checkBox;
    }

    /**
     * The songs whose box is (or is not) ticked, in list order.
     */
    ArrayList<Song> getSongs(boolean isChecked) {
        ArrayList<Song> result = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            if (checked[i] == isChecked) {
                result.add(songs.get(i));
            }
        }
        return result;
    }
}
