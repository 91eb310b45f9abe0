/*
 * Library screen built on BaseActivity: it inflates its tab layout into the base content_frame and
 * pages four fragments, for device songs, albums, artists and offline playlists, through a
 * ViewPager tied to a TabLayout. The drawer is locked closed and the toolbar shows an up arrow
 * instead. Back first collapses an expanded player panel, then dismisses an open dialog, and only
 * then leaves the screen.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.AlbumsFragment2;
import app.fragment.ArtistListFragment;
import app.fragment.CategorySongsFragment;
import app.fragment.PlaylistFragment;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The music library: the device's songs, albums and artists, and the offline playlists, one tab
 * each.
 */
public class OfflineMusicActivity extends BaseActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // Must follow super.onCreate, which sets activity_base so that content_frame exists.
        getLayoutInflater().inflate(R.layout.activity_offline_music, contentFrameLayout);
        // Keeps the drawer shut even though BaseActivity set up its toggle, since this screen uses
        // the up arrow instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mainToolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(mainToolbar);
        // Set after the title change; the up arrow set next replaces the drawer icon the toggle
        // put there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // The order must match the positions in getItem, and the length sets the page count.
        final String[] titles = {getString(R.string.songs), getString(R.string.albums),
                getString(R.string.tab_artists), getString(R.string.tab_playlists)};
        viewPager = findViewById(R.id.vp_offline);
        tabLayout = findViewById(R.id.tabs_offline);
        // The default behaviour calls setUserVisibleHint on the pages, which starts their loading.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return AlbumsFragment2.newInstance(1);
                    case 2:
                        return ArtistListFragment.newInstance(2);
                    case 3:
                        return PlaylistFragment.newInstance(3);
                    default:
                        // Position 0, and any position not listed, gives the songs page.
                        return CategorySongsFragment.newInstance(0);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Every page is kept created, so a tab reached from two or more tabs away gets its
        // visible hint after its view exists and loads.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The panel is checked first, so one Back never both collapses the player and closes a
        // dialog.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
