/*
 * Background service that plays the shared AppState.playQueue with a single MediaPlayer and
 * announces the current song on the event bus. Commands arrive through onStartCommand; PREVIOUS
 * and NEXT only move AppState.playPosition before calling play, which resets the player, prepares
 * the song asynchronously, records it as recent and posts it. Playback begins in onPrepared, and
 * onCompletion moves to the next song, so a queue plays through on its own. The prepared flag
 * gates pause and resume; STOP and onDestroy release the player.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.item.EqualizerChangeEvent;
import app.item.Song;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EventBusManager;
import com.Nordeno.allsetting.utils.PlaylistStore;

import java.util.Random;

/**
 * Plays AppState.playQueue at AppState.playPosition. Every command arrives as a start intent whose
 * action is one of the "action.ACTION_..." strings below.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Static so BaseActivity can read the playing state; play recreates it after a release.
     */
    public static MediaPlayer mediaPlayer;

    PlaylistStore dbHelper;
    /**
     * True once the current song is prepared, so pause and resume are allowed.
     */
    boolean prepared = false;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new PlaylistStore(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent, or an intent with no action, does nothing; START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "action.ACTION_PLAY":
                play();
                break;
            case "action.ACTION_STOP":
                stop();
                break;
            case "action.ACTION_TOGGLE":
                toggle();
                break;
            case "action.ACTION_NEXT":
                next();
                break;
            case "action.ACTION_PREVIOUS":
                if (AppState.playQueue.size() > 0) {
                    // Adding the size before the remainder keeps the index in range, e.g. position
                    // 0 in a queue of 5 gives 4.
                    AppState.playPosition = (AppState.playPosition - 1 + AppState.playQueue.size()) % AppState.playQueue.size();
                    play();
                }
                break;
        }
        return START_NOT_STICKY;
    }

    private void play() {
        if (AppState.playQueue.size() == 0) {
            return;
        }
        // An out-of-range position restarts from 0, e.g. position 7 after the queue shrank to 3
        // songs.
        if (AppState.playPosition < 0 || AppState.playPosition >= AppState.playQueue.size()) {
            AppState.playPosition = 0;
        }
        Song song = AppState.playQueue.get(AppState.playPosition);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to the idle state that setDataSource requires.
            mediaPlayer.reset();
        }
        // Cleared before preparing, so a toggle during preparation starts the song over instead of
        // pausing an unprepared player.
        prepared = false;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // An online song's url is an http URL, a device song's a file path.
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recorded when play is requested, before the song has actually started.
        dbHelper.addToRecent(song, AppState.isOnline);
        postSong();
    }

    private void toggle() {
        // With nothing prepared, toggle starts the current song from the beginning.
        if (mediaPlayer == null || !prepared) {
            play();
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        // Posted so the panel's button label follows the pause or resume.
        postSong();
    }

    private void next() {
        if (AppState.playQueue.size() == 0) {
            return;
        }
        if (AppState.shuffle) {
            // Shuffle can pick the current position again; in a queue of one it always replays the
            // same song.
            AppState.playPosition = new Random().nextInt(AppState.playQueue.size());
        } else {
            // Wraps from the last song to the first, e.g. position 4 of 5 becomes 0.
            AppState.playPosition = (AppState.playPosition + 1) % AppState.playQueue.size();
        }
        play();
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // Ends the service; onDestroy then finds mediaPlayer already null.
        stopSelf();
    }

    /**
     * Tells the lists and the player panel which song is current.
     */
    private void postSong() {
        // A queue emptied or shortened since the position was set posts nothing.
        if (AppState.playPosition < AppState.playQueue.size()) {
            Song song = AppState.playQueue.get(AppState.playPosition);
            // postSticky keeps this event for subscribers that register later, until it is
            // removed.
            EventBusManager.getBus().postSticky(new EqualizerChangeEvent(song.getId(), song.getTitle(),
                    song.getImage(), song.getImageSmall(), song.getArtist()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start, so a toggle arriving next pauses instead of restarting.
        prepared = true;
        mp.start();
        // Posted again so the panel shows Pause now that it plays.
        postSong();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called after every finished song, so the queue keeps playing; a one-song queue repeats
        // it.
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handled here, so no completion follows and a broken song does not skip through the queue.
        prepared = false;
        return true;
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player; nulling the static field shows BaseActivity that
        // nothing is playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
