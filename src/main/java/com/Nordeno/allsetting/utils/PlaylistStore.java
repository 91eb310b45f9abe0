/*
 * Persists favourites, recently played songs and playlists in four SQLite tables through
 * SQLiteOpenHelper. The helper creates the tables on first open and, when the version changes,
 * drops and recreates them all, which loses every saved list. Each list row copies the song's
 * fields instead of pointing to a shared song table, so a song is stored once for every list it is
 * in. Reads go through readSongs and writes through songValues. Recent and playlist rows carry an
 * online flag, and every query on them filters by it.
 */
package com.Nordeno.allsetting.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.item.Playlist;
import app.item.Song;

/**
 * The user's own lists in one SQLite database: favourite songs, recently played songs and
 * playlists, each recent list and playlist kept apart for online and device songs (online = 1 / 0).
 * Every value goes into SQL as a parameter.
 */
public class PlaylistStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "music_store.db";
    /**
     * Raising this runs onUpgrade, which drops every table and with it every saved list.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_PLAYLIST_SONG = "playlist_song";

    private static final String KEY_ID = "_id";
    private static final String KEY_ONLINE = "online";
    private static final String KEY_NAME = "name";
    private static final String KEY_PLAYLIST_ID = "playlist_id";

    private static final String KEY_SONG_ID = "song_id";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_URL = "url";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGE_SMALL = "image_small";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DESCRIPTION = "description";

    /**
     * All song-holding tables share these eight columns, which is why readSongs and songValues
     * work on any of them.
     */
    private static final String SONG_COLUMNS = KEY_SONG_ID + " TEXT, " + KEY_ARTIST + " TEXT, "
            + KEY_URL + " TEXT, " + KEY_IMAGE + " TEXT, " + KEY_IMAGE_SMALL + " TEXT, "
            + KEY_TITLE + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_DESCRIPTION + " TEXT";

    // How many song images a playlist's details hold.
    private static final int DETAIL_COUNT = 4;

    public PlaylistStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ONLINE + " INTEGER, " + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_ONLINE + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PLAYLIST_ID + " TEXT, " + KEY_ONLINE + " INTEGER, " + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_SONG);
        onCreate(db);
    }

    // Favourites

    public ArrayList<Song> getFavoriteSongs() {
        // _id grows with each insert, so ascending order lists favourites oldest first.
        return readSongs(TABLE_FAVOURITE, null, null, KEY_ID + " ASC");
    }

    public boolean isFavorite(String songId) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{KEY_ID},
                KEY_SONG_ID + " = ?", new String[]{songId}, null, null, null);
        // Favourites are not split by the online flag, so one id matches whichever kind was
        // stored. addToFavorite relies on this check to keep one row per song id.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void addToFavorite(Song song) {
        // A song that is already a favourite is left as it is, and its stored fields are not
        // refreshed.
        if (!isFavorite(song.getId())) {
            getWritableDatabase().insert(TABLE_FAVOURITE, null, songValues(song));
        }
    }

    public void removeFromFavorite(String songId) {
        // Removes every favourite row with that song id; an id that isn't stored changes nothing.
        getWritableDatabase().delete(TABLE_FAVOURITE, KEY_SONG_ID + " = ?", new String[]{songId});
    }

    // Recently played

    /**
     * Records a played song; a song already in the list moves to the top.
     */
    public void addToRecent(Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting the old row and inserting a new one gives the song a larger _id, which moves it
        // to the top of the newest-first list. For example, rows A(1) and B(2) become B(2) and
        // A(3) when A is played again, and read back as A, B.
        db.delete(TABLE_RECENT, KEY_SONG_ID + " = ? AND " + KEY_ONLINE + " = ?",
                new String[]{song.getId(), onlineArg(online)});
        ContentValues values = songValues(song);
        values.put(KEY_ONLINE, online ? 1 : 0);
        db.insert(TABLE_RECENT, null, values);
    }

    /**
     * The played songs, newest first.
     */
    public ArrayList<Song> getRecentSongs(boolean online) {
        // Returns only the matching kind, and this class never trims the list, so it keeps every
        // song played of that kind.
        return readSongs(TABLE_RECENT, KEY_ONLINE + " = ?", new String[]{onlineArg(online)}, KEY_ID + " DESC");
    }

    // Playlists

    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[]{KEY_ID, KEY_NAME},
                KEY_ONLINE + " = ?", new String[]{onlineArg(online)}, null, null, KEY_ID + " ASC");
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            // Each playlist runs one more query for its images, so N playlists cost N + 1 queries.
            playlists.add(new Playlist(id, cursor.getString(1), getPlaylistDetails(id, online)));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Adds a playlist and returns all the playlists of that kind.
     */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_ONLINE, online ? 1 : 0);
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
        // Returns the refreshed list so callers need no separate read. The new playlist comes last
        // because it has the largest _id.
        return getPlaylists(online);
    }

    public void deletePlaylist(String playlistId, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // The songs are deleted first and then the playlist row, both matched on the same flag, so
        // an id of the other kind deletes nothing.
        db.delete(TABLE_PLAYLIST_SONG, KEY_PLAYLIST_ID + " = ? AND " + KEY_ONLINE + " = ?",
                new String[]{playlistId, onlineArg(online)});
        db.delete(TABLE_PLAYLIST, KEY_ID + " = ? AND " + KEY_ONLINE + " = ?",
                new String[]{playlistId, onlineArg(online)});
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        return readSongs(TABLE_PLAYLIST_SONG, KEY_PLAYLIST_ID + " = ? AND " + KEY_ONLINE + " = ?",
                new String[]{playlistId, onlineArg(online)}, KEY_ID + " ASC");
    }

    /**
     * Adds a song to the end of a playlist; a song already in it is not added twice.
     */
    public void addToPlaylist(String playlistId, Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // The duplicate check covers only this playlist and this kind, so the same song can still
        // be in other playlists.
        Cursor cursor = db.query(TABLE_PLAYLIST_SONG, new String[]{KEY_ID},
                KEY_PLAYLIST_ID + " = ? AND " + KEY_ONLINE + " = ? AND " + KEY_SONG_ID + " = ?",
                new String[]{playlistId, onlineArg(online), song.getId()}, null, null, null);
        boolean present = cursor.getCount() > 0;
        cursor.close();
        if (!present) {
            ContentValues values = songValues(song);
            values.put(KEY_PLAYLIST_ID, playlistId);
            values.put(KEY_ONLINE, online ? 1 : 0);
            db.insert(TABLE_PLAYLIST_SONG, null, values);
        }
    }

    /**
     * Deletes every row of that song in that playlist; a song that isn't there changes nothing.
     */
    public void removeFromPlaylist(String playlistId, String songId, boolean online) {
        getWritableDatabase().delete(TABLE_PLAYLIST_SONG,
                KEY_PLAYLIST_ID + " = ? AND " + KEY_ONLINE + " = ? AND " + KEY_SONG_ID + " = ?",
                new String[]{playlistId, onlineArg(online), songId});
    }

    /**
     * The images of a playlist's first songs, always DETAIL_COUNT of them: album ids for device
     * songs ("0" as padding), image URLs for online songs (the last image, or the server's default
     * image, as padding).
     */
    private ArrayList<String> getPlaylistDetails(String playlistId, boolean online) {
        ArrayList<String> details = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST_SONG, new String[]{KEY_IMAGE},
                KEY_PLAYLIST_ID + " = ? AND " + KEY_ONLINE + " = ?", new String[]{playlistId, onlineArg(online)},
                null, null, KEY_ID + " ASC", String.valueOf(DETAIL_COUNT));
        while (cursor.moveToNext()) {
            String image = cursor.getString(0);
            if (image != null && !image.isEmpty()) {
                details.add(image);
            }
        }
        cursor.close();
        String padding;
        if (!online) {
            padding = "0";
        } else if (details.size() > 0) {
            padding = details.get(details.size() - 1);
        } else {
            padding = AppState.serverUrl + "image/0.png";
        }
        // An online playlist with images a and b gives a, b, b, b. An empty device playlist gives
        // "0" four times.
        while (details.size() < DETAIL_COUNT) {
            details.add(padding);
        }
        return details;
    }

    private ArrayList<Song> readSongs(String table, String selection, String[] selectionArgs, String orderBy) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_SONG_ID, KEY_ARTIST, KEY_URL,
                        KEY_IMAGE, KEY_IMAGE_SMALL, KEY_TITLE, KEY_DURATION, KEY_DESCRIPTION},
                selection, selectionArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            // The columns are read by position, so the projection's order must match the order of
            // the Song constructor's arguments here. The fields that are not stored come back as
            // empty strings or "0".
            songs.add(new Song(cursor.getString(0), "", "", cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), "0", "0", "0", "0"));
        }
        cursor.close();
        return songs;
    }

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put(KEY_SONG_ID, song.getId());
        values.put(KEY_ARTIST, song.getArtist());
        values.put(KEY_URL, song.getUrl());
        values.put(KEY_IMAGE, song.getImage());
        values.put(KEY_IMAGE_SMALL, song.getImageSmall());
        values.put(KEY_TITLE, song.getTitle());
        values.put(KEY_DURATION, song.getDuration());
        values.put(KEY_DESCRIPTION, song.getDescription());
        return values;
    }

    private String onlineArg(boolean online) {
        // Selection arguments are always strings; SQLite converts "1" or "0" to compare with the
        // INTEGER online column.
        return online ? "1" : "0";
    }
}
