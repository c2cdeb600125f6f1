package app.gps;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class FragmentAdapter extends FragmentStateAdapter {
    /**
     * c() returns this list's size, so every entry added here counts toward the adapter.
     */
    public final ArrayList fragments = new ArrayList<>();

    public FragmentAdapter(androidx.fragment.app.v fragmentManager, androidx.lifecycle.j_2 lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public final int c() {
        return fragments.size();
    }
}
