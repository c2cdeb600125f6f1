package app.satellite;

import mellalor.com.satellitedirector.R;

//Connection settings with their defaults
public final class SatelliteSettings {

    /**
     * Zero values here are starting values that later settings are expected to overwrite.
     */
    public float sensitivity = 0.0f;
    public int refreshInterval = 0;
    public int updateCount = 0;
    public int selectedIndex = 0;
    public String host = "192.168.0.100";
    public String httpPort = "80";
    public String httpsPort = "443";
    public String username = "root";
    public String password = "";
    public String note = "";
    /**
     * The selected radio button and useHttps start out independent: the radio id says HTTPS while
     * the flag is false.
     */
    public int protocolRadioId = R.id.radioHttps;
    public boolean useHttps = false;
    public boolean allowCache = true;
    public boolean debugMode = false;
    public int sortMode = 0;
}
