/*
 * Lists package events of one type, chosen by the caller through a serializable extra under
 * PACKAGE_EVENT_TYPE. For the MISSING type it builds event rows from packages still to be
 * delivered, stamped with the current time. For any other type it reads logged events through
 * MdmEventLogUtil. Each event then has its sort area looked up through getSortArea, and its area
 * code is blanked when that area reports zero from getIsDelivered. The resulting list feeds
 * MdmPackageEventListAdapter, and the title is set from the type.
 */
package com.jalvovik.mdm.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmPackageEventListAdapter;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo.PackageEventType;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.util.MdmEventLogUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class MdmPackageEventListActivity extends MdmBaseActivity {

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Intent extra key whose value must be a PackageEventType, because onCreate casts the
	 * serializable extra to that type.
	 */
	public static final String PACKAGE_EVENT_TYPE = "package_event_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mdm_package_list);

		mRecyclerView = (RecyclerView) findViewById(R.id.package_list_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		((LinearLayoutManager)mLayoutManager).setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Receives every event after the sort-area pass, and is handed to the adapter only when a
		// type was given.
		ArrayList<MdmEventLogVo> eventVoList = new ArrayList<MdmEventLogVo>();

		// Null when the caller passed no extra; then nothing below runs, no adapter is set and the
		// title stays unchanged.
		PackageEventType packageEventType = (PackageEventType) getIntent().getSerializableExtra(PACKAGE_EVENT_TYPE);

		if (packageEventType != null) {
			List<MdmEventLogVo> allEventVoList = new ArrayList<MdmEventLogVo>();

			// If field user has requested a list of missing package events
			if (packageEventType.equals(PackageEventType.MISSING)) {
				MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());

				packageDao.open();
				// Get packages that are still to be delivered (thus missing)
				List<MdmPackageVo> missingPackages = packageDao.getAllToBeDeliveredPackages();

				// Loop over these packages and build event log VO's for them,
				// so that they can be shown in the list
				for (MdmPackageVo currentPackage : missingPackages) {
					MdmEventLogVo currentEvent = new MdmEventLogVo();
					currentEvent.setEventTrackingNumber(currentPackage.getTrackingNumber());
					currentEvent.setEventStop(currentPackage.getCurrentStop());
					currentEvent.setSortAreaCode(currentPackage.getSortArea());
					// Missing packages have no logged event, so each row's time is the moment the
					// list is built, not an event time.
					currentEvent.setEventDateTime(new Date(System.currentTimeMillis()));

					allEventVoList.add(currentEvent);
				}
			}
			// If the user has requested to see a list of non-missing package
			// events
			else {
				allEventVoList = MdmEventLogUtil.getAllPackageEventLogList(getApplicationContext(), packageEventType);
			}

			for (MdmEventLogVo eventLog : allEventVoList) {
				// Events with a null or empty area code keep this default object instead of a
				// looked-up one.
				MdmSortAreaVo currentSortArea = new MdmSortAreaVo();
				if ((eventLog.getSortAreaCode() != null) && (!eventLog.getSortAreaCode().isEmpty())) {
					currentSortArea = getSortArea(eventLog.getSortAreaCode());
				}

				// Every event is added in both branches, so this pass never removes rows; it only
				// decides whether the area code survives. Example: an area whose getIsDelivered
				// returns 0 shows its events with the code cleared, while a null lookup or a value
				// of 1 keeps the code.
				if ((currentSortArea == null) || (currentSortArea.getIsDelivered() != 0)) {
					eventVoList.add(eventLog);
				} else {
					// Changes the event object itself, not a copy held in this list.
					eventLog.setSortAreaCode("");
					eventVoList.add(eventLog);
				}
			}

			mAdapter = new MdmPackageEventListAdapter(eventVoList);
			mRecyclerView.setAdapter(mAdapter);

			// Reference comparison works for enum constants; a type other than these three leaves
			// the title as it was.
			if (packageEventType == PackageEventType.DELIVERED) {
				setTitle(R.string.delivered_package_event);
			} else if (packageEventType == PackageEventType.PICKEDUP) {
				setTitle(R.string.pickedup_package_event);
			} else if (packageEventType == PackageEventType.MISSING) {
				setTitle(R.string.missing_package_event);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mdm_package_event_list, menu);

		if ((this.getActionBar() != null)) {
			this.getActionBar().setDisplayUseLogoEnabled(false);
			this.getActionBar().setDisplayShowHomeEnabled(false);
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume, so when the app-wide exit flag is set this screen is
		// closed through the base class's finishActivity.
		if (MdmApplication.EXIT_APP) {
			super.finishActivity(this);
		}
		super.onResume();
	}
}
