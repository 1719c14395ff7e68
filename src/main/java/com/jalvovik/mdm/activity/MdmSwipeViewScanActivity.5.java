package com.jalvovik.mdm.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.DriverTaskDetailPickerDialogFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.PackageDetailPickerDialogFragment;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskResponse;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskResponse;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskResponse;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scan screen that hosts the paged fragments for a stop and reacts to database and sync task
 * results through the inherited callbacks.
 */
public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener {

	public MenuItem acceptMenuItem;
	private MenuItem backMenuItem;
	
	public MdmStopVo currentStopVo;

	private boolean isConnectivitySuccessfulAtThisStop = true;

	private String scannedTruck = "";
	public String currentStop = "";
	public String currentVisitId = "";
	public String currentDestinationGroup = "";
	public String lastScannedPackage = "";

	public boolean isStagingStop;
	public boolean stopWarningShown = false;
	private boolean endRouteProcess = false;
	private ArrayList<MdmParCountVo> parCountVoList = new ArrayList<MdmParCountVo>();
	public ArrayList<String> innerSortAreaList;
	
	MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;
	CustomViewPager mViewPager;

	/**
	 * May be called off the UI thread, so each call is posted with runOnUiThread. Every active
	 * MdmPackageFragment gets the scan, and if none is active the scan is dropped.
	 */
	private void callProcessScanOnPackageFragment(final String scannedItem) {
		for (Fragment fragment : getActiveFragments()) {
			if (fragment instanceof MdmPackageFragment) {
				final MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						packageFragment.processScan(scannedItem);
					}
				});
			}
		}
	}

	/**
	 * Method used to update or insert Inner or Outer Sort Area code based on the arguments
	 */
	private void updateOrInsertSortAreaData(MdmSortAreaDao mdmSortAreaDao, String currentInnerSortAreaCode, String currentOuterSortAreaCode) {
		// Null or empty codes are skipped. An inner code that already exists is left unchanged, so
		// only new codes are inserted.
		if (currentInnerSortAreaCode != null && !currentInnerSortAreaCode.isEmpty()) {
			if (mdmSortAreaDao.getSortArea(currentInnerSortAreaCode) == null) {
				MdmSortAreaVo currentInnerSortAreaVo = new MdmSortAreaVo();
				currentInnerSortAreaVo.setCode(currentInnerSortAreaCode);
				currentInnerSortAreaVo.setIsInnerSortArea(0);
				mdmSortAreaDao.insertSortArea(currentInnerSortAreaVo);
			}
		}

		// The outer code always ends up flagged 1, whether it is inserted new or updated, so an
		// existing record is promoted to outer.
		if(currentOuterSortAreaCode != null && !currentOuterSortAreaCode.isEmpty()) {
			MdmSortAreaVo currentOuterSortAreaVo = mdmSortAreaDao.getSortArea(currentOuterSortAreaCode);
			if(currentOuterSortAreaVo == null) {
				currentOuterSortAreaVo = new MdmSortAreaVo();
				currentOuterSortAreaVo.setCode(currentOuterSortAreaCode);
				currentOuterSortAreaVo.setIsOuterSortArea(1);
				mdmSortAreaDao.insertSortArea(currentOuterSortAreaVo);
			} else {
				currentOuterSortAreaVo.setIsOuterSortArea(1);
				mdmSortAreaDao.updateSortArea(currentOuterSortAreaVo);
			}
		}
	}

	/**
	 * Each call creates its own single-thread executor to run the task.
	 */
	private void executeGetSyncLogUpdates(String scannedItem) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		GetSyncLogUpdatesTaskRequest getSyncLogUpdatesTaskRequest = new GetSyncLogUpdatesTaskRequest();
		getSyncLogUpdatesTaskRequest.setUserName(MdmApplication.userName);
		getSyncLogUpdatesTaskRequest.setSessionId(MdmApplication.sessionId);
		// The stored manifest number must be numeric, because parseInt throws
		// NumberFormatException otherwise.
		getSyncLogUpdatesTaskRequest.setManifestNumber(Integer.parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
		getSyncLogUpdatesTaskRequest.setStopCode(getStringPreferences(APP_CURRENT_STOP_CODE, ""));
		getSyncLogUpdatesTaskRequest.setRouteStopInstanceNumber(getIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 0));
		getSyncLogUpdatesTaskRequest.setSyncLogId(getIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0));
		getSyncLogUpdatesTaskRequest.setScannedItem(scannedItem);
		getSyncLogUpdatesTaskRequest.setVisitId(currentVisitId);
		getSyncLogUpdatesTaskRequest.setConnectivitySuccessfulAtThisStop(isConnectivitySuccessfulAtThisStop);
		getSyncLogUpdatesTaskRequest.setIsRequestFromStartStop(false);

		executorService.execute(new GetSyncLogUpdatesTask(this, getSyncLogUpdatesTaskRequest));
	}
	
	public void hideProgressBar() {
		MdmApplication.getApplicationInstance().enableScanner();
		bgProgressDialog.dismiss();
	}
	
	/**
	 * The base class handles the response first. This override then dispatches on the response
	 * type.
	 */
	@Override
	public void onDbUpdateTaskComplete(Object object) {
		super.onDbUpdateTaskComplete(object);
		
		if (object instanceof SaveSortAreaDataTaskResponse) {
			final SaveSortAreaDataTaskResponse saveSortAreaDataTaskResponse = (SaveSortAreaDataTaskResponse) object;
			final boolean isUndo = saveSortAreaDataTaskResponse.isUndo();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MdmApplication.getApplicationInstance().enableScanner();
					// Clears the SaveSortArea-* keys once the save response has arrived, so their
					// values do not carry over to the next save.
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("SaveSortArea-SortAreaCode", null);
					editor.putString("SaveSortArea-CurrentStop", null);
					editor.putString("SaveSortArea-DataEntryMethod", null);
					editor.putBoolean("SaveSortArea-IsStagingStop", false);
					editor.putBoolean("SaveSortArea-IsWarehouse", false);
					editor.putBoolean("SaveSortArea-IsUndo", false);
					editor.apply();
					updateUi();
					// An undo hides the last-scanned banner, and a normal save shows it.
					if (isUndo) {
						showLastScanned(false);
					} else {
						showLastScanned(true);
					}
				}
			});
		} else if(object instanceof SaveEventDataTaskResponse) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reset only when the stop is ending and either the route is not ending or no
					// event logs remain unsynchronized. Any IllegalStateException from the reset
					// is swallowed so that it never escapes this callback.
					if(endStopProcess && (!endRouteProcess || getNotSynchronizedEventLogsCount() <= 0)) {
						try {
							resetScanActivity();
						} catch(IllegalStateException ex) {
							// ignored
						}
					}
				}
			});
		} else if(object instanceof ReconcileSortAreaTaskResponse) {
			ReconcileSortAreaTaskResponse reconcileSortAreaTaskResponse = (ReconcileSortAreaTaskResponse) object;
			if (reconcileSortAreaTaskResponse != null) {
				// A count of zero or less shows an error and returns before the reconcile list is
				// refreshed.
				if (reconcileSortAreaTaskResponse.getPkgCount() <= 0) {
					showErrorMessage(getString(R.string.sort_area_empty_reconcile_error));
					return;
				}

				MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(this);
				mdmSortAreaDao.open();
				// The sort area must exist locally, because a null result is dereferenced on the
				// next line.
				final MdmSortAreaVo mdmSortAreaVo = mdmSortAreaDao.getSortArea(reconcileSortAreaTaskResponse.getSortAreaCode());
				// The flag is inverted: an undo passes false and a normal reconcile passes true.
				// An outer area applies the same value to each of its inner areas.
				updateSortArea(mdmSortAreaVo.getCode(), !reconcileSortAreaTaskResponse.isUndo(), "");

				if (mdmSortAreaVo.getIsOuterSortArea() == 1) {
					ArrayList<String> innerSortAreaCodes = getInnerSortAreas(mdmSortAreaVo.getCode(), true, "");
					for (String code : innerSortAreaCodes) {
						updateSortArea(code, !reconcileSortAreaTaskResponse.isUndo(), "delivered_by_sort_area");
					}
				}
			}

			((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0)).refreshReconcileListView(this);
		}
	}

	/**
	 * When ending the route, this waits until every event log is synced, unless in demo mode.
	 * Otherwise it rebuilds the screen by finishing and restarting this activity.
	 */
	public void startNewActivity() {
		if(endRouteProcess) {
			if(getNotSynchronizedEventLogsCount() <= 0 || isDemoMode()) {
				// currentStop is normalised to a trimmed non-null value, and the stop is looked up
				// only when that value is non-empty.
				if(currentStop == null) {
					currentStop = "";
				} else {
					currentStop = currentStop.trim();
				}

				if(!currentStop.isEmpty()) {
					currentStopVo = getMdmStopVo(currentStop);
				}
			} else {
				if(bgProgressDialog != null && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}

				// The error is suppressed when the session has expired.
				if (!MdmApplication.isSessionExpired) {
					showErrorMessage(getString(R.string.sync_failed_1_remain));
				}
			}
		} else {
			Intent showTaskIntent = new Intent(getApplicationContext(), MdmSwipeViewScanActivity.class);
			
			// The vehicle extra is passed only when touch mode is not 1.
			if (getTouchModeInSharedPreferences() != 1) {
				showTaskIntent.putExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE,
						scannedTruck);
			}

			MdmApplication.getApplicationInstance().enableScanner();
			finish();
			startActivity(showTaskIntent);
		}
	}
	
	/**
	 * A validation error on the weight field blocks the move. Otherwise the pager advances one
	 * page only when a signature is required.
	 */
	public void showSignatureScreen() {
		EditText weightEditText = (EditText) findViewById(R.id.weightEditText);
		if(weightEditText.getError() != null) {
			return;
		}
		
		if (currentStopVo.getSignatureRequired() == 1) {
			// If signature required open screen
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		}
	}
	
	/**
	 * Needs currentStopVo and acceptMenuItem, or nothing happens. The forward icon stays until
	 * resetScanActivity restores the accept icon.
	 */
	public void setAcceptIcon() {
		if(currentStopVo != null) {
			if(acceptMenuItem != null) {
				if ((currentStopVo.getAdditionalInfoRequired() == 1) || currentStopVo.getSignatureRequired() == 1) {
					// If additional info or signature required display arrow
					acceptMenuItem.setIcon(R.drawable.ic_action_forward);
				}
				acceptMenuItem.setVisible(true);
			}
		}
	}
	
	/**
	 * Removes pages from the end and always keeps page 0. For example, a count of 3 removes index
	 * 2 and then index 1. The adapter is notified only if something was removed.
	 */
	public void clearCollectionPagerAdapter() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		boolean itemsRemoved = false;

		while (mCollectionPagerAdapter.getCount() > 1) {
			int indexToRemove = mCollectionPagerAdapter.getCount() - 1;
			mCollectionPagerAdapter.destroyItem(decor, indexToRemove,
					mCollectionPagerAdapter.getItem(indexToRemove));
			mCollectionPagerAdapter.removeItem(indexToRemove);
			itemsRemoved = true;
		}
		
		if (itemsRemoved) {
			mCollectionPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The visit count is incremented and the per-visit fields are cleared and persisted before
	 * currentStopVo is dropped. Views are null-checked, but the menu items and mViewPager must
	 * already be set.
	 */
	public void resetScanActivity() {
		if (currentStopVo != null) {
			currentStopVo.setVisitCount(currentStopVo.getVisitCount() + 1);
			currentStopVo.setReferenceNumber("");
			currentStopVo.setWeight(0.0);
			currentStopVo.setComments("");
			currentStopVo.setCustomerCode("");
			currentStopVo.setCustomerName("");
			updateStop(currentStopVo);
			currentStop = "";
			currentStopVo = null;
		}

		currentDestinationGroup = "";
		lastScannedPackage = "";
		stopWarningShown = false;
		parCountVoList = new ArrayList<MdmParCountVo>();

		EditText editText = (EditText) findViewById(R.id.jobEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.referenceEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.weightEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.commentsEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.employeeEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.nameEditText);
		if (editText != null) {
			editText.setText("");
		}

		findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);

		showScheduledAndScannedBars(false);
		showLastScanned(false);

		acceptMenuItem.setIcon(R.drawable.ic_action_accept);
		acceptMenuItem.setVisible(false);
		backMenuItem.setVisible(false);

		// Moving to page 0 first keeps the pager off the pages that are about to be removed.
		mViewPager.setCurrentItem(0);
		clearCollectionPagerAdapter();

		View stopListLayout = findViewById(R.id.stopListRelativeLayout);
		if(stopListLayout != null) {
			stopListLayout.setVisibility(View.VISIBLE);
		}

		mViewPager.setSwipeable(false);
	}
	
	/**
	 * swipeScannedRelativeLayout is always hidden. When off, the scanned layout becomes INVISIBLE
	 * and keeps its space, while the to-be-scanned layout becomes GONE.
	 */
	public void showScheduledAndScannedBars(boolean onOff) {
		findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
		RelativeLayout swipeToBeScannedRelativeLayout = (RelativeLayout) findViewById(R.id.swipeToBeScannedRelativeLayout);
		LinearLayout scannedLinearLayout = (LinearLayout) findViewById(R.id.scannedLinearLayout);
		
		if (onOff) {
			if (swipeToBeScannedRelativeLayout != null) {
				swipeToBeScannedRelativeLayout.setVisibility(View.VISIBLE);
			}
			if (scannedLinearLayout != null) {
				scannedLinearLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (swipeToBeScannedRelativeLayout != null) {
				swipeToBeScannedRelativeLayout.setVisibility(View.GONE);
			}
			if (scannedLinearLayout != null) {
				scannedLinearLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shown only when onOff is true and lastScannedPackage is non-empty. Showing it also resets
	 * stopWarningShown.
	 */
	public void showLastScanned(boolean onOff) {
		RelativeLayout lastScannedRelativeLayout = (RelativeLayout) findViewById(R.id.lastScannedRelativeLayout);
		
		if (onOff && (lastScannedPackage != null && !lastScannedPackage.isEmpty())) {
			TextView lastScannedTextView = (TextView) findViewById(R.id.lastScannedTrackingNumberTextView);
			lastScannedTextView.setText(lastScannedPackage);
			ImageView lastScannedImageView = (ImageView) findViewById(R.id.lastScannedImageView);
			
			MdmPackageVo mdmPackageVo;
			// After V9.2.1 look for a sort area first, then a package
			if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(lastScannedPackage)) {
				mdmPackageVo = getFirstPackageFromSortArea(lastScannedPackage, currentStop);
				if (mdmPackageVo == null) {
					if(isOuterSortAreaCode(lastScannedPackage)) {
						ArrayList<String> sortAreaCodeList = getAllInnerSortAreas(lastScannedPackage);
						for(String sortAreaCode : sortAreaCodeList) {
							mdmPackageVo = getFirstPackageFromSortArea(sortAreaCode, currentStop);
							if(mdmPackageVo != null) {
								break;
							}
						}
					}
				}
			} else {
				mdmPackageVo = getPackageVo(lastScannedPackage);
			}
			
			// A package that cannot be found counts as not delivered and shows the picked-up
			// arrow.
			boolean isDelivered = false;
			if (mdmPackageVo != null) {
				isDelivered = (mdmPackageVo.getOnTruck() == 0);
			}
			
			if (isDelivered) {
				lastScannedImageView.setImageResource(R.drawable.delivered_arrow);
			} else {
				lastScannedImageView.setImageResource(R.drawable.pickedup_arrow);
			}
			
			if (lastScannedRelativeLayout != null) {
				lastScannedRelativeLayout.setVisibility(View.VISIBLE);
			}
			
			stopWarningShown = false;
		} else {
			if (lastScannedRelativeLayout != null) {
				lastScannedRelativeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public MdmPackageVo getPackageVo(String trackingNumber) {
		MdmPackageDao mdmPackageDao = new MdmPackageDao(getApplicationContext());
		mdmPackageDao.open();
		MdmPackageVo mdmPackageVo = mdmPackageDao.getPackage(trackingNumber);
		return mdmPackageVo;
	}

	public MdmDriverTaskVo getDriverTaskVoAtStop(String taskCode, String stopCode) {
		MdmDriverTaskDao mdmDriverTaskDao = new MdmDriverTaskDao(getApplicationContext());
		mdmDriverTaskDao.open();
		// The DAO takes the stop code first, which is the reverse of this method's parameter
		// order.
		MdmDriverTaskVo mdmDriverTaskVo = mdmDriverTaskDao.getDriverTaskAtStop(stopCode, taskCode);
		return mdmDriverTaskVo;
	}
	
	public void showPackageDetailPicker(String trackingNumber, boolean enableAll) {
		String title = getString(R.string.select_action);
		PackageDetailPickerDialogFragment packageDetailPickerDialogFragment = PackageDetailPickerDialogFragment.newInstance(title, trackingNumber, enableAll, currentStop);
		packageDetailPickerDialogFragment.show(getFragmentManager(), "packageDetailPickerDialog");
		int position = mViewPager.getCurrentItem();
		// The last-scan view is updated only while the current page is the reconcile fragment.
		if(mCollectionPagerAdapter.getItem(position) instanceof MdmReconcileFragment) {
			((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0)).setLastScanView(true, trackingNumber);
		}
	}

	public void showDriverTaskDetailPicker(String taskCode, boolean enableAll) {
		String title = getString(R.string.select_action);
		DriverTaskDetailPickerDialogFragment driverTaskDetailPickerDialogFragment = DriverTaskDetailPickerDialogFragment.newInstance(title, taskCode, enableAll, currentStop);
		driverTaskDetailPickerDialogFragment.show(getFragmentManager(), "driverTaskDetailPickerDialog");
	}
	
	/**
	 * Requires currentStopVo to be non-null on the sort-area path. innerSortAreaList must be
	 * filled before saveSortAreaData runs.
	 */
	public void undoLastAction(String mode) {
		if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(mode)) {
			innerSortAreaList = getInnerSortAreas(mode, true, "delivered_by_sort_area");
			saveSortAreaData(mode, currentStop, dataEntryMethod, isStagingStop, false, true, currentStopVo.getCurrentVisitId(), "", false);
			showLastScanned(false);
		} else {
			processUndoPackage(mode, false, false);
		}
	}

	public void undoDriverTaskCompletion(int driverTaskId) {
		processUndoDriverTaskCompletion(driverTaskId);
	}

	/**
	 * Same as undoLastAction(String), except that isPickup is passed through to the save.
	 */
	public void undoLastAction(String mode, boolean isPickup) {
		if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(mode)) {
			innerSortAreaList = getInnerSortAreas(mode, true, "delivered_by_sort_area");
			saveSortAreaData(mode, currentStop, dataEntryMethod, isStagingStop, false, true, currentStopVo.getCurrentVisitId(), "", isPickup);
			showLastScanned(false);
		} else {
			processUndoPackage(mode, false, false);
		}
	}

	/**
	 * This uses the 9.7.0 version gate instead of 9.2.1. It passes false where the undo methods
	 * pass true, and passes true as the last argument.
	 */
	public void processPickupAction(String sortAreaCode) {
		if(MdmVersionUtil.isGreaterThanOrEqualTo970() && isSortAreaCode(sortAreaCode)) {
			innerSortAreaList = getInnerSortAreas(sortAreaCode, true, "delivered_by_sort_area");
			saveSortAreaData(sortAreaCode, currentStop, dataEntryMethod, isStagingStop, false, false, currentStopVo.getCurrentVisitId(), "", true);
			showLastScanned(false);
		} else {
			processUndoPackage(sortAreaCode, false, false);
		}
	}
}
