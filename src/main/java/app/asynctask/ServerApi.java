/*
 * Wraps the music server's JSON API in static helpers. fetch does a blocking GET and checks both
 * the HTTP code and the answer's "status" field. toSongs and toAlbums turn the answer's arrays
 * into items. Callers must run fetch off the main thread, as FetchOnlineSongsTask does.
 */
package app.asynctask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.item.EqualizerChangeEvent;
import app.item.Song;

/**
 * The requests of the app's tasks to the music server: a GET that reads the server's JSON answer,
 * and the song and album objects the answers hold.
 */
public class ServerApi {

    /**
     * GETs url (spaces sent as %20) on the calling thread and returns the JSON it answers. Throws
     * when the request fails, the server does not answer 200, or its status is not "1".
     */
    public static JSONObject fetch(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // Allows 10 s to connect and 15 s per read; exceeding either throws an IOException, which
        // fetch passes on to its caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            StringBuilder body = new StringBuilder();
            // Reads the body as UTF-8 line by line; the newlines added back do not change the
            // parsed JSON.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            JSONObject json = new JSONObject(body.toString());
            // optString gives "" for a missing status, so an answer without one is rejected too.
            if (!json.optString("status").equals("1")) {
                throw new IOException("status " + json.optString("status") + " for " + url);
            }
            return json;
        } finally {
            // Runs on success and on every throw, releasing the connection.
            connection.disconnect();
        }
    }

    /** The songs of a JSON array of the server's song objects. */
    public static ArrayList<Song> toSongs(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // The arguments follow the Song constructor's order. All are strings, so a swap
            // compiles and silently misplaces fields. Missing keys become "".
            songs.add(new Song(o.optString("id"), o.optString("cat_id"), o.optString("cat_name"),
                    o.optString("artist"), o.optString("url"), o.optString("image"), o.optString("image_small"),
                    o.optString("title"), o.optString("duration"), o.optString("description"),
                    o.optString("total_rate"), o.optString("avg_rating"), o.optString("views"),
                    o.optString("downloads")));
        }
        return songs;
    }

    /** The albums of a JSON array of the server's album objects. */
    public static ArrayList<EqualizerChangeEvent> toAlbums(JSONArray array) throws JSONException {
        ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Same pattern as toSongs: missing keys become "", and getJSONObject throws if an
            // element is not an object.
            albums.add(new EqualizerChangeEvent(o.optString("id"), o.optString("name"), o.optString("image"),
                    o.optString("thumb"), o.optString("artist")));
        }
        return albums;
    }
}
