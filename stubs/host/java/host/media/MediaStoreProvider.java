package host.media;

/*
 * A stand-in for the device's media store, which Robolectric lacks (the host's part, not the
 * app's: tests and the start register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media")).
 *
 * On each query it indexes the audio files found under external storage (recursively) into a
 * fresh in-memory SQLite database, runs the caller's projection, selection, arguments and sort
 * order on it, and hands back a copy of the rows. Per file: title and artist from a name like
 * "Artist - Title.mp3" (without " - ": artist "<unknown>", title = the name without extension),
 * album = the parent folder's name, one album per folder (its artist: the songs' one artist, or
 * "Various Artists"), is_music = 1, duration in ms read from a WAV's header (0 for other
 * formats). Ids follow sorted order: songs by path, albums by folder path, artists by name;
 * they stay the same while the files do. No album art: album_art is null and opening
 * content://media/external/audio/albumart/<id> throws FileNotFoundException.
 * Read-only: insert, update and delete change nothing.
 *
 * Sort orders with "COLLATE LOCALIZED" (SongByOfflineActivity) need nothing special: under
 * Robolectric 4.18.1's default SQLite mode (NATIVE) the collation exists, as on a device, and
 * sorts by locale (a, b, B, é, f).
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int ALBUMS = 2;
    private static final int ARTISTS = 3;

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "ogg", "flac", "aac");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external volume's three audio tables match here, so internal-volume uris and
        // single-row uris such as external/audio/media/5 get a null cursor, which the real media
        // store answers with rows.
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case MEDIA: table = "media"; break;
            case ALBUMS: table = "albums"; break;
            case ARTISTS: table = "artists"; break;
            default: return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            index(db);
            Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            try {
                MatrixCursor copy = new MatrixCursor(c.getColumnNames(), c.getCount());
                while (c.moveToNext()) {
                    Object[] row = new Object[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (c.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                            case Cursor.FIELD_TYPE_STRING: row[i] = c.getString(i); break;
                            case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
                            default: row[i] = null;
                        }
                    }
                    copy.addRow(row);
                }
                return copy;
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    /** Fills a media table with the audio files on external storage; albums and artists are views on it. */
    private void index(SQLiteDatabase db) {
        // Only these columns exist, so a projection, selection or sort naming another media-store
        // column, such as year or track, makes the query throw an SQLite error instead of reading
        // it.
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album,"
                + " CASE WHEN COUNT(DISTINCT artist) = 1 THEN MIN(artist) ELSE 'Various Artists' END AS artist,"
                + " NULL AS album_art, COUNT(*) AS numsongs FROM media GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM media GROUP BY artist_id");

        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        TreeSet<String> folders = new TreeSet<>();
        TreeSet<String> artists = new TreeSet<>();
        for (File f : files) {
            folders.add(f.getParent());
            artists.add(artistOf(f.getName()));
        }
        List<String> folderIds = new ArrayList<>(folders);
        List<String> artistIds = new ArrayList<>(artists);

        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            String name = f.getName();
            String base = name.substring(0, name.lastIndexOf('.'));
            int dash = base.indexOf(" - ");
            String artist = artistOf(name);
            ContentValues v = new ContentValues();
            // Ids are recounted on every query, so adding or removing a file renumbers the ones
            // after it, where the real store keeps a row's id for as long as its file stays.
            v.put("_id", i + 1);
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("title", dash < 0 ? base : base.substring(dash + 3));
            v.put("artist", artist);
            v.put("artist_id", artistIds.indexOf(artist) + 1);
            v.put("album", f.getParentFile().getName());
            v.put("album_id", folderIds.indexOf(f.getParent()) + 1);
            v.put("duration", wavDuration(f));
            v.put("is_music", 1);
            db.insert("media", null, v);
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                collect(f, files);
            } else if (name.lastIndexOf('.') > 0 && AUDIO.contains(name.substring(name.lastIndexOf('.') + 1))) {
                files.add(f);
            }
        }
    }

    private static String artistOf(String fileName) {
        String base = fileName.substring(0, fileName.lastIndexOf('.'));
        int dash = base.indexOf(" - ");
        return dash < 0 ? "<unknown>" : base.substring(0, dash);
    }

    /** A WAV's length in ms from its fmt byte rate and data chunk size; 0 for anything else. */
    private static long wavDuration(File f) {
        if (!f.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
            return 0;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16 | (long) (chunk[7] & 0xff) << 24;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16 | (long) (fmt[11] & 0xff) << 24;
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if (id.equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : 0;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("no album art: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gives null here, while the real media store reports a MIME type for its audio
        // tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
