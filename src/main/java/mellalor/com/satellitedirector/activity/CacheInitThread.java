package mellalor.com.satellitedirector.activity;

import android.content.Context;

import app.satellite.TtsLocaleLoader;

import mellalor.com.satellitedirector.data.MyApplication;

/**
 * Sets up the shared TtsLocaleLoader only once per process and gives it to the app as its
 * speech loader.
 */
public class CacheInitThread extends Thread {
        private final StartupThread startup;

        public CacheInitThread(StartupThread startupThread) {
            startup = startupThread;
        }

        @Override
        public void run() {
            final FullscreenActivity context = startup.owner;
            final MyApplication app = context.app;
            final Context appContext = context.appContext;
            if (TtsLocaleLoader.instance == null) {
                // Speech is enabled from linuxReceiver when the instance is first made; later
                // changes do not affect an existing instance.
                TtsLocaleLoader.ttsEnabled = ((MyApplication)appContext.getApplicationContext()).linuxReceiver;
                TtsLocaleLoader.instance = new TtsLocaleLoader(appContext);
            }
            app.ttsLoader = TtsLocaleLoader.instance;
        }
}
