/*
 * Shows the items of one package in a recycler view, looking them up by the tracking number from
 * the intent. onCreate makes the toolbar the support action bar and hides the targetView frame. It
 * reads the tracking number before getItemList queries MdmPackageItemDao, so that field must be
 * set first. Up navigation and the back key both end the activity.
 */
package com.jalvovik.mdm.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmPackageItemDao;
import com.jalvovik.mdm.db.vo.MdmPackageItemVo;

import java.util.List;

/**
 * Shows the items of one package, keyed by the tracking number passed in the
 * "com.jalvovik.mdm.EXTRA_PACKAGE" extra.
 */
public class MdmPackageItemDetailActivity extends MdmBaseActivity {

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Set once in onCreate; null if the extra is absent, and in that case it is passed unchanged
	 * to the DAO query.
	 */
	String trackingNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mdm_package_item_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);

		FrameLayout targetView = (FrameLayout) (findViewById(R.id.targetView));
		targetView.setVisibility(View.GONE);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Offset the toolbar below the status bar on Lollipop and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Top padding equal to the inherited getStatusBarHeight keeps the toolbar contents
			// below the status bar.
			toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		// Must run before getItemList below, which reads this field.
		trackingNumber = getIntent().getStringExtra("com.jalvovik.mdm.EXTRA_PACKAGE");
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		List<MdmPackageItemVo> packageItemVoList = getItemList();
		// The query runs once, synchronously inside onCreate, and the adapter is given the
		// returned list directly.
		mAdapter = new MdmPackageItemDetailAdapter(packageItemVoList);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Opens a new DAO on each call and returns its rows for the current trackingNumber.
	 */
	private List<MdmPackageItemVo> getItemList() {
		MdmPackageItemDao packageItemDao = new MdmPackageItemDao(getApplicationContext());
		packageItemDao.open();
		List<MdmPackageItemVo> packageItemVoList = packageItemDao.getAllPackageItemsForPackage(trackingNumber);
		return packageItemVoList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mdm_package_item_detail, menu);

		if ((this.getActionBar() != null)) {
			this.getActionBar().setDisplayUseLogoEnabled(false);
			this.getActionBar().setDisplayShowHomeEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow is routed to onBackPressed so it acts like the back key, and the event is
		// still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// When the app-wide exit flag is set, the screen closes through the base class before
		// resuming.
		if (MdmApplication.EXIT_APP) {
			super.finishActivity(this);
		}
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        // Explicitly ends this activity after the default back handling has run.
        finish();
    }
}
