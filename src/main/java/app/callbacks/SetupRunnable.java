package app.callbacks;

import android.graphics.Color;

import androidx.fragment.app.FragmentManager;

import app.gps.FragmentAdapter;
import app.gps.GpsFragment;
import app.gps.PreviewFragment;
import app.gps.SatelliteTabFragment;
import app.gps.WebIfFragment;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;
import mellalor.com.satellitedirector.activity.CacheInitThread;
import mellalor.com.satellitedirector.activity.StartupThread;
import mellalor.com.satellitedirector.data.MyApplication;

import util.ErrorLogger;

/** A task sent to the event queue of the activity. */
public final class SetupRunnable implements Runnable {
	public final StartupThread owner;
	public final boolean visible;

	public  SetupRunnable(StartupThread owner, boolean v) {
		this.owner   = owner;
		this.visible = v;
	}

	@Override
	public final void run() {
		StartupThread thr  = owner;
		FullscreenActivity  a    = thr.owner;

		try {
			// The fragment order set here gives the pager indexes used by CallbackRunnable: GPS 0,
			// satellites 1, preview 2, and OpenWebif 3 only when the receiver page is enabled and Wi-Fi
			// and a network connection are there.
			if (visible) {
				FragmentManager fm = a.getSupportFragmentManager();
				a.rootView.setBackgroundColor(Color.BLACK);

				a.pagerAdapter = new FragmentAdapter(fm, a.getLifecycle());

				a.pagerAdapter.fragments.add(new GpsFragment());

				a.pagerAdapter.fragments.add(new SatelliteTabFragment());

				a.pagerAdapter.fragments.add(new PreviewFragment());

				if (a.app.linuxReceiver) {
					if (a.onWifi && a.networkConnected) {
						(new CacheInitThread(thr)).start();
						a.pagerAdapter.fragments.add(new WebIfFragment());
					} else {
						// With the receiver page on but no usable receiver, the OpenWebif tab is left out
						// and a no-internet toast is shown.
						a.runOnUiThread(new ToastMessageRunnable(thr,2));
					}
				}
				fm.executePendingTransactions();
				a.viewPager.setAdapter(a.pagerAdapter);
				a.viewPager.registerOnPageChangeCallback(a.pageChangeCallback);

				final String  test = a.app.testMode ? " "+a.getString(R.string.txt_test_mode): "";
				String title       = a.getString(R.string.txt_location) + test;
				a.setTitle(title);
			}
			// update splash-message
			String msg = a.getString(R.string.txt_loading);
			MyApplication app = a.app;
			// The file name is added to the splash text only when checkSatelliteFile accepts it.
			if (app.checkSatelliteFile(app.fileName)) {
				msg += "\n"+ a.app.fileName;
			}
			if (a.splashMessage != null) {
				a.splashMessage.setText(msg);
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "permissionsAndSatellites ", e, "FullScreenActivity");
		}
		// Set after the try block, so it becomes true even when setup threw.
		a.setupDone = true;
	}
}
