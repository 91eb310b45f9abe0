/*
 * Runs the app's main screen: it inflates its content into the content_frame container, loads an
 * interstitial ad, starts a library scan or a consent request, and shows the dashboard fragment.
 * Drawer selections go through onNavigationItemSelected, which counts them in clickCount and, on
 * every adInterval-th one, shows a loaded interstitial and moves the screen change into the ad's
 * close callback. Every fragment switch passes through showFragment, which clears the back stack,
 * replaces the dashboard or layers a titled screen over it, and sets the toolbar title;
 * onBackPressed reads those back stack names to restore the title. Storage permission is requested
 * in checkStoragePermission and answered in onRequestPermissionsResult under request code 1.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.AlbumsFragment;
import app.fragment.DashboardFragment;
import app.fragment.FavoritesFragment;
import app.fragment.LocalSongsFragment;
import app.fragment.MyPlaylistFragment;
import app.fragment.SongsByCategoryFragment;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.ConsentHelper;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.ads.consent.listener.ConsentCallback;
import app.sounds.core.listener.ScanListener;
import app.sounds.core.task.ScanTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

/**
 * Also acts as the drawer's item listener, registered on navigationView in onCreate, so every
 * drawer tap arrives in onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    FragmentManager fragmentManager;
    InterstitialAd interstitialAd;
    PlaybackController playbackController;
    /**
     * Number of drawer selections between interstitials; clickCount is compared against it for
     * equality.
     */
    int adInterval = 5;
    /**
     * Counts drawer selections since the last ad decision and goes back to 1 whenever an ad closes
     * or is skipped because none was loaded.
     */
    int clickCount = 1;
    ConsentHelper consentHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's layout inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // The inflated content_main is attached to content_frame, so its views exist before
        // navigationView and the fragment container are used below.
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        // The first ad request starts at creation, so an interstitial has time to load before the
        // fifth drawer selection checks isLoaded().
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Static flag shared with other code; onDestroy sets it back to FALSE.
        AppState.mainActivityOpen = Boolean.TRUE;

        playbackController = new PlaybackController(this);
        playbackController.setupWindow(getWindow());

        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);

        // Once consent completes, playbackController reads the stored choice for later ad requests.
        consentHelper = new ConsentHelper(this, new ConsentCallback() {
            @Override
            public void onConsentResolved() {
                playbackController.refresh();
            }
        });

        // Both paths end in a consent request: the scan path asks only after ScanTask reports
        // success, while the other path asks at once and tells contentLoader that loading was
        // skipped.
        if (playbackController.canLoadData()) {
            scanLibrary();
        } else {
            consentHelper.requestConsent();
            contentLoader.onLoadSkipped();
        }

        // Runs on every creation, so the dashboard fragment is added under its title tag before
        // any other screen is layered over it in showFragment.
        showHomeFragment();
    }

    private void showExitDialog() {

        AlertDialog.Builder builder = null;
        // From Lollipop on, the dialog uses the ThemeDialog style; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and the activities below it in the same task.
                        finishAffinity();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        builder.setNeutralButton("Rate app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market: scheme first; if no installed app handles it,
                    // startActivity throws ActivityNotFoundException and the catch opens the same
                    // listing by its web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the code used by checkStoragePermission, so this answers its storage
            // request.
            case 1: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE; an empty
                // grantResults array, as when the request is interrupted, counts as denied and
                // leads to the toast.
                boolean status = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (status) {
                    // Completes a Downloads selection that checkStoragePermission could not finish
                    // because the permission was not yet granted.
                    showFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                }

                if (!status) {
                    Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private void showHomeFragment() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        // Marks Home in the drawer, since showFragment sets only the toolbar title and not the
        // checked item.
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every adInterval-th navigation shows an interstitial first, if one is loaded
        switch (item.getItemId()) {
            case R.id.nav_home:

                // clickCount starts at 1 and adInterval is 5, so selections one to four raise it
                // to 5 and the fifth reaches this check. When the else branch resets it, the
                // tenth, fifteenth and so on come here again. When isLoaded() is true, the screen
                // change happens only inside the listener callback, and clickCount stays at
                // adInterval until that callback runs, so any further selection before then also
                // lands here.
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The listener is set right after show() and replaces any earlier one, so
                        // only the most recent selection's destination opens when the ad closes.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                // A shown interstitial is not shown again, so a new one is
                                // requested for the next adInterval-th selection.
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);

                    }
                } else {
                    clickCount++;
                    showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                }

                break;

            // Each of the cases below repeats the Home pattern with its own destination: count the
            // tap, and on the adInterval-th tap either defer the switch to the ad's close callback
            // or switch at once.
            case R.id.nav_myplaylist:
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);

                    }
                } else {
                    clickCount++;
                    showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                }

                break;

            case R.id.nav_allsongs:
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                showFragment(new SongsByCategoryFragment(), getString(R.string.all_songs), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        showFragment(new SongsByCategoryFragment(), getString(R.string.all_songs), fragmentManager);

                    }
                } else {
                    clickCount++;
                    showFragment(new SongsByCategoryFragment(), getString(R.string.all_songs), fragmentManager);
                }
                break;

            case R.id.nav_albums:

                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);

                    }
                } else {
                    clickCount++;
                    showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                }
                break;

            case R.id.nav_favourite:
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                showFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        showFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);

                    }
                } else {
                    clickCount++;
                    showFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);
                }
                break;

            case R.id.nav_downloads: {
                // In all three branches the fragment opens only if checkStoragePermission returns
                // true; otherwise the permission dialog is shown and onRequestPermissionsResult
                // opens it after a grant.
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                if (checkStoragePermission()) {
                                    showFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                                }
                            }
                        });
                    } else {
                        clickCount = 1;
                        if (checkStoragePermission()) {
                            showFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                        }

                    }
                } else {
                    clickCount++;
                    if (checkStoragePermission()) {
                        showFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                    }
                }
                break;
            }


            case R.id.nav_settings:
                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                // Settings and the music library start separate activities rather
                                // than fragments, so showFragment's title and panel handling does
                                // not apply to them.
                                Intent settings = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(settings);
                            }
                        });
                    } else {
                        clickCount = 1;
                        Intent settings = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(settings);

                    }
                } else {
                    clickCount++;
                    Intent settings = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(settings);
                }

                break;

            case R.id.nav_music_library:

                if (clickCount == adInterval) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                clickCount = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        clickCount = 1;
                        Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                        startActivity(intent);

                    }
                } else {
                    clickCount++;
                    Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);
                }

                break;


        }

        // The drawer closes on every selection, even when an ad is shown and the screen change
        // waits for onAdClosed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true tells NavigationView the selection was handled, so the tapped item is
        // shown as selected.
        return true;
    }


    /**
     * The choice of path depends on the title text, not the fragment class. The dashboard title
     * goes through replace() with no addToBackStack(title) call, while every other title is added
     * through hide(...).add(...).addToBackStack(title) with the title as its tag.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {

        // popBackStack() only queues a pop, so getBackStackEntryCount() stays the same during the
        // loop and one pop is queued for each entry; those pops run before the commit below, which
        // leaves at most the new entry on the stack.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (title.equals(getString(R.string.dashboard))) {
            transaction.replace(R.id.fragment, fragment, title);
        } else {
            // Requires a fragment tagged with the dashboard title to be present, which
            // showHomeFragment in onCreate provides; hiding it keeps its state while the new
            // screen is on top, and the back stack name is later read as the title in
            // onBackPressed.
            transaction.hide(fragmentManager.findFragmentByTag(getString(R.string.dashboard))).add(R.id.fragment, fragment, title).addToBackStack(title);
        }


        transaction.commit();
        // The title is set right away even though commit() runs the transaction later.
        getSupportActionBar().setTitle(title);

        //check slider status
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back presses are consumed in a fixed order: open drawer, then the inherited dialog, then
        // an expanded player panel, then the fragment back stack, and only when all are idle the
        // exit dialog.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The screen returned to: the entry under the top one, or the dashboard's current tab.
            int entries = fragmentManager.getBackStackEntryCount();
            // Back stack names are titles from showFragment; for example, with 3 entries the name
            // at index 1 becomes the title, while with 1 entry the title is the tag of the
            // fragment in fragment_dash.
            String title = entries > 1 ? fragmentManager.getBackStackEntryAt(entries - 2).getName()
                    : fragmentManager.findFragmentById(R.id.fragment_dash).getTag();
            // Both the dashboard and home titles show as the home title, and the drawer's Home
            // item is checked again to match.
            if (title.equals(getString(R.string.dashboard)) || title.equals(getString(R.string.home))) {
                title = getString(R.string.home);
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(title);
            // The default handling then pops the top back stack entry, which removes the layered
            // fragment and reveals the hidden one.
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }


    @Override
    protected void onDestroy() {
        AppState.mainActivityOpen = Boolean.FALSE;

        // The service is told to stop only when a player exists and is not playing, so playback
        // that is under way carries on after this activity closes.
        if (PlayerService.mediaPlayer != null && !PlayerService.mediaPlayer.isPlaying()) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public Boolean checkStoragePermission() {
        boolean status = false;
        // Returns true only when the permission is already granted; while a request is pending it
        // returns false, so callers open nothing and wait for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            status = true;
        } else {
            // Below Marshmallow no request is made at runtime, so a missing grant just returns
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 ties this request to the case in onRequestPermissionsResult; that
                // method checks only the first entry, the storage permission.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
        return status;
    }

    public void scanLibrary() {
        // ScanTask scans the location in AppState.scanSource and reports to this listener.
        new ScanTask(new ScanListener() {
            @Override
            public void onSuccess(String path) {
                // Consent is requested only after a successful scan, and contentLoader is then
                // told that loading finished; onFailure leaves both untouched.
                consentHelper.requestConsent();
                contentLoader.onLoaded();

            }

            @Override
            public void onFailure() {

            }
        }).execute(AppState.scanSource);
    }

}
