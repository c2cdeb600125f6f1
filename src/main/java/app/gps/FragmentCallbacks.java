package app.gps;

/**
 * Four lifecycle callbacks, named after the matching fragment lifecycle methods.
 */
public interface FragmentCallbacks {
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
}
