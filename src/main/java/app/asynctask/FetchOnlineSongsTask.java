/*
 * Runs one GET through ServerApi on AsyncTask's worker thread and reports through the listener on
 * the main thread: onStart before the request, onEnd after it.
 */
package app.asynctask;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.interfaces.OnSongsLoadedListener;
import app.item.Song;

/**
 * Loads one list of songs from the music server: execute(url) with any of AppState's song URLs.
 * Reports onEnd("1", songs), or onEnd("0", empty list) when the request fails.
 */
public class FetchOnlineSongsTask extends AsyncTask<String, String, String> {

    private final OnSongsLoadedListener listener;
    private final ArrayList<Song> songs = new ArrayList<>();

    public FetchOnlineSongsTask(OnSongsLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is used. Songs are appended only after the whole array has parsed, so a
            // failure leaves no partial list.
            songs.addAll(ServerApi.toSongs(ServerApi.fetch(urls[0]).getJSONArray("songs")));
            return "1";
        } catch (Exception e) {
            // Any exception, whether network, HTTP, status or JSON, becomes status "0" with an
            // empty list.
            songs.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, songs);
    }
}
