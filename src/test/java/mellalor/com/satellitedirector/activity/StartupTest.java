/*
 * Checks the first start of the app: the location consent dialog, the order of permission
 * requests, declining, and a second start with consent already given. Tests launch the activity
 * through the driver, answer the consent dialog with its buttons and wait until the pager adapter
 * exists and the splash dialog is gone, which marks the end of start-up. Acceptance is kept on the
 * application object and stored in the SatDirPrefsFile preferences under PriPol.
 */
package mellalor.com.satellitedirector.activity;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.gps.GpsFragment;
import app.gps.PreviewFragment;
import app.gps.SatelliteTabFragment;
import mellalor.com.satellitedirector.R;

/** J1: first start, consent, splash, pages and the built-in list. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void agreeingBuildsThePagesAndLoadsTheBuiltInList() {
        // preparePhone comes before launch in tests that do not answer permission requests; the
        // permission test leaves it out and grants each request by hand.
        preparePhone();
        FullscreenActivity activity = launch().get();
        Dialog consent = activity.locationDialog;
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.buttonAgreePp).performClick();
        assertTrue(app().privacyPolicyAccepted);
        // PriPol is read with a default of false, so only a stored true passes.
        assertTrue(app().getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE).getBoolean("PriPol", false));
        // The splash dialog is up by now; its first text view ends with the version, 1.0.
        TextView version = activity.splashDialog.findViewById(R.id.textView1);
        assertTrue(version.getText().toString().endsWith(" 1.0"));

        // Start-up has ended when the adapter is set and splashDialog is cleared; up to 20 s is
        // allowed.
        waitFor(() -> activity.pagerAdapter != null && activity.splashDialog == null, 20000);
        assertEquals(3, activity.pagerAdapter.getItemCount());
        assertTrue(activity.pagerAdapter.fragments.get(0) instanceof GpsFragment);
        assertTrue(activity.pagerAdapter.fragments.get(1) instanceof SatelliteTabFragment);
        assertTrue(activity.pagerAdapter.fragments.get(2) instanceof PreviewFragment);
        assertEquals("Location", activity.getTitle().toString());
        // The built-in list holds 12 names and the toast shows the same count.
        assertEquals(12, app().satelliteNames.size());
        assertEquals("Satellite list loaded [12]", ShadowToast.getTextOfLatestToast());
        // Ends only once no StartupThread owned by this activity is alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof StartupThread && ((StartupThread) t).owner == activity), 5000);
    }

    @Test
    public void permissionsAreAskedOneAtATimeUntilAllAreGranted() {
        FullscreenActivity activity = launch().get();
        activity.locationDialog.findViewById(R.id.buttonAgreePp).performClick();
        // Request code n belongs to order[n-1], e.g. code 4 to ACCESS_FINE_LOCATION.
        String[] order = {Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        for (int code = 1; code <= order.length; code++) {
            String permission = order[code - 1];
            // Each step waits until the last request names this permission and permissionPending
            // is set, then checks the code and that no pages exist yet.
            waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                    && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(permission)
                    && activity.permissionPending.get(), 10000);
            assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertNull("no pages before the permissions", activity.pagerAdapter);
            // The user allows it.
            shadowOf(app()).grantPermissions(permission);
            // The result is delivered by hand with 0, PERMISSION_GRANTED, after the shadow records
            // the grant, so the activity moves on to the next permission.
            activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{0});
        }
        waitFor(() -> activity.pagerAdapter != null && activity.splashDialog == null, 20000);
        assertTrue(ShadowToast.showedToast("Permissions granted"));
    }

    @Test
    public void decliningEndsTheApp() {
        preparePhone();
        FullscreenActivity activity = launch().get();
        activity.locationDialog.findViewById(R.id.buttonNotAgreedPp).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app().privacyPolicyAccepted);
    }

    @Test
    public void aSecondStartSkipsTheConsent() {
        // Set before launch as if an earlier start had agreed.
        app().privacyPolicyAccepted = true;
        preparePhone();
        FullscreenActivity activity = launch().get();
        // The consent dialog exists but was never shown, so its decor view has no parent and the
        // latest dialog is the splash.
        assertNull(activity.locationDialog.getWindow().getDecorView().getParent());
        assertSame(activity.splashDialog, ShadowDialog.getLatestDialog());
        waitFor(() -> activity.pagerAdapter != null && activity.splashDialog == null, 20000);
    }
}
