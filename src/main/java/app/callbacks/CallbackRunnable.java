/*
 * Refreshes one pager page from the event queue. It looks up the fragment at index in the
 * activity's pager adapter, calls its update hook, then matches the extra menu group to
 * multi-satellite mode. A bad index or a fragment that is not a FragmentCallbacks is caught and
 * logged.
 */
package app.callbacks;

import mellalor.com.satellitedirector.R;
import mellalor.com.satellitedirector.activity.FullscreenActivity;

import app.gps.FragmentCallbacks;
import app.satellite.AppLog;

/** An updating CallbackRunnable sent to the event queue. */
public final class CallbackRunnable implements Runnable {
	public final FullscreenActivity activity;
	public final int index;

	public  CallbackRunnable(FullscreenActivity a, int index) {
		this.activity = a;
		this.index    = index;
	}

	@Override
	public final void run() {
		FullscreenActivity a = activity;
		try {
			FragmentCallbacks f = (FragmentCallbacks) a.pagerAdapter.fragments.get(index);
			AppLog.info("FullScreenActivity", "callback "+index);

			f.onUpdateFragment();
			// The menu sync is skipped while optionsMenu is null.
			if (a.optionsMenu != null) {
				a.optionsMenu.setGroupVisible(R.id.group_extra, a.app.multiSatMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("FullScreenActivity", "callback_"+index+" "+e);
		}
	}

}
