package app.satellite;

import mellalor.com.satellitedirector.R;

//Connection settings with their defaults
public final class ReceiverSettings {

    /**
     * Signal readings: zero until the first poll overwrites them.
     */
    public float snrDb = 0.0f;
    public int snrPercent = 0;
    public int agc = 0;
    public int ber = 0;
    /**
     * The host and both ports are kept as text, as typed; nothing here parses or checks them.
     */
    public String host = "192.168.0.100";
    public String httpPort = "80";
    public String httpsPort = "443";
    public String username = "root";
    public String password = "";
    public String liveChannel = "";
    /**
     * The selected protocol radio button; authEnabled starts out off.
     */
    public int protocolRadioId = R.id.radioHttps;
    public boolean authEnabled = false;
    /**
     * Polling starts on and streaming off.
     */
    public boolean polling = true;
    public boolean streaming = false;
    public int wifiSignal = 0;
}
