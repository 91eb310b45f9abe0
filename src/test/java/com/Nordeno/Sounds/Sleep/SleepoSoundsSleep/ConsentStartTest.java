/*
 * Checks that MainActivity's start-up consent step sets PlaybackController's non-personalised-ads
 * static, which the test reads and presets by reflection. Each test fixes the consent library's
 * debug geography and stored status, starts the activity and waits for the flag, or for the form
 * and then a tap on it.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import host.Host;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity asks for consent at start; the ad refresh follows the stored choice. */
public class ConsentStartTest extends AppTestBase {

    /** PlaybackController's "non-personalised ads" flag, which its refresh() sets from the status. */
    private boolean npa(Boolean set) {
        try {
            // getDeclaredField with setAccessible reaches the static even though it is not public;
            // the null argument to get and set means no instance.
            Field f = PlaybackController.class.getDeclaredField("nonPersonalizedAds");
            f.setAccessible(true);
            // A null argument only reads, so one helper both presets the flag and checks it.
            if (set != null) {
                f.set(null, set);
            }
            return (Boolean) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's consent state; a song in the app's folder lets the start-up scan succeed. */
    private ConsentInformation consent(boolean eea, ConsentStatus status) throws Exception {
        Host.addSong(new File(AppState.scanSource), "A - B.wav");
        ConsentInformation c = ConsentInformation.getInstance(app);
        // The debug geography makes the consent library place the device inside or outside the EEA
        // without a lookup.
        c.setDebugGeography(eea ? DebugGeography.DEBUG_GEOGRAPHY_EEA : DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        c.setConsentStatus(status);
        return c;
    }

    @Test
    public void unknownStatusWhereAskedShowsTheFormAndStoresTheChoice() throws Exception {
        ConsentInformation c = consent(true, ConsentStatus.UNKNOWN);
        // Preset to false, so a true afterwards can only come from the choice made on the form.
        npa(false);
        start(MainActivity.class, new Intent());
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The negative button gives the non-personalised choice, as the stored status checked next
        // shows.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals(ConsentStatus.NON_PERSONALIZED, c.getConsentStatus());
        assertTrue(npa(null));
    }

    @Test
    public void storedChoiceOrOutsideTheEeaResolvesWithoutTheForm() throws Exception {
        consent(true, ConsentStatus.NON_PERSONALIZED);
        npa(false);
        start(MainActivity.class, new Intent());
        runUntil(() -> npa(null));
        // The second start begins with the true flag from the first, so waiting for false shows
        // that the refresh read the new, non-EEA status.
        consent(false, ConsentStatus.UNKNOWN);
        start(MainActivity.class, new Intent());
        runUntil(() -> !npa(null));
        // Across both starts no dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
