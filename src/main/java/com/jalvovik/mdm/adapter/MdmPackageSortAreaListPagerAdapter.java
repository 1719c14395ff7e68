package com.jalvovik.mdm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalvovik.mdm.fragment.PackageListFragment;
import com.jalvovik.mdm.fragment.SortAreasListFragment;

/**
 * {@link FragmentStatePagerAdapter} of the package and sort-area list screen: page 0 is the
 * package list, page 1 the sort-area list.
 */
public class MdmPackageSortAreaListPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;

    /**
     * @param fm       the fragment manager
     * @param tabCount the number of tabs, one page per tab
     */
    public MdmPackageSortAreaListPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PackageListFragment.newInstance();
        }
        return SortAreasListFragment.newInstance();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
