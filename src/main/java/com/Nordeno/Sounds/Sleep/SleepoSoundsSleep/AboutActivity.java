/*
 * Screen showing the app name and the installed version name under a toolbar whose up arrow acts
 * as Back.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's name, its version and what it does.
 */
public class AboutActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // Starts empty and stays empty if the package lookup throws.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName itself can be null, so this check ensures the format call always receives
        // text.
        if (version == null) {
            version = "";
        }

        TextView nameText = findViewById(R.id.tv_about_name);
        TextView versionText = findViewById(R.id.tv_about_version);
        nameText.setText(getString(R.string.app_name));
        // The version is formatted into the about_version string as its argument.
        versionText.setText(getString(R.string.about_version, version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as the system Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
