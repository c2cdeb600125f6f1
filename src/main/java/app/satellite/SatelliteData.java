package app.satellite;

/**
 * Plain mutable holder of one preselected entry's aiming values; index starts at -1, flipped
 * false and flipSign 1.0.
 */
public final class SatelliteData {

    public int index = -1;
    public double relativeAzimuth = 0.0;
    public double satLongitude = 0.0;
    public double skew = 0.0;
    public double distance = 0.0;
    public double elevation = 0.0;
    public double azimuth = 0.0;
    public double flipSign = 1.0;
    public boolean flipped = false;
    public double pitchOffset = 0.0;
}
