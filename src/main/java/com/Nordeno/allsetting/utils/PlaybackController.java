/*
 * Wraps one Context and offers helpers that screens call independently. The only shared state is
 * nonPersonalizedAds, which is static across all instances: refresh sets it and each banner
 * request reads it. loadSongs queries the media store, builds Song objects using formatDuration,
 * and swaps them into AppState.songs for other screens to read.
 */
package com.Nordeno.allsetting.utils;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

import app.item.Song;
import app.listener.ItemClickListener;

/**
 * Helpers the screens share: item clicks, network and storage checks, window colours, the banner
 * ad, durations, album art and the device's song list.
 */
public class PlaybackController {

    // Set by refresh() from the stored consent; every later ad request carries it.
    private static boolean nonPersonalizedAds = false;

    private Context context;
    /**
     * Null when the one-argument constructor was used, in which case handleItemClick does nothing.
     */
    private ItemClickListener listener;

    public PlaybackController(Context context) {
        this.context = context;
    }

    public PlaybackController(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void handleItemClick(int position, String type) {
        if (listener != null) {
            listener.onClick(position, type);
        }
    }

    public boolean isNetworkAvailable() {
        // A missing service counts as offline. Otherwise a connected active network is required,
        // so a network that is still connecting returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when external storage is mounted and the app may write to it.
     */
    public boolean canLoadData() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setupWindow(Window window) {
        // Bar colours can only be set from Lollipop on; on older versions both methods leave the
        // window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar would hide the colour, and the system-bar flag must be set
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void styleWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void showBannerAd(LinearLayout container) {
        // Each call creates a new banner and adds it to the container.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.ads_banner));
        container.addView(adView);
        // The request reads the static consent flag at this moment, so refresh must run first for
        // the user's choice to apply.
        adView.loadAd(buildAdRequest());
    }

    /**
     * Reads the consent the user gave; called once consent is resolved.
     */
    public void refresh() {
        // Any other status, including unknown, leaves the requests personalised.
        nonPersonalizedAds = ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
    }

    private AdRequest buildAdRequest() {
        if (nonPersonalizedAds) {
            Bundle extras = new Bundle();
            // The AdMob adapter reads the "npa" extra set to "1" and serves non-personalised ads.
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return new AdRequest.Builder().build();
    }

    /**
     * Milliseconds as "m:ss", e.g. 185000 gives "3:05".
     */
    public String formatDuration(long ms) {
        long seconds = ms / 1000;
        // Minutes never roll over into hours: 3725000 ms is 3725 s and gives "62:05". Any fraction
        // of a second is dropped.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getPlaylistImage(int albumId) {
        // Appends the album id to the media store's album-art URI. Device songs store their album
        // id as their image, so this turns it into something a loader can show.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Replaces AppState.songs with every music file of the media store, sorted by file name.
     * Device songs keep the album id in both image fields.
     */
    public void loadSongs() {
        ArrayList<Song> deviceSongs = new ArrayList<>();
        // A null projection returns all columns. IS_MUSIC != 0 leaves out non-music audio such as
        // ringtones. DISPLAY_NAME orders the songs by file name, not by tag title.
        Cursor songCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        if (songCursor != null) {
            while (songCursor.moveToNext()) {
                String id = String.valueOf(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                long duration = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String name = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artist = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String path = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String albumId = String.valueOf(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID)));
                String info = context.getString(R.string.title) + " - " + name + "</br>"
                        + context.getString(R.string.artist) + " - " + artist;
                // The duration is stored as the formatted "m:ss" text rather than as milliseconds.
                deviceSongs.add(new Song(id, "", "", artist, path, albumId, albumId, name,
                        formatDuration(duration), info, "0", "0", "0", "0"));
            }
            songCursor.close();
        }
        // The new list is filled completely before AppState.songs is cleared, so holders of that
        // same list object see it replaced in one step. If the query returns no cursor, the list
        // simply becomes empty.
        AppState.songs.clear();
        AppState.songs.addAll(deviceSongs);
    }
}
