package app.satellite;

/**
 * Mutable holder of the published device pose; the accuracy state defaults to 3
 * (SENSOR_STATUS_ACCURACY_HIGH). fieldStrength is the filtered magnetic field strength.
 */
public final class DialPosition {

    public double roll = 0.0;
    public double pitch = 0.0;
    public double azimuth = 0.0;
    public boolean dataAvailable = false;
    public float fieldStrength = 0.0f;
    public int accuracyState = 3;
    public long timestamp = 0;
    public boolean ready = false;
}
