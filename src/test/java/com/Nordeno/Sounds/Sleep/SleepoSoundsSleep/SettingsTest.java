/*
 * Robolectric tests of SettingActivity. They cover the notification switch and that it persists,
 * the ad-consent row and switch, the rate, share and more-apps intents, the privacy dialog and the
 * about screen. Consent state lives in the stub ConsentInformation, whose debug geography decides
 * whether the consent row shows. The tap helper clicks a view and returns the activity intent that
 * the click started.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
public class SettingsTest extends AppTestBase {

    /**
     * getNextStartedActivity gives null when the click started no activity.
     */
    private Intent tap(SettingActivity s, int id) {
        s.findViewById(id).performClick();
        run(100);
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void settingsKeepSwitchesAndSendTheirIntents() {
        ConsentInformation consent = ConsentInformation.getInstance(app);
        // With EEA as the geography the consent row is shown; without it the row is gone, as the
        // second test checks.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        SettingActivity s = start(SettingActivity.class, new Intent());
        SwitchCompat noti = s.findViewById(R.id.switch_noti);
        assertTrue(noti.isChecked());
        // The click is checked on a fresh SettingActivity, which proves the switch's state was
        // stored and not only drawn.
        noti.performClick();
        SettingActivity again = start(SettingActivity.class, new Intent());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_noti)).isChecked());

        View row = s.findViewById(R.id.ll_consent);
        assertEquals(View.VISIBLE, row.getVisibility());
        SwitchCompat npa = s.findViewById(R.id.switch_consent);
        // The first click stores PERSONALIZED and the second stores NON_PERSONALIZED.
        npa.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        npa.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        // The row opens the consent form; its positive button, "Personalised ads", stores
        // PERSONALIZED, and the switch is then checked.
        row.performClick();
        run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        assertTrue(npa.isChecked());

        // The same store suffix ends both the market rate link and the web link in the share text.
        String store = "details?id=" + s.getPackageName();
        Intent rate = tap(s, R.id.tv_rateapp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + store, rate.getDataString());
        Intent share = tap(s, R.id.tv_shareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sleep Sounds - http://play.google.com/store/apps/" + store,
                share.getStringExtra(Intent.EXTRA_TEXT));
        Intent more = tap(s, R.id.tv_moreapp);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:Nordeno", more.getDataString());

        // Privacy opens a dialog whose WebView loads the bundled asset index.html.
        tap(s, R.id.tv_privacy);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());

        s.findViewById(R.id.tv_about).performClick();
        View about = next(s).getWindow().getDecorView();
        assertEquals("Sleep Sounds", text(about, R.id.tv_about_name));
        assertEquals("Version 1.0", text(about, R.id.tv_about_version));
        assertEquals(s.getString(R.string.about), text(about, R.id.tv_about_text));
    }

    @Test
    public void consentRowOnlyWhereAskedAndShowsTheStoredChoice() {
        SettingActivity s = start(SettingActivity.class, new Intent());
        // Nothing has set the debug geography yet, so the stub reports outside the EEA and the row
        // is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.ll_consent).getVisibility());
        ConsentInformation consent = ConsentInformation.getInstance(app);
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        s = start(SettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_consent).getVisibility());
        assertTrue(((SwitchCompat) s.findViewById(R.id.switch_consent)).isChecked());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAMarketApp() {
        SettingActivity s = start(SettingActivity.class, new Intent());
        String web = "http://play.google.com/store/apps/details?id=" + s.getPackageName();
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // web URL is registered here, with a made-up browser, so the market intent fails and the
        // rate button must fall back to the web link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        assertEquals(web, tap(s, R.id.tv_rateapp).getDataString());
    }
}
