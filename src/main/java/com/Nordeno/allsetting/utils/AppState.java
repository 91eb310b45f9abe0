/*
 * Holds process-wide static state that screens read and write directly: the server URLs, the
 * push-notification targets, the play queue and its position, and the device's media lists. Every
 * URL is joined once from serverUrl when the class loads, so changing serverUrl afterwards leaves
 * the others pointing at the old server.
 */
package com.Nordeno.allsetting.utils;

import android.os.Environment;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.model.Artist;

/**
 * The app's shared state and settings, and the music server's URLs.
 */
public class AppState {

    /**
     * The music server every URL below is built on. The system property "music.server" points it
     * elsewhere; the default is the stand-in server of stubs/ on this machine.
     */
    public static String serverUrl = System.getProperty("music.server", "http://localhost:8089/");
    /**
     * A query-style base that each constant below extends with a parameter name. For example,
     * urlSongByAlbum + "12" gives serverUrl + "api?album_id=12". The paging URLs end in "&page=",
     * so the caller appends the page number.
     */
    public static String apiUrl = serverUrl + "api?";

    public static String homeUrl = apiUrl + "home";
    public static String urlSongByCategory = apiUrl + "cat_id=";
    public static String urlSongByAlbum = apiUrl + "album_id=";
    public static String urlSongByArtist = apiUrl + "artist_name=";
    public static String urlSongByPlaylist = apiUrl + "playlist_id=";
    public static String URL_ALBUMS = apiUrl + "albums&page=";
    public static String URL_CATEGORIES = apiUrl + "categories&page=";
    public static String latestUrl = apiUrl + "latest&page=";
    public static String songsUrl = apiUrl + "songs&page=";
    public static String searchUrl = apiUrl + "search_text=";

    public static String publisherId = "pub-0000000000000000";

    public static Boolean isPushNotification = false, isNotification = false;
    // "0" means no push target.
    public static String pushCategoryId = "0", pushCategoryName = "";
    public static String pushArtistId = "0", pushArtistName = "";
    public static String pushAlbumId = "0", pushAlbumName = "";

    public static Boolean mainActivityOpen = false;

    // The app's download folder, the one LocalSongsFragment lists.
    public static String scanSource = Environment.getExternalStorageDirectory().getPath() + "/Sleep Sounds";

    public static Boolean isOnline = true, isNewQueue = false, shuffle = false;

    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * An index into playQueue, so code that replaces the queue must also set this to match.
     */
    public static int playPosition = 0;

    // The device's songs, albums and artists, read from the media store.
    public static ArrayList<Song> songs = new ArrayList<>();
    public static ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();

    public static String searchQuery = "";
}
