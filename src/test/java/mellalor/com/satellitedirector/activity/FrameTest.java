/*
 * Drives the main activity under Robolectric through page switching by menu and by swipe, pages
 * rebuilt from saved state, the exit question and exit item, the privacy policy and disclosure
 * dialogs, and the problem-report and video links with and without a network. Each test starts the
 * app with the shared driver and acts through shadowed menu clicks, dialog buttons or fake drags.
 * It then polls with waitFor until the asynchronous change has happened before asserting. Dialogs
 * are read as the latest one shown, so each check reads the dialog opened by the step just before
 * it.
 */
package mellalor.com.satellitedirector.activity;

import static app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.gps.PreviewFragment;
import mellalor.com.satellitedirector.R;

/** J2-J5: page switching, exit, privacy dialogs, problem report and video links. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void menuAndSwipeSwitchPages() {
        // Set on the application before startApp, so the setting is already in place when the app
        // starts.
        app().continuousMode = true;
        FullscreenActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_satellites);
        // clickMenuItem only starts the switch, so waitFor polls for up to 5000 ms until
        // currentPage follows; only then are the pager position and the title, which carries the
        // list count of 12, checked.
        waitFor(() -> activity.currentPage == 1, 5000);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Satellites [12]", activity.getTitle().toString());

        activity.viewPager.beginFakeDrag();
        // Dragging left by 80 percent of the pager width, e.g. -800 px on a 1000 px pager, goes
        // past the halfway point, so the pager settles on the next page, 2.
        activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() * 0.8f);
        activity.viewPager.endFakeDrag();
        waitFor(() -> activity.currentPage == 2, 5000);
        assertEquals("Director", activity.getTitle().toString());
        assertFalse(activity.optionsMenu.findItem(R.id.action_satellite_list).isEnabled());
        PreviewFragment director = (PreviewFragment) activity.pagerAdapter.fragments.get(2);
        // A non-null scheduler marks the page on screen as running; after the page is left the
        // scheduler must be cleared and the wake lock released.
        assertNotNull("the page shown is resumed", director.scheduler);

        shadowOf(activity).clickMenuItem(R.id.action_location);
        waitFor(() -> activity.currentPage == 0, 5000);
        assertEquals("Location", activity.getTitle().toString());
        assertNull("the page left is paused", director.scheduler);
        assertFalse("the screen may go dark again", director.wakeLock.isHeld());
    }

    @Test
    public void pagesRecreatedFromASavedStateBuildTheirViews() throws Exception {
        app().linuxReceiver = true;
        FullscreenActivity activity = startApp();
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        // Each page is shown in turn, then a fresh instance of its class is made with the
        // no-argument constructor, given the page's saved state and added without a container; the
        // assertion, named after the page class, requires that instance to build a view.
        for (int i = 0; i < activity.pagerAdapter.getItemCount(); i++) {
            activity.viewPager.setCurrentItem(i, false);
            // Idling after the unsmoothed switch lets the page be created before its state is
            // saved.
            idle();
            androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) activity.pagerAdapter.fragments.get(i);
            androidx.fragment.app.Fragment restored = page.getClass().getDeclaredConstructor().newInstance();
            restored.setInitialSavedState(fm.saveFragmentInstanceState(page));
            fm.beginTransaction().add(restored, null).commitNow();
            assertNotNull(page.getClass().getSimpleName(), restored.getView());
        }
    }

    @Test
    public void backAsksAndOnlyYesLeaves() {
        FullscreenActivity activity = startApp();
        activity.onBackPressed();
        // The dialog just opened by onBackPressed is the latest one, and texts gathers its text so
        // the question can be matched.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Do you really want to exit?"));
        // The negative button must leave the activity running; only the positive button, pressed
        // after a second back, finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuExitEndsTheApp() {
        FullscreenActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_director);
        PreviewFragment director = (PreviewFragment) activity.pagerAdapter.fragments.get(2);
        // Exit is tried from the Director page once its scheduler runs, so the app is ended while
        // that page is active.
        waitFor(() -> activity.currentPage == 2 && director.scheduler != null, 5000);
        // Clears kills recorded earlier, so wasKilled below can only be true because of the exit
        // item.
        ShadowProcess.clearKilledProcesses();
        // Display updates are queued on the main looper while the user exits.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt fails the test with its cause kept instead of being dropped.
            throw new AssertionError(e);
        }
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        idle();
        assertTrue(activity.isFinishing());
        // Exit both finishes the activity and kills this process, found by its own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void privacyPolicyAndDisclosureDialogs() {
        FullscreenActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_pripol);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(texts(policy.getWindow().getDecorView()).startsWith("Privacy policy"));
        policy.findViewById(R.id.buttonAgreePp).performClick();
        assertFalse(policy.isShowing());
        assertTrue(app().privacyPolicyAccepted);

        shadowOf(activity).clickMenuItem(R.id.action_disclosure);
        Dialog disclosure = ShadowDialog.getLatestDialog();
        assertTrue(texts(disclosure.getWindow().getDecorView()).startsWith("Location disclosure"));
        // Declining undoes the earlier acceptance: the flag is cleared, PriPol is read with a
        // default of true so only a stored false passes, and the activity finishes.
        disclosure.findViewById(R.id.buttonNotAgreedPp).performClick();
        assertFalse(app().privacyPolicyAccepted);
        assertFalse(app().getSharedPreferences("SatDirPrefsFile", Context.MODE_PRIVATE).getBoolean("PriPol", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void problemReportOpensTheBrowserOrTheOfflineDialog() {
        FullscreenActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.action_reportproblem);
        // getNextStartedActivity takes the started intent off the queue, so each menu item's
        // intent is read once; only the path of the report page is checked.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertTrue(report.getDataString().endsWith("/satdir/problemReport.html"));

        shadowOf(activity).clickMenuItem(R.id.action_youtube);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", video.getPackage());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same item starts nothing and shows the offline dialog, whose
        // OK button closes it.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_reportproblem);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(texts(offline.getWindow().getDecorView()).startsWith("The problem report page cannot be opened now"));
        offline.findViewById(R.id.ButtonOk).performClick();
        assertFalse(offline.isShowing());
    }
}
