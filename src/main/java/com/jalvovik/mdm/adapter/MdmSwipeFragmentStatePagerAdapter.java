/*
 * Supplies the pages of a ViewPager from a list of fragments and gives each page a title chosen by
 * the fragment's class. The list can grow or shrink through addItem and removeItem, and
 * getItemPosition reports a fragment's current index, or POSITION_NONE once it is gone, so that
 * after a data-set change notification the pager moves or drops pages to match the list.
 */
package com.jalvovik.mdm.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.fragment.MdmAdditionalInfoFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmParCountFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.MdmSummaryFragment;
import com.jalvovik.mdm.fragment.StopSummaryFragment;

import java.util.ArrayList;

/**
 * Adapter for the ViewPager showing the fragments
 */
public class MdmSwipeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    
    private Activity activity;
    
    /**
     * Starts empty, which is what stays in place when the constructor receives null.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    public MdmSwipeFragmentStatePagerAdapter(Activity activity, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.activity = activity;
        if( fragments != null ){
            // The caller's list is kept as is, so later changes made by the caller show up here
            // too.
            this.fragments = fragments;
        }
    }
    
    /**
     * Delete a fragment from the list
     * 
     * @param position
     */
    public void removeItem(int position) {
        // Out-of-range indexes at or above the size are ignored; the pager is not notified here,
        // so the caller must do it.
        if (fragments.size() > position) {
            fragments.remove(position);
        }
    }
    
    /**
     * Add a fragment to the list
     * 
     * @param fragment
     */
    public void addItem(Fragment fragment) {
        if (fragment != null) {
            this.fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Indexes past the end give null instead of throwing.
        return fragments.size() > i ? fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        
        // With a single page, or a fragment of any type not matched below, the title is null.
        if (this.fragments.size() > 1) {
            
            Fragment fragment = this.fragments.get(position);
            
            if (fragment instanceof MdmPackageFragment) {
                return this.activity.getString(R.string.packages_and_tasks);
            }
            if (fragment instanceof MdmAdditionalInfoFragment) {
                return this.activity.getString(R.string.title_activity_mdm_additional_info);
            }
            if (fragment instanceof MdmSignatureFragment) {
                return this.activity.getString(R.string.title_activity_mdm_signature);
            }
            if(fragment instanceof MdmParCountFragment) {
            	return this.activity.getString(R.string.par_count); 
            }
            if(fragment instanceof MdmReconcileFragment) {
            	return this.activity.getString(R.string.scan);
            }
            if(fragment instanceof MdmSummaryFragment || fragment instanceof StopSummaryFragment) {
            	return this.activity.getString(R.string.summary);
            }
        }
        
        return null;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Fragments still in the list report their current index; removed ones get POSITION_NONE
        // so the pager destroys their pages.
        if (object instanceof Fragment && this.fragments.contains(object)) {
            return this.fragments.indexOf(object);
        }
        
        return POSITION_NONE;
    }

}
