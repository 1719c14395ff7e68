package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.WarningDialogFragment;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.SaveEventDataTask;
import com.jalvovik.mdm.task.SaveSortAreaDataTask;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskRequest;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.task.vo.TaskResponse;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for working a stop. It holds swipe pages in a CustomViewPager, checks the signature page
 * when the stop is left, and saves event and sort-area data on background executors. Sync results
 * come back through onSyncTaskComplete, which decides whether to close the screen.
 */
public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener {

    CustomViewPager mViewPager;

    public int clickThreshold = 1000;
	private long mLastClickTime = 0;

	public boolean badgeRequired;

	public boolean signatureRequired;

    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;

    private boolean endRouteProcess = false;


    public MdmStopVo currentStopVo;

    // Keep track of the currently opened stop
    public String currentStop = "";

    public boolean isUndoScanDone = false;

    // Path to store signature
    public static final String SIGNATURE_PATH = Environment.getExternalStorageDirectory().toString()
        + "/JALVOVIK/signatures";

    public String currentVisitId = "";

    public ArrayList<MdmPackageVo> packageToBeReconciledList;

    // Field to know if it's sync task from main menu
    public boolean isSyncFromMenu = false;

    /**
	 * End stop button clicked
	 *
	 * Process Leave stop
	 *
	 * @param view
	 */
	 public void completeStop(View view) {
		// Debounce. A second click within clickThreshold ms (1000 by default) is ignored.
		// elapsedRealtime is monotonic, so changing the wall clock cannot defeat this.
		if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
			return;
		}

		mLastClickTime = SystemClock.elapsedRealtime();

		if (!endRouteProcess) {
			if (isLeavingEarly()) {
				String visitHour = currentStopVo.getRequiredDepartureTimeHour();
				String visitMinute = currentStopVo.getRequiredDepartureTimeMinute();
				// Only the minute is zero-padded: hour "9", minute "5" gives "9:05". The hour is
				// shown as stored.
				if (visitMinute != null && visitMinute.length() == 1) {
					visitMinute = "0" + visitMinute;
				}

				String visitTime = visitHour + ":" + visitMinute;
				String str = String.format(getString(R.string.require_remain_until_1), visitTime);
				WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(str);
				warningDialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
					@Override
					public void processResult(boolean result) {
						if (result) {
							completeStop();
						}
					}
				});

				// Returning here means the stop is completed only if the driver confirms in the
				// dialog.
				warningDialogFragment.show(getFragmentManager(), "warningDialog");
				return;
			}
		}
		completeStop();
	}

	private void completeStop() {

		// Set before any validation and never cleared here. onSyncTaskComplete acts on sync
		// responses only while this flag is true.
		endStopProcess = true;

		if (currentStopVo != null) {
			// Find the signature fragment
			Fragment sigFrag = null;
			int index = -1;
			// Uses the first MdmSignatureFragment page. If there is none, index stays -1, the
			// signature checks are skipped and the pager is never moved.
			for (int i = 0; i < mCollectionPagerAdapter.getCount(); i++) {
				if (mCollectionPagerAdapter.getItem(i) instanceof MdmSignatureFragment) {
					index = i;
					sigFrag = mCollectionPagerAdapter.getItem(i);
					break;
				}
			}

			// Final copies, so the dialog callback below can capture them.
			final int signatureIndex = index;

			final EditText editText = (EditText) findViewById(R.id.employeeEditText);
			final EditText editText2 = (EditText) findViewById(R.id.nameEditText);

			final Fragment dialogSignatureFragment = sigFrag;

			boolean bSignatureOK = true;

			String signaturePath = "";
			int remainingToDeliver = 0;
			int remainingToPickup = 0;

			int remainingScheduledTasks = 0;

			final TextView toDeliverPackages = (TextView) findViewById(R.id.toDeliverPackageCountTextView);
			final TextView toPickupPackages = (TextView) findViewById(R.id.toPickUpPackageCountTextView);

			String toDeliverPackageText = toDeliverPackages.getText().toString();
			String toPickupPackagesText = toPickupPackages.getText().toString();

			MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(getApplicationContext());
			driverTaskDao.open();

			// True when packages or driver tasks remain and the driver must confirm leaving the stop
			boolean isAllowToLeaveStop = false;

			// When the route is ending, the counts are not read and the leave-stop confirmation is
			// never shown.
			if (!endRouteProcess) {
				try {
					final TextView toScheduledTasks = (TextView) findViewById(R.id.scheduled_tasks);
					String toScheduledTasksText = toScheduledTasks.getText().toString();

					// The counts come from the displayed text. Non-numeric text throws
					// NumberFormatException, which skips the confirmation and goes straight to
					// validation and save.
					remainingToDeliver = Integer.parseInt(toDeliverPackageText);
					remainingToPickup = Integer.parseInt(toPickupPackagesText);
					remainingScheduledTasks = Integer.parseInt(toScheduledTasksText);
					if (remainingToDeliver > 0 || remainingToPickup > 0 || remainingScheduledTasks > 0) {
						isAllowToLeaveStop = true;
						// At a staging stop, confirmation is only needed if a package to pick up
						// has not yet been delivered or picked up in the current visits
						if (currentStopVo.getIsStagingStop().equals("1")
							&& remainingToPickup > 0) {
							MdmPackageDao pkgDao = new MdmPackageDao(this);
							pkgDao.open();
							List<MdmPackageVo> packagesToPickUpByStagingStop = pkgDao
								.getPackagesToPickUpByStagingStop(currentStop);
							MdmEventLogDao eventLogDao = new MdmEventLogDao(this);
							eventLogDao.open();
							// Reset, then set again only if a staging pickup package has not been
							// delivered or picked up in the current visits. At a staging stop with
							// pickups pending, remaining deliveries or scheduled tasks alone do
							// not trigger the prompt. An empty list also means no prompt.
							isAllowToLeaveStop = false;
							for (MdmPackageVo mdmPackageVo : packagesToPickUpByStagingStop) {
								if (!eventLogDao.isPackageDeliveredOrPickedUpInCurrentVisits(currentStop, mdmPackageVo.getTrackingNumber())) {
									isAllowToLeaveStop = true;
									break;
								}
							}
						}
					}

				}
				catch (NumberFormatException e) {
					isAllowToLeaveStop = false;
				}
			}
			// The validation and save below are repeated inside the callback, so they run only
			// after the driver answers yes. Keep both copies in step.
			if (isAllowToLeaveStop) {
				WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
						getString(R.string.packages_or_driver_tasks_still_to_complete) + " " +
						getString(R.string.want_leave_stop));
				warningDialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
					@Override
					public void processResult(boolean result) {
						if (!result) {
							return;
						}

						boolean showErrorDlg = false;
						boolean bSignatureOK = true;

						String signaturePath = "";
						if (dialogSignatureFragment != null) {

							int dlvrCnt = retrievePackageEventLogsCreatedAtThisStop().size();

							boolean emptyEmpNum = editText.getText().toString().isEmpty();
							boolean emptyNameSig = editText2.getText().toString().isEmpty();
							boolean emptySig = ((MdmSignatureFragment) dialogSignatureFragment).isSignatureEmpty();

							// Identification is required when the route is ending or at least one
							// package event was logged at this stop. It passes with an employee
							// number, or with both a name and a non-empty signature.
							if ((endRouteProcess || dlvrCnt > 0) && emptyEmpNum && (emptyNameSig || emptySig)) {

								String errStr = "";

								// Message choice: badge only when badgeRequired and not
								// signatureRequired; name and signature when the badge is not
								// required; otherwise either one.
								if (badgeRequired && !signatureRequired) {
									errStr = getString(R.string.badgeRequired);
								} else if (!badgeRequired) {
									errStr = getString(R.string.nameAndSigRequired);
								} else {
									errStr = getString(R.string.badgeOrNameAndSigRequired);
								}

								showErrorMessage(errStr,
										"Do Not Process Scanner");
								showErrorDlg = true;

								// Moves the pager to the signature page so the missing fields can
								// be filled in.
								if (signatureIndex > -1) {
									mViewPager.setCurrentItem(signatureIndex);
									mCollectionPagerAdapter.notifyDataSetChanged();
								}
							} else {
								// The stop code plus the current time in milliseconds keeps file
								// names distinct per save, e.g. "STOP1-<millis>.png".
								String sigFileName = currentStop
									+
									"-" +
									Calendar.getInstance().getTimeInMillis() +
									".png";

								// Save the signature if it's not empty
								if (!((MdmSignatureFragment) dialogSignatureFragment)
									.isSignatureEmpty()) {
									try {
										((MdmSignatureFragment) dialogSignatureFragment)
											.saveSignature(SIGNATURE_PATH,
											sigFileName);
									} catch (IOException e) {
										showErrorMessage(e.getMessage(),
											"Do Not Process Scanner");
										bSignatureOK = false;
									}
									// The path is assigned even if saving threw. The event is
									// still not saved, because bSignatureOK is false.
									signaturePath = SIGNATURE_PATH + "/" + sigFileName;
								}
							}
						}

						// Save only when validation passed and any signature file was written.
						if (!showErrorDlg) {
							if (bSignatureOK) {
								String empNum = null;
								if (editText != null) {
									empNum = editText.getText().toString();
								}

								String nameSig = null;
								if (editText2 != null) {
									nameSig = editText2.getText().toString();
								}

								// Save the status of scanned package to DB
								saveEventData(true, signaturePath, empNum, nameSig, false);
							}
						}
					}
				});

				warningDialogFragment.show(getFragmentManager(), "warningDialog");
				return;
			}

			if (dialogSignatureFragment != null) {

				int dlvrCnt = retrievePackageEventLogsCreatedAtThisStop().size();

				boolean emptyEmpNum = editText.getText().toString().isEmpty();
				boolean emptyNameSig = editText2.getText().toString().isEmpty();
				boolean emptySig = ((MdmSignatureFragment) dialogSignatureFragment).isSignatureEmpty();

				if ((endRouteProcess || dlvrCnt > 0) && emptyEmpNum && (emptyNameSig || emptySig)) {

					String errStr = "";

					if (badgeRequired && !signatureRequired) {
						errStr = getString(R.string.badgeRequired);
					} else if (!badgeRequired) {
						errStr = getString(R.string.nameAndSigRequired);
					} else {
						errStr = getString(R.string.badgeOrNameAndSigRequired);
					}

					showErrorMessage(errStr,
						"Do Not Process Scanner");
					bSignatureOK = false;

					if (signatureIndex > -1) {
						mViewPager.setCurrentItem(signatureIndex);
						mCollectionPagerAdapter.notifyDataSetChanged();
					}
				} else {
					String sigFileName = currentStop
						+
						"-" +
						Calendar.getInstance().getTimeInMillis() +
						".png";

					// Save the signature if it's not empty
					if (!((MdmSignatureFragment) dialogSignatureFragment)
						.isSignatureEmpty()) {
						try {
							((MdmSignatureFragment) dialogSignatureFragment)
								.saveSignature(SIGNATURE_PATH,
								sigFileName);
						} catch (IOException e) {
							showErrorMessage(e.getMessage(),
								"Do Not Process Scanner");
							bSignatureOK = false;
						}
						signaturePath = SIGNATURE_PATH + "/" + sigFileName;
					}
				}
			}
			if (bSignatureOK) {
				String empNum = null;
				if (editText != null) {
					empNum = editText.getText().toString();
				}

				String nameSig = null;
				if (editText2 != null) {
					nameSig = editText2.getText().toString();
				}

				// Save the status of scanned package to DB
				saveEventData(true, signaturePath, empNum, nameSig, false);
			}
		}
	}

	public void saveEventData(boolean showDialog, String imageFilePath, String empNum, String nameSig, boolean bStartStop) {
		// Ending the route needs a network connection unless in demo mode. Completing a single
		// stop may proceed offline.
		if (!haveNetworkConnection() && endRouteProcess && !isDemoMode()) {
			showErrorMessage(getString(R.string.no_response), "Do Not Process Scanner");
			return;
		}
		if (showDialog) {
			displayProgressBar();
		}

		// A new single-thread executor is created per call, so SaveEventDataTask runs off the UI
		// thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		SaveEventDataTaskRequest saveEventDataTaskRequest=new SaveEventDataTaskRequest();
		saveEventDataTaskRequest.setCurrentStopCode(currentStop);
		saveEventDataTaskRequest.setCurrentStopVo(currentStopVo);
		saveEventDataTaskRequest.setEmployeeId(empNum);
		saveEventDataTaskRequest.setStartStop(bStartStop);
		// Start-stop requests never carry the end-route flag.
		if (!bStartStop) {
			saveEventDataTaskRequest.setEndRouteProcess(endRouteProcess);
		} else {
			saveEventDataTaskRequest.setEndRouteProcess(false);
		}
		saveEventDataTaskRequest.setImagePath(imageFilePath);
		saveEventDataTaskRequest.setPackageEventLogsCreatedAtThisStop(retrievePackageEventLogsCreatedAtThisStop());
		saveEventDataTaskRequest.setPackageToBeReconciledList(packageToBeReconciledList);
		// A null name leaves the request's signature name unset.
		if (nameSig != null) {
			saveEventDataTaskRequest.setSignatureName(nameSig);
		}
		executor.execute(new SaveEventDataTask(this, saveEventDataTaskRequest));
	}

	public void saveSortAreaData(String scannedBarcode, String currentStop, String dataEntryMethod,
	                             boolean isStagingStop, boolean isWarehouse, boolean isUndo, String visitId,
	                             String deliveryMethod, boolean isPickup) {

		// Keep the request values in the preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SaveSortArea-SortAreaCode", scannedBarcode);
		editor.putString("SaveSortArea-CurrentStop", currentStop);
		editor.putString("SaveSortArea-DataEntryMethod", dataEntryMethod);
		editor.putBoolean("SaveSortArea-IsStagingStop", isStagingStop);
		editor.putBoolean("SaveSortArea-IsWarehouse", isWarehouse);
		editor.putBoolean("SaveSortArea-IsUndo", isUndo);
		editor.putBoolean("SaveSortArea-IsPickup", isPickup);
		editor.putString("SaveSortArea-VisitId", visitId);
		editor.putString("save_sort_are_delivery_method", deliveryMethod);
		// commit writes synchronously, so these values are stored before the task below starts.
		editor.commit();

		displayProgressBar();
		ExecutorService executor = Executors.newSingleThreadExecutor();

		SaveSortAreaDataTaskRequest request = new SaveSortAreaDataTaskRequest();
		// A sort-area code (inner or outer) outside a warehouse marks the request as a sort-area
		// delivery and clears any pending undo state.
		if ((isSortAreaCode(scannedBarcode) || (isOuterSortAreaCode(scannedBarcode))) && !isWarehouse) {
			request.setDeliverSortArea(true);
			isUndoScanDone = false;
		}

		request.setSortAreaCode(scannedBarcode);
		request.setCurrentStop(currentStop);
		request.setDataEntryMethod(dataEntryMethod);
		request.setIsStagingStop(isStagingStop);
		request.setIsWarehouse(isWarehouse);
		request.setIsPickup(isPickup);
		request.setIsUndo(isUndo);
		request.setVisitId(visitId);

		executor.execute(new SaveSortAreaDataTask(this, request));
	}

	/**
	 * Routes a finished task response. It may show an error, request sync log updates, or close
	 * the screen, depending on version, connectivity and the end-stop/end-route flags.
	 */
	@Override
	public void onSyncTaskComplete(Object object) {
		boolean isSyncTaskFromMenu = false;
		String errorCode = "";
		ArrayList<String> messages = null;
		String errorMessage = "";

		if (object instanceof SynchronizeDataTaskResponse) {
			isSyncTaskFromMenu = ((SynchronizeDataTaskResponse)object).isSyncFromMenu();
			isSyncFromMenu = isSyncTaskFromMenu;
		}

		// Check if it's a error Message
		if (object instanceof TaskResponse) {
			TaskResponse taskResponse = (TaskResponse) object;
			messages = taskResponse.getMessages();
			errorCode = taskResponse.getResponseError();
			if (messages != null && !messages.isEmpty()) {
				errorMessage = messages.get(0);
			}
		}

		// Only error pop up will have messages
		if (endRouteProcess && errorMessage != null && !errorMessage.isEmpty()) {
			showTaskErrorMessage(errorCode, errorMessage);
			return;
		}

		if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {
			if (haveNetworkConnection() || isDemoMode()) {
				// Acts only once the stop is being ended and the response is a sync response.
				if (endStopProcess && object instanceof SynchronizeDataTaskResponse) {
					SynchronizeDataTaskResponse syncResponse = (SynchronizeDataTaskResponse) object;
					boolean isStartStop = syncResponse.isStartStop();

					String stopCode = "";
					int stopInstanceNum = 0;

					// Stop code and instance number are filled only for start-stop responses;
					// otherwise they are "" and 0.
					if (isStartStop) {
						stopCode = getStringPreferences(APP_CURRENT_STOP_CODE, "");
						stopInstanceNum = getIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 0);
					}

					// After ending a stop (not the route), the screen fetches sync log updates
					// instead of finishing.
					if (!endRouteProcess) {
						ExecutorService executor = Executors.newSingleThreadExecutor();

						GetSyncLogUpdatesTaskRequest request = new GetSyncLogUpdatesTaskRequest();
						request.setUserName(MdmApplication.userName);
						request.setSessionId(MdmApplication.sessionId);
						// A stored manifest number that is not numeric throws
						// NumberFormatException here.
						request.setManifestNumber(Integer.parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
						request.setStopCode(stopCode);
						request.setRouteStopInstanceNumber(stopInstanceNum);
						request.setSyncLogId(getIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0));
						request.setVisitId(currentVisitId);
						request.setIsRequestFromStartStop(false);

						executor.execute(new GetSyncLogUpdatesTask(this, request));
					} else if (!((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
						saveStringPreferences("LastScannedItem", "");
						Intent returnIntent = new Intent();
						returnIntent.putExtra("is_end_delivery", endRouteProcess);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				}
			} else if (endRouteProcess && endStopProcess) {
				if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
					saveStringPreferences("LastScannedItem", "");
					startNewActivity();
				}
			} else if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu() && endStopProcess) {
				saveStringPreferences("LastScannedItem", "");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("is_end_delivery", endRouteProcess);
				setResult(RESULT_OK, returnIntent);
				finish();
			}

		} else {
			if (!haveNetworkConnection() && !isDemoMode()) {
				if (endRouteProcess && endStopProcess) {
					if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
						saveStringPreferences("LastScannedItem", "");
						startNewActivity();
					}
				} else if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu() && endStopProcess) {
					saveStringPreferences("LastScannedItem", "");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_end_delivery", endRouteProcess);
					setResult(RESULT_OK, returnIntent);
					finish();
				}

			} else if (endRouteProcess && endStopProcess) {
				if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
					saveStringPreferences("LastScannedItem", "");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_end_delivery", endRouteProcess);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} else if (endStopProcess) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("is_end_delivery", endRouteProcess);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}

		// The progress bar is hidden 500 ms later on the main thread, and only if it is still
		// showing.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}
			}
		}, 500);
	}

}
