package app.gps;

/** Marks the activity that owns the settings dialogs; readers cast it back to FullscreenActivity. */
public interface SatelliteListHost {
}
