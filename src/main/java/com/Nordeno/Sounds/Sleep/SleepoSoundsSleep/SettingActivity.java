/*
 * Shows a settings screen where the user can switch notifications on or off, choose personalized
 * or non-personalized ads, and open the rate, share, more-apps, about and privacy pages. onCreate
 * reads the saved notification flag from PrefManager, finds each view and attaches its action. It
 * shows the consent row only when ConsentHelper reports the device as being in the EEA. The
 * consent switch mirrors the status held by ConsentInformation: updateConsentSwitch reads that
 * status at start and again when the consent form resolves, and toggling the switch writes it
 * back. The privacy dialog loads an HTML page bundled in the app's assets into a WebView.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ads.consent.listener.ConsentCallback;
import com.Nordeno.allsetting.utils.ConsentHelper;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PrefManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingActivity extends AppCompatActivity {

    LinearLayout adContainer,consentContainer;
    SwitchCompat switchNotification,switchConsent;
    TextView tvRate,tvShare,tvMore,tvAbout,tvPrivacy;
    /**
     * The default true is replaced in onCreate by the saved preference before the switch is given
     * its state.
     */
    Boolean isAllowNotification = true;
    Toolbar toolbar;
    PlaybackController playbackController;
    PrefManager prefManager;
    Dialog dialog;
    Button btnClose;
    WebView webView;
    ConsentHelper consentHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump's interceptors only act on views inflated through the wrapped context, and
        // attachBaseContext runs before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefManager = new PrefManager(this);
        playbackController = new PlaybackController(this);
        playbackController.setupWindow(getWindow());
        playbackController.styleWindow(getWindow());
        // The saved flag is applied to the switch before the switch's listener is attached, so the
        // initial setChecked does not write the value back to the preferences.
        isAllowNotification = prefManager.isNotificationEnabled();

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the consent form resolves, the switch is refreshed from the newly stored status.
        consentHelper = new ConsentHelper(this, new ConsentCallback() {
            @Override
            public void onConsentResolved() {
                updateConsentSwitch();
            }
        });
        consentContainer = findViewById(R.id.ll_consent);
        switchNotification = findViewById(R.id.switch_noti);
        switchConsent = findViewById(R.id.switch_consent);
        tvRate = findViewById(R.id.tv_rateapp);
        tvShare = findViewById(R.id.tv_shareapp);
        tvMore = findViewById(R.id.tv_moreapp);
        tvAbout = findViewById(R.id.tv_about);
        tvPrivacy = findViewById(R.id.tv_privacy);
        adContainer = findViewById(R.id.ll_adView);

        playbackController.showBannerAd(adContainer);
        // Outside the EEA the whole consent row is hidden, so its switch and its click handler
        // cannot be reached.
        if(consentHelper.isInEea()){
            updateConsentSwitch();
        }
        else {
            consentContainer.setVisibility(View.GONE);
        }

        if (isAllowNotification)
            switchNotification.setChecked(true);
        else
            switchNotification.setChecked(false);

        // Each toggle is saved at once, with no confirmation step.
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefManager.setNotificationEnabled(isChecked);
            }
        });
        // Checked stores PERSONALIZED and unchecked stores NON_PERSONALIZED. When
        // updateConsentSwitch later flips the switch, this listener runs as well and writes the
        // matching status back.
        switchConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                }
                else {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
            }
        });

        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String packageName = getPackageName();
                // The market: URI opens the store app. If no activity can handle it, the
                // ActivityNotFoundException falls back to the same details query on the store's
                // web page. For package p the two URIs end in "details?id=p".
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the app name, a dash, and the web store link built from the
                // package name.
                String shareBody = getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id="
                        + getPackageName();
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(share);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPolicyDialog();
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more-apps address comes from a string resource and has no fallback if
                // nothing can open it.
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.play_more_apps)));
                startActivity(moreAppsIntent);
            }
        });
        consentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               consentHelper.showConsentForm();
            }
        });

        // Tinting runs last because it needs both switches to have been found.
        tintSwitches();

    }

    private void tintSwitches() {
        // Index 0 is the unchecked state and index 1 the checked state. The color arrays below
        // follow the same order, so the thumb is switch_thumb_disable when off and colorPrimary
        // when on, while the track is black40 in both states.
        int[][] states = new int[][] {new int[] { -android.R.attr.state_checked}, new int[] { android.R.attr.state_checked}};
        int[] thumbColors = new int[] { ContextCompat.getColor(this, R.color.switch_thumb_disable), ContextCompat.getColor(this, R.color.colorPrimary) };
        int[] trackColors = new int[] { ContextCompat.getColor(this, R.color.black40), ContextCompat.getColor(this, R.color.black40) };

        // DrawableCompat.wrap prepares each drawable so that DrawableCompat.setTintList can tint
        // it across API levels.
        Drawable thumbDrawable = DrawableCompat.wrap(switchNotification.getThumbDrawable());
        Drawable trackDrawable = DrawableCompat.wrap(switchNotification.getTrackDrawable());

        Drawable consentThumbDrawable = DrawableCompat.wrap(switchConsent.getThumbDrawable());
        Drawable consentTrackDrawable = DrawableCompat.wrap(switchConsent.getTrackDrawable());

        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));


        DrawableCompat.setTintList(consentThumbDrawable, new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(consentTrackDrawable, new ColorStateList(states, trackColors));

    }

    /**
     * Only PERSONALIZED checks the switch; NON_PERSONALIZED and UNKNOWN both leave it unchecked.
     */
    private void updateConsentSwitch() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();
        if(consentStatus == ConsentStatus.PERSONALIZED) {
            switchConsent.setChecked(true);
        }
        else {
            switchConsent.setChecked(false);
        }

    }

    /**
     * Each call builds a new Dialog and replaces the dialog, btnClose and webView fields with its
     * views.
     */
    public void showPolicyDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.policy_dialog);
        dialog.setCancelable(true);

        btnClose = dialog.findViewById(R.id.bt_close);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        webView = dialog.findViewById(R.id.wb_webview);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled for the bundled page. clearCache(true) also deletes the on-disk
        // cache, so the page is read fresh every time the dialog opens.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("AndroidWebView");
        webView.clearCache(true);
        webView.loadUrl("file:///android_asset/index.html");

        dialog.show();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The id android.R.id.home belongs to the up arrow enabled in onCreate; it is handled the
        // same way as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
