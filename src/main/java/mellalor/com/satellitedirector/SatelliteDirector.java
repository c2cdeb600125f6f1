/*
 * Shows the splash layout and appends the installed package's version name to its first text view.
 * It then starts an async task, handing it this activity and the app resources, and a separate
 * SplashLoaderThread that also gets this activity, so both run while the splash is on screen.
 */
package mellalor.com.satellitedirector;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

public class SatelliteDirector extends Activity
{

    // Splash screen shown while the data is loaded in the background

    MyApplication app;
    boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Looking up this app's own package info can throw; any exception is printed and the
        // splash still starts both loaders.
        try
        {
            app = (MyApplication)getApplicationContext();
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView VersionText = (TextView)findViewById(R.id.textView1);
            // The version is appended after a space, so a label "Version" with version name 1.2
            // reads "Version 1.2".
            VersionText.setText(VersionText.getText() + " " + version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        new LoadSplashTask(this).execute(new Resources[] {getResources()});
        SplashLoaderThread splashThread = new SplashLoaderThread(this);
        splashThread.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        finish();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
    
}
