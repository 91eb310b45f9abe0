/*
 * Runs one home-screen request on a background thread and hands the parsed banners, albums,
 * artists and songs to a DataLoadCallback on the main thread. onPreExecute signals the start,
 * doInBackground fetches the JSON and fills four lists in a fixed order, and onPostExecute passes
 * those same lists with a result code. Any exception during fetch or parsing empties everything
 * gathered, so the callback gets either all four lists or none. As with any AsyncTask, an instance
 * can be executed only once.
 */
package app.loader;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.asynctask.ServerApi;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.listener.DataLoadCallback;
import app.model.Artist;
import app.model.Banner;

/**
 * Loads the home screen from the music server: execute(AppState.homeUrl). Reports
 * onDataLoaded("1", banners, albums, artists, songs), or "0" and empty lists when the request fails.
 */
public class RemoteDataLoader extends AsyncTask<String, String, String> {

    private final DataLoadCallback callback;
    /**
     * Filled on the background thread and handed to the callback by reference; the callback reads
     * them only after doInBackground has returned.
     */
    private final ArrayList<Banner> banners = new ArrayList<>();
    private final ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();

    public RemoteDataLoader(DataLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onDataLoadStarted();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject json = ServerApi.fetch(urls[0]);
            // getJSONArray throws JSONException when a key is missing, so a response without
            // "banners", "albums", "artists" or "songs" fails the whole load.
            JSONArray array = json.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString gives an empty string for a missing id, name or image, while a banner
                // without a "songs" array throws and fails the load.
                banners.add(new Banner(o.optString("id"), o.optString("name"), o.optString("image"),
                        ServerApi.toSongs(o.getJSONArray("songs"))));
            }
            albums.addAll(ServerApi.toAlbums(json.getJSONArray("albums")));
            array = json.getJSONArray("artists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                artists.add(new Artist(o.optString("id"), o.optString("name"), o.optString("image"),
                        o.optString("thumb")));
            }
            songs.addAll(ServerApi.toSongs(json.getJSONArray("songs")));
            return "1";
        } catch (Exception e) {
            // Clearing undoes partial work; without it a response missing only "artists" would
            // still deliver the banners and albums already added.
            banners.clear();
            albums.clear();
            artists.clear();
            songs.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String code) {
        // Runs on the main thread, so the callback may update views directly.
        callback.onDataLoaded(code, banners, albums, artists, songs);
    }
}
