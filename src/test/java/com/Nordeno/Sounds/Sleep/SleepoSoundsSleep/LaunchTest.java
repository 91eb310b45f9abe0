/*
 * Checks the splash's timing and routing. The splash must still be open at 3.5 s and must have
 * opened the dashboard by 4.1 s. When AppState holds a push category before start, the splash must
 * open that category's songs instead, and Back from there must lead to MainActivity.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.Test;

/** The splash opens the dashboard, or a push target. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensTheDashboardAfterFourSeconds() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        run(3500);
        // At 3500 ms the splash must still be open, which bounds the delay from below; the next
        // 600 ms bound it from above.
        assertTrue(!splash.isFinishing());
        run(600);
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        assertEquals("Home", ((AppCompatActivity) main).getSupportActionBar().getTitle());
    }

    @Test
    public void pushTargetOpensItsSongsAndBackGoesToMain() {
        // These are set before start so they are already in place when the splash routes.
        AppState.pushCategoryId = "1";
        AppState.pushCategoryName = "Rain";
        SplashActivity splash = start(SplashActivity.class, new Intent());
        run(4100);
        SongByCatActivity songs = (SongByCatActivity) next(splash);
        assertEquals("1", songs.getIntent().getStringExtra("id"));
        // The test waits for rows so that Back is tried on a screen that has loaded.
        runUntil(() -> songs.rvSongList.getAdapter() != null && songs.rvSongList.getAdapter().getItemCount() > 0);
        songs.onBackPressed();
        // With no dashboard opened first, Back from the pushed screen must start MainActivity
        // instead of ending the app.
        assertTrue(next(songs) instanceof MainActivity);
    }
}
