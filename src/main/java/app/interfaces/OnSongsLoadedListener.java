/*
 * Two callbacks that bracket one load: onStart first, then onEnd once with its outcome.
 */
package app.interfaces;

import java.util.ArrayList;

import app.item.Song;

/**
 * Reports a song list request of FetchOnlineSongsTask; status "1" is success.
 */
public interface OnSongsLoadedListener {
    void onStart();

    void onEnd(String status, ArrayList<Song> songs);
}
