/*
 * Robolectric tests of what MainActivity does at start-up when storage can be read. It scans the
 * app's folder; if the scan succeeds, the consent form is shown and the song, album and artist
 * lists are reloaded. startAsked seeds each list with a null entry and sets the EEA geography,
 * then waits for a dialog. The lists being emptied then shows that the reload ran. When the folder
 * is missing, no dialog appears and the seeded entry stays.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.Nordeno.allsetting.utils.AppState;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** With storage readable: the start-up scan of the app's folder, then consent, and the device lists reload. */
public class StartupScanTest extends AppTestBase {

    /** Starts MainActivity where consent is asked, with device lists loaded before; the form it shows. */
    static Dialog startAsked(AppTestBase t) {
        ConsentInformation.getInstance(t.app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        // The null entries are placeholders; if they vanish, the lists were rebuilt by the reload.
        AppState.songs.add(null);
        AppState.albums.add(null);
        AppState.artists.add(null);
        t.start(MainActivity.class, null);
        t.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanThenConsentFormAndTheDeviceListsReload() throws Exception {
        Host.addSong(new File(AppState.scanSource), "Ann - Rain.wav");
        assertTrue(startAsked(this).isShowing());
        // All three lists are empty after the form shows, so the placeholders were dropped by the
        // reload.
        assertTrue(AppState.songs.isEmpty() && AppState.albums.isEmpty() && AppState.artists.isEmpty());
    }

    /** Nothing downloaded yet: the scan of a missing folder fails, and neither consent nor a reload follows. */
    @Test
    public void withoutTheAppsFolderTheScanFailsQuietly() {
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        AppState.songs.add(null);
        start(MainActivity.class, null);
        run(1000);
        assertNull(ShadowDialog.getLatestDialog());
        // Still 1, the placeholder, so no reload followed the failed scan.
        assertEquals(1, AppState.songs.size());
    }
}
