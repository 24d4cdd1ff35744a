/*
 * Supplies ViewPager pages from a SparseArray of fragments handed in by the caller and keyed by
 * page index. getItem looks up by key and getCount uses the array's size, so the keys must run
 * from 0 to size-1.
 */
package net.telnelix.app.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public class MainVPAdapter extends FragmentPagerAdapter {
        private final SparseArray<Fragment> fragments;

        public MainVPAdapter(FragmentManager fragmentManager,
                             SparseArray<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A missing key returns null; with keys 0, 1 and 3, position 2 yields no fragment.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null array reports zero pages instead of throwing.
            return this.fragments == null ? 0 : this.fragments.size();
        }
    }
