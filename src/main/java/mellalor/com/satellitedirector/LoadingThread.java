/*
 * Does the load away from the UI thread. It waits for the agreement, and on a first load asks for
 * missing permissions one at a time until all are held. It then posts SetupTabsTask and waits at
 * least 2 s, then polls the loader's flag every 100 ms up to 180 s in all. It reports the
 * satellite count or a failure, releases the loader, and on a reload broadcasts a tab refresh. At
 * the end it cancels the owner's splash dialog and runs a Looper.
 */
package mellalor.com.satellitedirector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Thread that waits for the agreement and permissions and then loads the satellite data.
 */
public class LoadingThread extends Thread {

    public final FullscreenActivity owner;
    public final boolean checkPermissions;
    /**
     * Milliseconds spent sleeping, added 100 at a time; one counter covers both the minimum wait
     * and the overall limit.
     */
    public int elapsed = 0;

    LoadingThread(FullscreenActivity owner, boolean asTransformComplete) {
        this.owner = owner;
        this.checkPermissions = asTransformComplete;
    }

    public void run() {
        // A Looper on this thread lets Toast.makeText run here.
        Looper.prepare(); //For Preparing Message Pool for the child Thread

        try {
            // Wait agreement to be done if needed
            while (!owner.app.agreementAccepted) Thread.sleep(200);

            if ((!checkPermissions) || (Build.VERSION.SDK_INT < 23)) {
                owner.permissionState = PackageManager.PERMISSION_GRANTED;
            } else {

                Context context = owner.getApplicationContext();

                // Request permissions one by one until all are granted
                do {
                    owner.permissionState = owner.checkPermissionState(context);
                    if (owner.permissionState == -1) {
                        FullscreenActivity.requestNextPermission(owner, owner);
                        context = owner.getApplicationContext();
                    }
                } while (owner.permissionState == -1);

                if (owner.permissionState == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(owner.getApplicationContext(),
                            owner.getResources().getString(R.string.txt_granted),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(owner.getApplicationContext(),
                            owner.getResources().getString(R.string.txt_denied),
                            Toast.LENGTH_LONG).show();

                }
            }

            // Continue with loading only when permissions are granted
            if (owner.permissionState == PackageManager.PERMISSION_GRANTED) {

                owner.activity.runOnUiThread(new SetupTabsTask(this));
                // Twenty sleeps of 100 ms give the tabs time to be set up before polling starts;
                // these 2000 ms count toward the limit.
                while (elapsed < 2000) {

                    Thread.sleep(100);
                    elapsed += 100;

                }

                // Wait until loaded, up to 3 minutes in total
                boolean state = false;
                // 180000 ms is three minutes, counted from the end of the agreement and permission
                // steps.
                while ((elapsed < 180000) && (!state)) {

                    Thread.sleep(100);
                    elapsed += 100;

                    state = owner.loader.loaded.get();

                }
                Thread.sleep(100);
                if (state) {
                    String txt = owner.app.satellites.size() + " " + owner.getResources().getString(R.string.txt_sats);
                    Toast.makeText(owner.getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(owner.getApplicationContext(), owner.getResources().getString(R.string.txt_loading_failed), Toast.LENGTH_LONG).show();
                }
                // Housecleaning
                if (owner.loader.thread.isAlive()) owner.loader.thread.interrupt();
                if (owner.loader.reader != null) try {
                    owner.loader.reader.close();
                    owner.loader.input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                owner.loader = null;
                System.gc();
            } else {
                Toast.makeText(owner.getApplicationContext(), owner.getResources().getText(R.string.txt_denied), Toast.LENGTH_LONG).show();
                Thread.sleep(8000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a reload, fragment value 2 makes the activity's receiver call refreshTab(1), and the
        // thread then waits 2 s before the dialog closes.
        if (!checkPermissions) {
            // Ask the director tab to refresh
            Intent intent = new Intent("mellalor.com.satellitedirector");
            intent.putExtra("fragment", 2);
            LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
            elapsed = 0;
            try {
                while (elapsed < 2000) {

                    Thread.sleep(100);

                    elapsed += 100;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        owner.splashDialog.cancel();
        owner.splashDialog = null;
        Looper.loop();

    }
}
