package app.satellite;

/**
 * Mutable holder; the update interval defaults to three seconds.
 */
public final class DialPosition {

    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public boolean useTrueNorth = false;
    public float speed = 0.0f;
    public int updateIntervalSec = 3;
    public long lastUpdateMillis = 0;
}
