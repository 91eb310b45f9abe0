/*
 * Fetches one album page on AsyncTask's worker thread and hands a status and the parsed list to
 * the listener on the main thread. onStart and onEnd bracket the request.
 */
package com.app.music.task;

import android.os.AsyncTask;

import com.app.music.listener.AlbumsLoadListener;

import java.util.ArrayList;

import app.asynctask.ServerApi;
import app.item.EqualizerChangeEvent;

/**
 * Loads one page of the music server's albums: execute(AppState.URL_ALBUMS + page). Reports
 * onEnd("1", albums), or onEnd("0", empty list) when the request fails.
 */
public class AlbumsTask extends AsyncTask<String, String, String> {

    private final AlbumsLoadListener listener;
    /**
     * Filled on the worker thread and read in onPostExecute; AsyncTask runs the two in that order.
     */
    private final ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();

    public AlbumsTask(AlbumsLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // An empty urls array, a failed fetch or a missing "albums" key all throw here and end
            // in the catch.
            albums.addAll(ServerApi.toAlbums(ServerApi.fetch(urls[0]).getJSONArray("albums")));
            return "1";
        } catch (Exception e) {
            // Drops anything added before the failure, so a "0" status always comes with an empty
            // list.
            albums.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, albums);
    }
}
