package app.gps;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.satellite.AppLog;

// Completion listener for the location settings check
public final class LocationSettingsCheckListener implements OnCompleteListener<LocationSettingsResponse>
{
    /**
     * Held so the settings result can be reported back to this fragment.
     */
    public final GpsFragment fragment;
    public LocationSettingsCheckListener(GpsFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * When the location settings need a change the user can make, the system dialog for it is
     * shown; its answer comes back to FullscreenActivity.onActivityResult as request 500.
     */
    @Override
    public final void onComplete(Task<LocationSettingsResponse> task)
    {
        // Nothing is done on success, on a failure the user cannot resolve, or when the fragment
        // has no activity to host the dialog.
        if (task.isSuccessful() || !(task.getException() instanceof ResolvableApiException) || fragment.activity == null) return;
        // Starting the resolution can throw. The failure is only logged, and the settings stay as
        // they are.
        try
        {
            ((ResolvableApiException) task.getException()).startResolutionForResult(fragment.activity, 500);
        }
        catch (Exception e)
        {
            AppLog.error("TabFragment_1", "locationSettings " + e);
        }
    }
}
