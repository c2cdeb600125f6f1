package app.satellite;

/**
 * Plain mutable holder; index starts at -1, valid false and scale 1.0.
 */
public final class SatelliteData {

    public int index = -1;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public double range = 0.0;
    public double elevation = 0.0;
    public double azimuth = 0.0;
    public double scale = 1.0;
    public boolean valid = false;
    public double timestamp = 0.0;
}
