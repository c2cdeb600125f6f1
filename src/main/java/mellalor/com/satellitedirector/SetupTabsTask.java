/*
 * Runs on the UI thread after LoadingThread posts it. On a first load it builds the three-tab
 * adapter, attaches it to the pager with the page listener and turns the red background black; in
 * both modes it shows the loading text in the splash dialog.
 */
package mellalor.com.satellitedirector;

import android.graphics.Color;

import satellite.director.core.DirectorFragment;
import satellite.director.core.LocationFragment;
import satellite.director.core.SatellitesFragment;
import satellite.director.core.TabPagerAdapter;

/**
 * Sets up the tabs on the UI thread once loading may start.
 */
public class SetupTabsTask implements Runnable {

    public final LoadingThread thread;

    SetupTabsTask(LoadingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            // On a reload the existing pager and fragments are kept.
            if (thread.checkPermissions) {
                thread.owner.rootView.setBackgroundColor(Color.BLACK);
                // Tabs are added in the order location, satellites, director, which the menu
                // indices and the page-title switch rely on.
                thread.owner.pagerAdapter = new TabPagerAdapter(thread.owner.getSupportFragmentManager());
                thread.owner.pagerAdapter.fragments.add(new LocationFragment());
                thread.owner.pagerAdapter.titles.add("Tab 1");
                thread.owner.pagerAdapter.fragments.add(new SatellitesFragment());
                thread.owner.pagerAdapter.titles.add("Tab 2");
                thread.owner.pagerAdapter.fragments.add(new DirectorFragment());
                thread.owner.pagerAdapter.titles.add("Tab 3");
                // Setup pages
                thread.owner.pager.setAdapter(thread.owner.pagerAdapter);
                thread.owner.pager.addOnPageChangeListener(thread.owner.pageChangeListener);
                thread.owner.setTitle(R.string.txt_location);
            }
            // messageView comes from showSplashDialog; any exception here is printed, and loading
            // goes on.
            thread.owner.messageView.setText(R.string.txt_loading);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
