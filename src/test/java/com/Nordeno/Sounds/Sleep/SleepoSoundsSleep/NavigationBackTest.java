/*
 * Checks MainActivity's drawer items and the order in which Back undoes things. nav fires a menu
 * item as a tap in the drawer would and then waits 300 ms; frames steps the drawer's and the
 * panel's computeScroll, because nothing draws during the test; title reads the action bar. Back
 * must close the drawer, then a shown dialog, then the expanded panel, then pop to Home, and only
 * then show the exit dialog.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's items and Back in MainActivity. */
public class NavigationBackTest extends AppTestBase {

    private void nav(MainActivity m, int id) {
        // performIdentifierAction runs the item's action with flags 0, the same path a tap on the
        // item takes.
        m.navigationView.getMenu().performIdentifierAction(id, 0);
        run(300);
    }

    /** Frames: the drawer and the panel slide in computeScroll, which drawing calls. */
    private void frames(MainActivity m) {
        // Each pass steps both scrollers and then advances 16 ms, giving 640 ms of frames for the
        // slides to finish.
        for (int i = 0; i < 40; i++) {
            m.drawerLayout.computeScroll();
            m.slidingPanel.computeScroll();
            run(16);
        }
    }

    private String title(MainActivity m) {
        return m.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheFifthPassesTheAdCheck() {
        MainActivity m = start(MainActivity.class, new Intent());
        int[] ids = {R.id.nav_myplaylist, R.id.nav_allsongs, R.id.nav_albums, R.id.nav_favourite};
        // Each fragment is tagged with its menu title, so the lookup uses the same string the
        // action bar shows, and the dashboard must be hidden and not shown alongside it.
        for (int id : ids) {
            nav(m, id);
            String t = m.navigationView.getMenu().findItem(id).getTitle().toString();
            assertEquals(t, title(m));
            FragmentManager fm = m.getSupportFragmentManager();
            assertTrue(t, fm.findFragmentByTag(t).isVisible());
            assertFalse(t, fm.findFragmentByTag("Dashboard").isVisible());
        }
        // Settings and the music library start their own activities instead of swapping fragments.
        nav(m, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        nav(m, R.id.nav_music_library);
        assertEquals(OfflineMusicActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        nav(m, R.id.nav_downloads);
        assertEquals("Downloads", title(m));
        nav(m, R.id.nav_home);
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("Dashboard").isVisible());
        // Returning to Home removes the Downloads fragment instead of only hiding it.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("Downloads"));
    }

    @Test
    public void backClosesDrawerDialogPanelThenPopsThenAsksToExit() {
        MainActivity m = start(MainActivity.class, new Intent());
        nav(m, R.id.nav_albums);
        m.drawerLayout.openDrawer(GravityCompat.START);
        // Drawer, dialog and expanded panel are all open at once, so each Back below can be
        // checked closing exactly one of them.
        m.dialog = new Dialog(m);
        m.dialog.show();
        m.slidingPanel.setPanelState(PanelState.EXPANDED);
        frames(m);
        m.onBackPressed();
        frames(m);
        assertFalse(m.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first Back closes only the drawer; the dialog is still showing.
        assertTrue(m.dialog.isShowing());
        m.onBackPressed();
        assertFalse(m.dialog.isShowing());
        // The second Back closes the dialog, and the panel stays expanded.
        assertEquals(PanelState.EXPANDED, m.slidingPanel.getPanelState());
        m.onBackPressed();
        frames(m);
        assertEquals(PanelState.COLLAPSED, m.slidingPanel.getPanelState());
        // The third Back collapses the panel, and Albums is still the current screen.
        assertEquals("Albums", title(m));
        m.onBackPressed();
        run(300);
        assertEquals("Home", title(m));
        // The fourth Back pops to Home and leaves the back stack empty; only the fifth asks to
        // exit.
        assertEquals(0, m.getSupportFragmentManager().getBackStackEntryCount());
        m.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Cancel", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Rate app", exit.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Exit", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(m.isFinishing());
    }

    @Test
    public void backFromASearchLeftForAnotherTabShowsThatTabsTitle() {
        MainActivity m = start(MainActivity.class, new Intent());
        ((SearchView) m.mainToolbar.getMenu().findItem(R.id.menu_search)
                .getActionView()).setQuery("zzz", true);
        run(300);
        // Nothing matched, so the bottom bar under the message takes a finger's tap.
        View tab = ((ViewGroup) m.findViewById(R.id.space)).getChildAt(3);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // The touch is aimed at the tab's centre in window coordinates and sent through the decor
        // view, so it takes the real hit-test path instead of a direct performClick.
        float x = at[0] + tab.getWidth() / 2f, y = at[1] + tab.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = m.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, which reads as a short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(300);
        assertEquals("Categories", title(m));
        m.onBackPressed();
        run(300);
        // Back after leaving the search for another tab must keep that tab's title.
        assertEquals("Categories", title(m));
    }
}
