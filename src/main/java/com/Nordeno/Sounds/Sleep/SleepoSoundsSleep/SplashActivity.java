/*
 * Shows a looping loading animation in full screen while the Mobile Ads SDK starts and an
 * interstitial loads, then after a fixed delay opens the next screen. Launch extras set two
 * notification flags in the shared AppState. Push ids held in AppState decide whether the delay
 * ends in SongByCatActivity for a category, artist or album, or in MainActivity. On the
 * MainActivity path a loaded interstitial is shown first, and its listener then opens
 * MainActivity. Each branch calls finish once it starts its next activity.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.Nordeno.allsetting.utils.AppState;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created and loaded in onCreate and checked by the delayed runnable; the same object receives
     * the listener and the later reload requests.
     */
    private InterstitialAd interstitialAd;


    /**
     * Below Jelly Bean the window flag hides the status bar; from Jelly Bean on, the decor view's
     * system UI flag does it. onCreate calls this after setContentView and the animation setup.
     */
    void setFullScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The ads SDK is initialised with the app id from resources before the interstitial is
        // built and its first request is sent.
        MobileAds.initialize(this,getResources().getString(R.string.ADMOB_APP_ID));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        // The load runs while the splash waits, so it has the four-second delay to finish; if
        // isLoaded() is still false when the runnable fires, MainActivity opens without an ad.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        LottieAnimationView animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("loading.json");
        animationView.loop(true);
        animationView.playAnimation();
        setFullScreen();

        try {
            // getExtras() returns null when the launch intent carries no extras, which throws
            // here; the catch turns that, like any other failure, into false.
            AppState.isPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
        }catch (Exception ex){
            AppState.isPushNotification = false;
        }


        try {
            // Guarded on its own, so a missing extras bundle or key leaves each flag false
            // independently of the other.
            AppState.isNotification = getIntent().getExtras().getBoolean("isnoti", false);
        }catch (Exception ex){
            AppState.isNotification = false;
        }


        // The Handler binds to the looper of the thread running onCreate, the main thread, so the
        // routing below runs on the UI thread after 4000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A push id of "0" means no target of that kind. Ids are checked in order:
                // category, then artist, then album. With pushCategoryId "12" and pushArtistId
                // "7", only the category screen opens.
                if (!AppState.pushCategoryId.equals("0")) {
                    // All three push targets open SongByCatActivity and differ only in the type
                    // string resource, id and name passed as extras; isPush is true on each.
                    Intent int_cat = new Intent(SplashActivity.this, SongByCatActivity.class);
                    int_cat.putExtra("isPush", true);
                    int_cat.putExtra("type", getString(R.string.categories));
                    int_cat.putExtra("id", AppState.pushCategoryId);
                    int_cat.putExtra("name", AppState.pushCategoryName);
                    startActivity(int_cat);
                    SplashActivity.this.finish();
                }else if (!AppState.pushArtistId.equals("0")) {
                    Intent int_artist = new Intent(SplashActivity.this, SongByCatActivity.class);
                    int_artist.putExtra("isPush", true);
                    int_artist.putExtra("type", getString(R.string.artist));
                    int_artist.putExtra("id", AppState.pushArtistId);
                    int_artist.putExtra("name", AppState.pushArtistName);
                    startActivity(int_artist);
                    SplashActivity.this.finish();
                }else if (!AppState.pushAlbumId.equals("0")) {
                    Intent int_album = new Intent(SplashActivity.this, SongByCatActivity.class);
                    int_album.putExtra("isPush", true);
                    int_album.putExtra("type", getString(R.string.albums));
                    int_album.putExtra("id", AppState.pushAlbumId);
                    int_album.putExtra("name", AppState.pushAlbumName);
                    startActivity(int_album);
                    SplashActivity.this.finish();
                }else{

                        // The splash waits on the ad listener only when isLoaded() returns true.
                        // Both callbacks request a new interstitial before opening MainActivity and
                        // finishing.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                                // The listener is attached only in this branch, so its callbacks
                                // are the only way this path moves on to MainActivity after the ad
                                // is shown.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        // Load the next interstitial.
                                        interstitialAd.loadAd(new AdRequest.Builder().build());
                                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                        startActivity(mainIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // The reload after the ad closed failed: the splash has
                                        // already opened MainActivity.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        interstitialAd.loadAd(new AdRequest.Builder().build());
                                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                        startActivity(mainIntent);
                                        finish();
                                    }
                                });


                        }
                        else {
                            // No ad is ready, so MainActivity opens at once and no listener is
                            // ever set.
                            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();

                        }

                }
            }
        }, 4000L);
    }

}
