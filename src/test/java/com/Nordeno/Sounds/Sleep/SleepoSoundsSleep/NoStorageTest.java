/*
 * Runs MainActivity with the storage permission denied, by answering false from grantStorage. The
 * Downloads item must ask for WRITE_EXTERNAL_STORAGE, and the permission result is then fed to
 * onRequestPermissionsResult by hand: a denial gives a toast and no fragment, and a later grant
 * opens Downloads. The second test reuses StartupScanTest.startAsked.
 */
package com.Nordeno.Sounds.Sleep.SleepoSoundsSleep;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.Nordeno.allsetting.utils.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Downloads and the start-up scan while the storage permission is not granted. */
public class NoStorageTest extends AppTestBase {

    /**
     * This overrides the base class's hook, so every test in this class starts without the storage
     * permission.
     */
    @Override
    protected boolean grantStorage() {
        return false;
    }

    @Test
    public void downloadsAsksForStorageRefusedToastsGrantedOpens() {
        MainActivity main = start(MainActivity.class, null);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        run(100);
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Only the first result decides the outcome: [DENIED, GRANTED] is refused here, and
        // [GRANTED, DENIED] below opens Downloads.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        run(100);
        assertEquals(main.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Downloads"));
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        run(100);
        assertEquals("Downloads", main.getSupportActionBar().getTitle());
    }

    @Test
    public void consentIsAskedAtOnceAndNothingReloads() {
        assertTrue(StartupScanTest.startAsked(this).isShowing());
        // The consent dialog is already showing and AppState.songs keeps its size of 1, so nothing
        // was reloaded.
        assertEquals(1, AppState.songs.size());
    }
}
