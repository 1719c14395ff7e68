/*
 * Shows packages and sort areas as two tabs over a ViewPager. A page-change listener moves the tab
 * highlight when the user swipes, and the tab listener moves the pager when a tab is tapped, which
 * keeps both in step. goToTab lets callers switch pages, and the tab highlight follows through the
 * same listener. The interaction callback of both fragments is accepted here with no action.
 */
package com.jalvovik.mdm.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmPackageSortAreaListPagerAdapter;
import com.jalvovik.mdm.fragment.PackageListFragment;
import com.jalvovik.mdm.fragment.SortAreasListFragment;

public class MdmPackageAndSortAreaListActivity extends MdmBaseActivity implements PackageListFragment.OnFragmentInteractionListener, SortAreasListFragment.OnFragmentInteractionListener {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_TO_BE_DELIVERED = 1;
    public static final int FILTER_TO_BE_PICKED_UP = 2;
    public static final int FILTER_DELIVERED = 3;
    public static final int FILTER_PICKED_UP = 4;
    public static final String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";
    public static final String EXTRA_DELIVERY_STATUS_FILTER = "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER";

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mdm_package_sort_area_list);
        //-- Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((FrameLayout) findViewById(R.id.targetView)).setVisibility(View.GONE);

        getSupportActionBar().setHomeButtonEnabled(true);

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setPadding(0,getStatusBarHeight(), 0, 0);
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.packages)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sort_areas)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is given the tab count, so it creates one page per tab added above.
        MdmPackageSortAreaListPagerAdapter adapter = new MdmPackageSortAreaListPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Swiping pages moves the tab highlight.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager; reselecting or unselecting a tab does nothing.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back. super still runs afterwards, and its return value
        // is what the method returns.
        if (item.getItemId() == android.R.id.home) {
            // Treat the toolbar up button as a back press
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void goToTab(int i){
        // Scrolls with animation; the page-change listener then moves the tab highlight to match.
        viewPager.setCurrentItem(i, true);
    }
}
