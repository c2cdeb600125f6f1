package app.gps;

// Completion listener for the location settings check
public final class FragmentCallback implements l2.d
{
    /**
     * Held so the settings result can be reported back to this fragment.
     */
    public final GpsFragment fragment;
    public FragmentCallback(GpsFragment fragment)
    {
        this.fragment = fragment;
    }
}
