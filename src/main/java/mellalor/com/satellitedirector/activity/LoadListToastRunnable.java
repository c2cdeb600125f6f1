/*
 * Shows a short toast with the load-list text and the satellite count in brackets, for example the
 * text then " [25]" for 25 names, and puts the app's fileName on a second line whenever
 * checkSatelliteFile returns true for it.
 */
package mellalor.com.satellitedirector.activity;

import android.widget.Toast;

import util.ErrorLogger;

import mellalor.com.satellitedirector.R;

public final class LoadListToastRunnable implements Runnable {
        public final StartupThread startup;

        public LoadListToastRunnable(StartupThread startup) {
            this.startup = startup;
        }

        @Override
        public void run() {
            final String msg = startup.owner.appContext.getString(R.string.txt_load_list);
            String hint = msg + " [" + startup.owner.app.satelliteNames.size() + "]";
            if (startup.owner.app.checkSatelliteFile(startup.owner.app.fileName)) {
                hint = hint + "\n" + startup.owner.app.fileName;
            }
            Toast.makeText(startup.owner.getApplicationContext(),
                    hint, Toast.LENGTH_SHORT).show();
        }
}
