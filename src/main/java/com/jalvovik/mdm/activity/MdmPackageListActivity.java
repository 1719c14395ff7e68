/*
 * Shows the packages and driver tasks for a stop, chosen by a delivery-status filter passed in the
 * intent. onCreate reads the stop and filter extras into fields. getPackagesAndTaskListByFilter
 * then queries the package, task and stop DAOs and merges the results into one List<Object>, with
 * packages first and tasks after. When getIsStagingStop equals "1", staging stops switch three of
 * the filters to staging-specific package queries. The mixed list and the stop id go to
 * MdmPackageListAdapter, and both up and back finish the activity.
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
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;

import java.util.ArrayList;
import java.util.List;

public class MdmPackageListActivity extends MdmBaseActivity {

	/**
	 * Filter codes read from EXTRA_DELIVERY_STATUS_FILTER. A missing extra means FILTER_ALL, and
	 * an unknown code matches no case and yields an empty list.
	 */
	public static final int FILTER_ALL = 0;
	public static final int FILTER_DELIVERED = 3;
	public static final int FILTER_TO_BE_DELIVERED = 1;
	public static final int FILTER_TO_BE_PICKED_UP = 2;
	public static final int FILTER_PICKED_UP = 4;
	public static final String EXTRA_DELIVERY_STATUS_FILTER = "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER";
	public static final String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * Filled by getPackagesAndTaskListByFilter. On its single call from onCreate, a case that
	 * never assigns taskVoList leaves it null, so the to-be-picked-up and picked-up filters show
	 * packages only.
	 */
	List<MdmPackageVo> packageVoList;
	List<MdmDriverTaskVo> taskVoList;
	private String currentStop_;
	private int deliveryStatusFilter_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mdm_package_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);

		FrameLayout targetView = (FrameLayout) (findViewById(R.id.targetView));
		targetView.setVisibility(View.GONE);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Offset the toolbar below the status bar on Lollipop and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		currentStop_ = getIntent().getStringExtra(EXTRA_STOP);
		// Falls back to FILTER_ALL (0) when the extra is absent.
		deliveryStatusFilter_ = getIntent().getIntExtra(EXTRA_DELIVERY_STATUS_FILTER, FILTER_ALL);

		mRecyclerView = (RecyclerView) findViewById(R.id.package_list_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		List<Object> packageVOList = getPackagesAndTaskListByFilter();
		mAdapter = new MdmPackageListAdapter(this, packageVOList, currentStop_);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Each DAO is opened before any query. The stop DAO is used only to find out whether
	 * currentStop_ is a staging stop.
	 */
	private List<Object> getPackagesAndTaskListByFilter() {
		MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
		MdmDriverTaskDao taskDao = new MdmDriverTaskDao(getApplicationContext());
		MdmStopDao stopDao = new MdmStopDao(getApplicationContext());

		packageDao.open();
		taskDao.open();
		stopDao.open();
		List<Object> packageList = new ArrayList<Object>();

		// Stays null for a null or empty stop id, and then every filter takes its non-staging
		// query.
		MdmStopVo nextStop = null;
		if (currentStop_ != null && !currentStop_.isEmpty())
			nextStop = stopDao.getFirstStop(currentStop_);

		// FILTER_ALL ignores the stop id and lists all packages and tasks; the stop-based filters
		// pass currentStop_ even when it is null.
		switch (deliveryStatusFilter_) {
		case FILTER_ALL:
			packageVoList = packageDao.getAllPackages();
			taskVoList = taskDao.getAllTasks();
			break;
		case FILTER_TO_BE_DELIVERED:
			packageVoList = packageDao.getToBeDeliveredPackagesByStop(currentStop_);
			taskVoList = taskDao.getToBeCompletedTasksByStop(currentStop_);
			break;
		case FILTER_TO_BE_PICKED_UP:
			// Example: with filter 2 and getIsStagingStop returning "1", packages come from
			// getPackagesToPickUpByStagingStop; with "0" or no stop, they come from
			// getToBePickedUpPackagesByStop.
			if (nextStop != null && nextStop.getIsStagingStop().equals("1"))
				packageVoList = packageDao.getPackagesToPickUpByStagingStop(currentStop_);
			else
				packageVoList = packageDao.getToBePickedUpPackagesByStop(currentStop_);
			break;
		case FILTER_DELIVERED:
			if (nextStop != null && nextStop.getIsStagingStop().equals("1"))
				packageVoList = packageDao.getDropOffPackagesByStagingStop(currentStop_);
			else
				packageVoList = packageDao.getDeliveredPackagesByStop(currentStop_);
			// Completed tasks are listed by stop whether or not the stop is a staging stop.
			taskVoList = taskDao.getCompletedTasksByStop(currentStop_);
			break;
		case FILTER_PICKED_UP:
			if (nextStop != null && nextStop.getIsStagingStop().equals("1"))
				packageVoList = packageDao.getPickedUpPackagesByStagingStop(currentStop_);
			else
				packageVoList = packageDao.getPickedUpPackagesByStop(currentStop_);
			break;
		}

		// Null results are skipped, so the returned list can be empty but is never null, and any
		// packages come before any tasks.
		if (packageVoList != null) {
			packageList.addAll(packageVoList);
		}
		if (taskVoList != null) {
			packageList.addAll(taskVoList);
		}

		return packageList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mdm_package_list, menu);

		if ((this.getActionBar() != null)) {
			this.getActionBar().setDisplayUseLogoEnabled(false);
			this.getActionBar().setDisplayShowHomeEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through onBackPressed, which here simply finishes the activity.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// An activity resumed after the app-wide exit flag is set is closed through the base
		// class.
		if (MdmApplication.EXIT_APP) {
			super.finishActivity(this);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super.onBackPressed, so back and up both just close this
		// screen.
		finish();
	}
}
