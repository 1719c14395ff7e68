/*
 * Backs a ViewPager with a mutable list of fragments, which holds the will-call package scan page
 * and the signature page. addItem and removeItem change the list, and getItemPosition reports a
 * removed fragment as POSITION_NONE, so a later notifyDataSetChanged lets the pager drop it. Page
 * titles come from the activity's string resources and are given only when more than one page
 * exists.
 */
package com.jalvovik.mdm.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.fragment.MdmWillCallPackageFragment;
import com.jalvovik.mdm.fragment.MdmWillCallSignatureFragment;

import java.util.ArrayList;

/**
 * {@link FragmentStatePagerAdapter} that wraps the will call package and signature fragments
 */
public class MdmWillCallPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Activity activity;

    public MdmWillCallPagerAdapter(Activity activity, FragmentManager fm, ArrayList<Fragment> fragments){
        super(fm);

        this.activity = activity;

        // A null list leaves the empty list in place, so every method can use fragments without
        // null checks.
        if(fragments!=null)
            this.fragments = fragments;
    }

    public void removeItem(int index){
        // An index at or past the end is ignored rather than throwing.
        if(fragments.size()>index)
            fragments.remove(index);
    }

    public void addItem(Fragment item){
        if(item!=null)
            fragments.add(item);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end yield null instead of an exception.
        return fragments.size()>position?fragments.get(position):null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a single page no title is returned. With two pages, the package fragment gets the
        // scan string and the signature fragment gets the signature title; any other fragment type
        // gets null.
        if(fragments.size()>1){
            Fragment fragment = fragments.get(position);
            if(fragment instanceof MdmWillCallPackageFragment) {
                return activity.getResources().getString(R.string.scan);
            }else if(fragment instanceof MdmWillCallSignatureFragment) {
                return activity.getResources().getString(R.string.title_activity_mdm_signature);
            }
        }

        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment still in the list keeps its current index, so it is not recreated. One that
        // was removed gets POSITION_NONE, which makes the pager destroy its page.
        if(object instanceof Fragment && fragments.contains(object)){
            int index = fragments.indexOf(object);
            return index;
        }
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
