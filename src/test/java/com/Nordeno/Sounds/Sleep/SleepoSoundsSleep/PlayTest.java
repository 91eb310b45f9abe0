/*
 * Robolectric tests of playback from the dashboard. Tapping a row in the Latest list starts the
 * shared PlayerService.mediaPlayer, and the player panel's title, artist and play button follow
 * it. Each test starts MainActivity through SongRowsBase. The tests check the static
 * AppState.playQueue, the player state and the row backgrounds that mark the playing song. They
 * also cover wrapping, moving on after a song ends, and what destroying the activity does, which
 * depends on whether a song is playing.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A tapped row plays through PlayerService and the player panel drives it. */
public class PlayTest extends SongRowsBase {

    @Test
    public void tappedRowPlaysAndThePanelControlsIt() {
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        // Titles are read before the tap so the panel can be compared with rows 0 and 1 after next
        // and previous.
        String first = title(list, 0), second = title(list, 1);
        // More pages may load meanwhile: the queue is the list as it was tapped.
        int shown = list.getAdapter().getItemCount();
        tap(row(list, 0));
        assertEquals(shown, AppState.playQueue.size());
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals(first, panel(main, R.id.tv_player_title));
        assertEquals(text(row(list, 0), R.id.tv_row_song_artist), panel(main, R.id.tv_player_artist));
        assertEquals("Pause", panel(main, R.id.btn_player_play));
        // Only the playing row has the playing colour, so after next the mark moves from row 0 to
        // row 1.
        assertTrue(marked(row(list, 0)));

        tap(main.findViewById(R.id.btn_player_next));
        assertEquals(second, panel(main, R.id.tv_player_title));
        assertTrue(marked(row(list, 1)));
        assertFalse(marked(row(list, 0)));
        tap(main.findViewById(R.id.btn_player_prev));
        assertEquals(first, panel(main, R.id.tv_player_title));
        // While a song plays the button reads Pause; tapping it pauses the player and relabels the
        // button Play.
        tap(main.findViewById(R.id.btn_player_play));
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        assertEquals("Play", panel(main, R.id.btn_player_play));

        // The activity is torn down while paused, so the player is released and the service stops
        // itself, unlike leavingWhilePlayingKeepsTheSongPlaying, where a playing song survives the
        // same teardown.
        mainCtl.pause().stop().destroy();
        run(100);
        assertNull(PlayerService.mediaPlayer);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void playOnTheSeededPanelStartsItsSong() {
        startMain();
        String shown = panel(main, R.id.tv_player_title);
        assertFalse(shown.isEmpty());
        tap(main.findViewById(R.id.btn_player_play));
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals(shown, panel(main, R.id.tv_player_title));
    }

    @Test
    public void leavingWhilePlayingKeepsTheSongPlaying() {
        startMain();
        tap(row(tab(4, R.id.rv_latest), 0));
        mainCtl.pause().stop().destroy();
        run(100);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void previousOnTheFirstSongWrapsToTheLast() {
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        tap(row(list, 0));
        tap(main.findViewById(R.id.btn_player_prev));
        // Previous from index 0 wraps to index size - 1; the list is scrolled there so that row is
        // bound before its title is read.
        int last = AppState.playQueue.size() - 1;
        list.scrollToPosition(last);
        run(100);
        assertEquals(title(list, last), panel(main, R.id.tv_player_title));
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void aFinishedSongPlaysTheNext() {
        // Every source reports a 1000 ms duration and a 10 ms preparation delay, so the first song
        // can end within the run that follows and completion should move on to row 1.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        startMain();
        RecyclerView list = tab(4, R.id.rv_latest);
        tap(row(list, 0));
        run(1000);
        assertEquals(title(list, 1), panel(main, R.id.tv_player_title));
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }
}
