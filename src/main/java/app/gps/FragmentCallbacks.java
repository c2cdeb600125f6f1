package app.gps;

/**
 * Four page callbacks, run by the activity when a pager page is shown, left, updated or released.
 */
public interface FragmentCallbacks {
    public abstract void onResumeFragment();
    public abstract void onPauseFragment();
    public abstract void onUpdateFragment();
    public abstract void onDestroyFragment();
}
