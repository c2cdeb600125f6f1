package mellalor.com.satellitedirector.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks.PermissionToastRunnable;
import app.callbacks.SetupRunnable;
import app.callbacks.ToastMessageRunnable;
import app.callbacks.UiTaskRunnable;

import util.ErrorLogger;

import mellalor.com.satellitedirector.R;

/**
 * Runs startup away from the UI thread: waits for privacy consent, gathers permissions, then waits
 * for the satellite list and the page setup.
 */
public final class StartupThread extends Thread {
        private static final String C_TAG = "FullScreenActivity";
        private static final int C_SATS = 1;
        private static final int C_SATS_PAGE = 2;

        public final FullscreenActivity owner;
        public final boolean initial;
        public int elapsedMs = 0;

        public StartupThread(final FullscreenActivity target, final boolean initial) {
            owner = target;
            this.initial = initial;
        }

        @Override
        public void run() {
            Looper.prepare();
            final FullscreenActivity activity = owner;
            try {

                // Polls every 200 ms with no time limit.
                while (!activity.app.privacyPolicyAccepted) {
                    Thread.sleep(200);
                }

                if (initial && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Loops until getPermissionState returns other than PERMISSION_DENIED; each pass asks
                    // for at most one missing permission and sleeps one second while a request is
                    // pending.
                    while (true) {
                        activity.permissionState = FullscreenActivity.getPermissionState(activity.getApplicationContext());
                        if (activity.permissionState != PackageManager.PERMISSION_DENIED) {
                            break;
                        }
                        FullscreenActivity.checkPermissions(activity, activity);
                    }
                    activity.runOnUiThread(activity.permissionState == PackageManager.PERMISSION_GRANTED ? new ToastMessageRunnable(this,0) : new PermissionToastRunnable(this,0));
                } else {
                    activity.permissionState = PackageManager.PERMISSION_GRANTED;
                }
                if (activity.permissionState == PackageManager.PERMISSION_GRANTED) {
                    activity.self.runOnUiThread(new SetupRunnable(this,initial));
                    // At least 3 seconds pass before load results are checked, giving the splash
                    // time to show.
                    while (elapsedMs < 3000) {
                        Thread.sleep(100);
                        elapsedMs += 100;
                    }
                    boolean success = false;
                    // Gives up after 180000 ms in total (3 minutes), counting the first 3 s; it
                    // stops early only when the list is loaded and the pages are set up.
                    while (elapsedMs < 180000) {
                        Thread.sleep(100);
                        elapsedMs += 100;
                        success = activity.satelliteLoader.loaded.get();
                       if (success && activity.setupDone) {
                            break;
                        }
                    }
                    Thread.sleep(100);
                    if (success) {
                        activity.runOnUiThread(new LoadListToastRunnable(this));
                        if (activity.currentPage == C_SATS) {
                            final String title = activity.getString(R.string.txt_sats) +
                                    " [" + activity.app.satelliteNames.size() + "]";
                            activity.self.runOnUiThread(new UiTaskRunnable(1, this, title));
                        }
                    } else {
                        activity.runOnUiThread(new ToastMessageRunnable(this,1));

                    }
                    // The loader is released whether or not loading succeeded; a later reload
                    // builds a new one in startLoading.
                    activity.satelliteLoader.killLoader();
                    activity.satelliteLoader = null;

                    System.gc();

                } else {
                    activity.runOnUiThread(new PermissionToastRunnable(this,1));

                    Thread.sleep(8000);
                }
            } catch (final Exception e) {
                ErrorLogger.log(e, "permissionsAndSatellites ", e, C_TAG);
            }
            // After a reload the satellites page is selected (value 2, page index 1 in the receiver)
            // and the splash stays up 2 more seconds.
            if (!initial) {
                Intent msg = new Intent("mellalor.com.satellitedirector");
                msg.putExtra("fragment", C_SATS_PAGE);
                LocalBroadcastManager.getInstance(activity.self).sendBroadcast(msg);
                elapsedMs = 0;
                try {
                    while (elapsedMs < 2000) {
                        Thread.sleep(100);
                        elapsedMs += 100;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, "permissionsAndSatellites ", e, C_TAG);
                }
            }
            if (null != activity.splashDialog) {
                activity.splashDialog.dismiss();
                activity.splashMessage = null;
                activity.splashDialog = null;
            }
            // Quit first, so loop() only runs what is queued and the thread ends.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
}
