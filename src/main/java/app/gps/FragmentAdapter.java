/*
 * Feeds a ViewPager2 from a list of fragments built beforehand. The page count is the list size,
 * and each position returns the fragment instance stored there rather than creating a new one.
 */
package app.gps;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class FragmentAdapter extends FragmentStateAdapter {
    /**
     * getItemCount() returns this list's size, so every entry added here counts toward the adapter.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        // position must be below fragments.size(), or get throws IndexOutOfBoundsException.
        return fragments.get(position);
    }
}
