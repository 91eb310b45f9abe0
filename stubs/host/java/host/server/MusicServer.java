/*
 * STAND-IN for the app's music server (the online catalogue behind AppState's URLs), which is not
 * part of this project and is not rebuilt here. A small HTTP server on this machine, for the tests
 * and the start: it answers every URL of AppState from the catalogue file /catalogue.json
 * (stubs/host/resources), filtering, paging (10 a page, page 1 first) and searching it, and serves
 * the images (a solid-colour PNG per name) and audio files (a few bytes) its answers point at.
 *
 * Answers: <base>api?home -> {"status":"1","banners":[..],"albums":[..],"artists":[..],"songs":[..]};
 * api?categories&page=N -> {"status":"1","categories":[..]}; api?albums&page=N -> {"status":"1","albums":[..]};
 * api?latest|songs&page=N, api?cat_id=X|album_id=X|artist_name=NAME|playlist_id=X|search_text=Q&page=N
 * -> {"status":"1","songs":[..]}; anything else -> HTTP 404 {"status":"0","message":..}.
 */
package host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class MusicServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final List<String> SONG_QUERIES =
            Arrays.asList("songs", "latest", "cat_id", "album_id", "artist_name", "search_text");
    /** An empty ID3 tag: all an audio URL serves, nothing plays it for real. */
    private static final byte[] AUDIO = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

    private static HttpServer server;

    private final String base, prefix;
    private final JSONObject catalogue;
    private final Map<String, JSONObject> categories = new HashMap<>(), albums = new HashMap<>(),
            artists = new HashMap<>(), playlists = new HashMap<>(), songById = new HashMap<>();
    /** Songs as the server answers them, in catalogue order (oldest first). */
    private final List<JSONObject> songs = new ArrayList<>();

    /** The server's base URL: AppState's, from the system property "music.server". */
    public static String baseUrl() {
        return System.getProperty("music.server", "http://localhost:8089/");
    }

    /**
     * Starts the server on the host and port of the base URL, once; if that port is already
     * bound (an earlier start in another class loader or process) it leaves it be. Returns the base URL.
     */
    public static synchronized String start() {
        String base = baseUrl();
        if (server != null) {
            return base;
        }
        try {
            URL url = new URL(base);
            HttpServer s = HttpServer.create(new InetSocketAddress(url.getHost(),
                    url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), 0);
            s.createContext(url.getPath(), new MusicServer(base, url.getPath()));
            s.start();
            server = s;
        } catch (BindException e) {
            // already served
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("music server: " + e, e);
        }
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the server in the foreground. */
    public static void main(String[] args) {
        String base = start();
        if (server == null) {
            System.out.println("Port of " + base + " already in use; not started.");
            return;
        }
        System.out.println("Music server at " + base + "api?home (Ctrl-C stops it)");
    }

    private MusicServer(String base, String prefix) throws IOException, JSONException {
        this.base = base;
        this.prefix = prefix;
        try (InputStream in = MusicServer.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) {
                throw new IOException("/catalogue.json not on the class path");
            }
            catalogue = new JSONObject(new JSONTokener(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
        index("categories", categories);
        index("albums", albums);
        index("artists", artists);
        index("playlists", playlists);
        JSONArray array = catalogue.getJSONArray("songs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.getJSONObject(i);
            JSONObject album = albums.get(s.getString("album_id"));
            String image = image(album.getString("image"));
            JSONObject song = new JSONObject()
                    .put("id", s.getString("id"))
                    .put("cat_id", s.getString("cat_id"))
                    .put("cat_name", categories.get(s.getString("cat_id")).getString("name"))
                    .put("album_id", album.getString("id"))
                    .put("artist", artists.get(s.getString("artist_id")).getString("name"))
                    .put("url", base + "audio/" + s.getString("id") + ".mp3")
                    .put("image", image)
                    .put("image_small", image)
                    .put("title", s.getString("title"))
                    .put("duration", s.getString("duration"))
                    .put("description", s.optString("description"))
                    .put("total_rate", "0")
                    .put("avg_rating", "0")
                    .put("views", "0")
                    .put("downloads", "0");
            songs.add(song);
            songById.put(song.getString("id"), song);
        }
    }

    private void index(String name, Map<String, JSONObject> byId) throws JSONException {
        JSONArray array = catalogue.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            byId.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            JSONObject answer = path.equals("api") ? answer(exchange.getRequestURI().getRawQuery()) : null;
            if (answer != null) {
                body = answer.toString().getBytes("UTF-8");
            } else if (path.startsWith("image/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else if (path.startsWith("audio/") && path.endsWith(".mp3")
                    && songById.containsKey(path.substring(6, path.length() - 4))) {
                type = "audio/mpeg";
                body = AUDIO;
            } else {
                code = 404;
                body = new JSONObject().put("status", "0").put("message", "unknown request")
                        .toString().getBytes("UTF-8");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The answer to an api query, or null for an unknown one. */
    private JSONObject answer(String query) throws JSONException, IOException {
        if (query == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        String kind = null;
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            if (kind == null) {
                kind = key;
            }
        }
        JSONObject ok = new JSONObject().put("status", "1");
        if (kind.equals("home")) {
            JSONArray banners = new JSONArray();
            JSONArray array = catalogue.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                banners.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name"))
                        .put("image", image(b.getString("image"))).put("songs", new JSONArray(listed(b))));
            }
            return ok.put("banners", banners).put("albums", albums(1)).put("artists", artists())
                    .put("songs", page(songs, 1));
        }
        int page;
        try {
            page = Integer.parseInt(params.get("page"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (page < 1) {
            return null;
        }
        if (kind.equals("categories")) {
            List<JSONObject> found = new ArrayList<>();
            JSONArray array = catalogue.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                found.add(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                        .put("image", image(c.getString("image"))));
            }
            return ok.put("categories", page(found, page));
        }
        if (kind.equals("albums")) {
            return ok.put("albums", albums(page));
        }
        List<JSONObject> found = songs(kind, params.get(kind));
        return found == null ? null : ok.put("songs", page(found, page));
    }

    /** The songs a song query asks for, or null if kind is no song query. */
    private List<JSONObject> songs(String kind, String value) throws JSONException {
        if (kind.equals("playlist_id")) {
            return playlists.containsKey(value) ? listed(playlists.get(value)) : new ArrayList<JSONObject>();
        }
        if (!SONG_QUERIES.contains(kind)) {
            return null;
        }
        String query = value.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject song : songs) {
            String artist = song.getString("artist");
            boolean match;
            switch (kind) {
                case "songs":
                case "latest":
                    match = true;
                    break;
                case "cat_id":
                case "album_id":
                    match = song.getString(kind).equals(value);
                    break;
                case "artist_name":
                    match = artist.equalsIgnoreCase(value);
                    break;
                default: // search_text
                    match = song.getString("title").toLowerCase(Locale.ROOT).contains(query)
                            || artist.toLowerCase(Locale.ROOT).contains(query);
            }
            if (match) {
                found.add(song);
            }
        }
        if (kind.equals("latest")) {
            Collections.reverse(found);
        }
        return found;
    }

    /** The songs a banner or playlist names, in its order. */
    private List<JSONObject> listed(JSONObject owner) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray ids = owner.getJSONArray("songs");
        for (int i = 0; i < ids.length(); i++) {
            found.add(songById.get(ids.getString(i)));
        }
        return found;
    }

    private JSONArray albums(int page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray array = catalogue.getJSONArray("albums");
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.getJSONObject(i);
            String image = image(a.getString("image"));
            found.add(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
                    .put("image", image).put("thumb", image)
                    .put("artist", artists.get(a.getString("artist_id")).getString("name")));
        }
        return page(found, page);
    }

    private JSONArray artists() throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray array = catalogue.getJSONArray("artists");
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.getJSONObject(i);
            String image = image(a.getString("image"));
            found.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
                    .put("image", image).put("thumb", image));
        }
        return found;
    }

    private static JSONArray page(List<JSONObject> items, int page) {
        int from = (int) Math.min((page - 1L) * PAGE_SIZE, items.size());
        return new JSONArray(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
    }

    private String image(String name) {
        return base + "image/" + name + ".png";
    }

    /** A 64x64 PNG of one colour, chosen by the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
