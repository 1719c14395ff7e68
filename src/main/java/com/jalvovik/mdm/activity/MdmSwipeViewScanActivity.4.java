package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment.ButtonPressed;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment.DialogResult;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.task.vo.GetPackageOrSortAreaInfoTaskResponse;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskResponse;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener {
	/**
	 * Must be set before a package or sort area response arrives. Its staging and warehouse flags
	 * are read without a null check.
	 */
	public MdmStopVo currentStopVo;
	/**
	 * Set to false when a sync log response reports no answer from the server. This method never
	 * sets it back to true.
	 */
	private boolean isConnectivitySuccessfulAtThisStop = true;
	public String currentStop = "";
	/**
	 * When this and endStopProcess are both set, the sync log response ends the route rather than
	 * only the stop.
	 */
	private boolean endRouteProcess = false;
	/**
	 * When set, a sync log response does not close this screen on the route-ending paths.
	 */
	public boolean isSyncFromMenu = false;

	/***
	 * Called when a package or sort area info task or a sync log updates task completes.
	 * Decides how scanned packages are picked up, dropped off or delivered at the
	 * current stop and shows the matching prompts.
	 *
	 * @param taskResponse
	 */
	@Override
	public void onGetSyncLogUpdatesTaskComplete(Object taskResponse) {
		if (taskResponse instanceof GetPackageOrSortAreaInfoTaskResponse) {
			final GetPackageOrSortAreaInfoTaskResponse response = (GetPackageOrSortAreaInfoTaskResponse) taskResponse;
			final List<MdmVehiclePackageVo> packageData = (List<MdmVehiclePackageVo>) response.getPackageVoList();
			final Boolean isStagingStop = "1".equals(currentStopVo.getIsStagingStop());
			final Boolean isWarehouseStop = "1".equals(currentStopVo.getIsWarehouse());
			final String responseScanString = response.getScannedItem();
			final Boolean isSortArea = response.isSortArea();
			// The stop code defaults to an empty string, so the comparisons below never see null.
			final String driverCurrentStop = getStringPreferences(APP_CURRENT_STOP_CODE, "");
			
			if (packageData != null && packageData.size() > 0) {
				
				if (isSortArea) { 
					
					// Sort Area Processing
					Boolean isAllPackages_DestinedForThisStop = true;
					Boolean isAllPackages_CurrentStopsTheSame = true;
					Integer counter = 0;
					String currentStopOfPackages = "";
					String destinationStopOfPackages = "";
					Boolean existsPackageInTruck = false;
					Boolean containsPackagesDestinedForThisStop = false;
					
					if (packageData.size() > 0) {
						for (MdmVehiclePackageVo packageVo : packageData) {
							counter++;
							final String packageDestinationStop;
							
							// A non-empty next stop takes precedence over the final destination
							// stop.
							if (packageVo.getNextStop() != null && !packageVo.getNextStop().isEmpty()) { 
								packageDestinationStop = packageVo.getNextStop();
							} else {
								packageDestinationStop = packageVo.getDestinationStop();
							}
														
							// The first non-empty destination seen becomes the reference the other
							// packages are compared against.
							if (destinationStopOfPackages.isEmpty() && packageDestinationStop != null && !packageDestinationStop.isEmpty()) {				
								destinationStopOfPackages = packageDestinationStop;
							}
							
							// The flag stays true only while every package has a next or
							// destination stop. It never compares them with the driver's stop.
							// Destinations A, B keep it true; A, (none) clear it.
							if (packageDestinationStop == null || packageDestinationStop.isEmpty()) {
								isAllPackages_DestinedForThisStop = false;
							}
							
							// One package destined for the driver's stop is enough to set this.
							// Later in this method it switches the mixed-destination case to the
							// scan-separately message.
							if (!containsPackagesDestinedForThisStop
									&& packageDestinationStop != null
									&& !packageDestinationStop.isEmpty()
									&& packageDestinationStop.equals(driverCurrentStop)) {
								containsPackagesDestinedForThisStop = true;
							}									
													
							// Only the first package supplies the current stop and the on-truck
							// state used below. Later packages' current stop and on-truck value
							// are never read.
							if (counter == 1) {
								currentStopOfPackages = packageVo.getCurrentStop();
								isAllPackages_CurrentStopsTheSame = true;
								
								if (packageVo.getOnTruck() != null && packageVo.getOnTruck().equals("1")) {
									existsPackageInTruck = true;
								}								
							}
							
							// Despite the flag's name, this compares destination stops, not
							// current stops. Packages with no destination are skipped.
							// Destinations A, (none), A keep the flag true; A, B clear it.
							if (counter > 1 && !destinationStopOfPackages.isEmpty() 
									&& packageDestinationStop != null
									&& !packageDestinationStop.isEmpty()) {
								if (!destinationStopOfPackages.equals(packageDestinationStop)) {
									isAllPackages_CurrentStopsTheSame = false;
								}
							}
						}
					}	
					
					// True whenever at least one package had a next or destination stop, wherever
					// that stop is.
					final Boolean isAtCurrentStop;
					
					if (destinationStopOfPackages != null && !destinationStopOfPackages.isEmpty()) {
						isAtCurrentStop = true;
					} else {
						isAtCurrentStop = false;
					}
					
					// All Packages are destined for the same stop
					
					final Boolean doThePick;
					final Boolean doTheDrop;
					final Boolean promptThePickOrDrop;
					final Boolean promptTheDeliveryOrPick;
					final Boolean promptThePickUp;
					final Boolean promptTheScanMessage;
					
					if (isAtCurrentStop 
							&& isAllPackages_CurrentStopsTheSame 
							&& isAllPackages_DestinedForThisStop
							&& !destinationStopOfPackages.isEmpty()) {
						
						// 1. Package(s) to be Dropped at the Current Stop.
						
						if (driverCurrentStop.equals(currentStopOfPackages) 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							// This case is checked before the delivery cases. When the first
							// package's current stop and the shared destination both equal the
							// driver's stop, the packages are picked up, not dropped.
							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 2. Package(s) to be Delivered at the Current Stop.
						
						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 3. Package(s) already in the truck to be Delivered at the Current Stop.
						
						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& existsPackageInTruck
								&& !isStagingStop) {

							// Same flags as the case above. Whether the first package is on the
							// truck only changes the outcome of the pick case.
							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						else {
							
							doThePick = false;
							doTheDrop = false;
							
							// Staging stops never pick or drop without asking. Every direct case
							// requires a non-staging stop, so staging stops always end up at the
							// pick-or-drop prompt.
							if (isStagingStop) {
								
								// 4. Route Origination Scenario
								
								promptThePickOrDrop = true;
								promptTheDeliveryOrPick = false;
								promptThePickUp = false;
								promptTheScanMessage = false;
							} else {
								promptThePickOrDrop = false;
								promptTheDeliveryOrPick = false;
								promptThePickUp = true;
								promptTheScanMessage = false;
							}
						}
						
					} else if (!isAllPackages_CurrentStopsTheSame) {

						// 1. Package has been marked for Pickup same as Driver's current Stop,
						// 	 with the sort area contents that were previously unknown
						
						if (driverCurrentStop.equals(currentStopOfPackages) 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							// From here the destination stops differ between packages. A direct
							// pick still happens when the driver is at the first package's current
							// stop.
							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 2. Package(s) marked for DropOff/Delivery Stop differs from the Driver's current Stop
						
						else if (!driverCurrentStop.equals(currentStopOfPackages) 
								&& containsPackagesDestinedForThisStop 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							// This case writes nothing and starts no sync. The user is told to
							// scan the packages one by one.
							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = true;
						}
						
						// 3. Route Origination Scenario: Package(s) marked for DropOff/Delivery	
					
						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 4. Generic Pick Scenario
						
						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}						

					} else if (!isAtCurrentStop || !isAllPackages_CurrentStopsTheSame || isAllPackages_DestinedForThisStop) {

						// Packages with a destination stop need no action here.

						if (!destinationStopOfPackages.isEmpty()) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 1. Package(s) marked for Pickup at the Driver's current Stop.

						else if (driverCurrentStop.equals(currentStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 2. Package(s) at another stop: let the user decide between Delivery and Pick.

						else if (!driverCurrentStop.equals(currentStopOfPackages) && !isStagingStop) {

							// No package gives a destination to go by, so the user chooses between
							// delivery and pick.
							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = true;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 3. Route Origination Scenario

						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 4. Generic Pick Scenario

						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}
					} else {

						// Some packages have no destination stop, the others share one.

						// 1. Package(s) marked for Pickup at the Driver's current Stop.

						if (driverCurrentStop.equals(currentStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							// Reached when some packages share one destination and the rest have
							// none. Pick still wins over delivery when the driver is at the first
							// package's current stop.
							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 2. Package(s) to be Delivered at the Current Stop.

						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 3. Route Origination Scenario

						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 4. Generic Pick Scenario

						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}
					}
					
					// If the "Pick" has been determined, perform the "Pick" logic.
					
					if (doThePick) {

						final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
						
						sortAreaDao.open();

						// Create Package Data from list of Package
						for (MdmVehiclePackageVo phonePackageVo : packageData) {

							// The sort area fields are kept on this path, unlike the
							// single-package path, which blanks them.
							updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());							

							// Set appropriate phone status fields
							
							phonePackageVo.setIsPickup("1");
							phonePackageVo.setCurrentStop(driverCurrentStop);
							phonePackageVo.setOriginatingStop(driverCurrentStop);
							phonePackageVo.setOnTruck("0");
							
							// The next stop is reset to the final destination, not the next stop
							// used above. With no destination, the previous next stop stays.
							if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
								phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
							}							
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
						}
						
						executeGetSyncLogUpdates(responseScanString);						
					}
					
					// If the "Drop" has been determined, perform the "Drop" logic.
					
					if (doTheDrop) {

						final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
						
						sortAreaDao.open();

						// Create Package Data from list of Package
						for (final MdmVehiclePackageVo phonePackageVo : packageData) {

							updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());							

							// Set appropriate phone status fields
							
							phonePackageVo.setIsPickup("0");
							// A drop points the next stop at the driver's own stop and marks the
							// package on the truck. The current and originating stops are left as
							// loaded.
							phonePackageVo.setNextStop(driverCurrentStop);
							phonePackageVo.setOnTruck("1");

							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
						}
						
						executeGetSyncLogUpdates(responseScanString);						
					}

					// If the "Pick Or Drop" prompt has been determined, perform
					// the "Pick Or Drop" logic.
					
					if (promptThePickOrDrop) {
						
						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(
								getString(R.string.are_packages_in_sortarea_picked_up_or_dropped_off),
								getString(R.string.drop_off),
								getString(R.string.pick_up),
								getString(R.string.cancel));
						
						// Only ACTION1 and ACTION2 change data. Cancel or any other button leaves
						// the packages untouched and starts no sync.
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								// ACTION1 is handled as drop-off: packages go on the truck and are
								// stamped with the driver's stop as current and originating stop.
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("0");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										phonePackageVo.setOnTruck("1");
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);									
									
								} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									// Create Package Data from list of Package
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields										
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}
									
									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}
					
					// If the "Delivery Or Pick" prompt has been determined, perform
					// the "Delivery Or Pick" logic.
					
					if (promptTheDeliveryOrPick) {
						
						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(
								getString(R.string.are_packages_in_sortarea_picked_up_or_delivered),
								getString(R.string.deliver),
								getString(R.string.pick_up),
								getString(R.string.cancel));
						
						// As above, only ACTION1 (deliver) and ACTION2 (pick-up) write data. The
						// deliver branch leaves the next stop unchanged.
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("0");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										phonePackageVo.setOnTruck("1");
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);
									
								} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									// Create Package Data from list of Package
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields										
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}
									
									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}
					
					// If the "Pick Up" prompt has been determined, perform
					// the "Pick Up" logic.

					if (promptThePickUp) {

						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(String.format(
								getString(R.string.packages_in_sort_area_marked_for_pickup_at),
								currentStopOfPackages).concat("\n" + getString(R.string.do_you_want_to_continue_pickup)),
								getString(R.string.ok),
								getString(R.string.cancel));
						
						// The message names the first package's current stop. Only OK (ACTION1)
						// picks the packages up.
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());										
										
										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}

					// If the "Scan Message" has been determined, perform
					// the "Scan Message" logic.
					
					if (promptTheScanMessage) {

						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(getString(
						R.string.not_all_packages_destined_for_this_stop).concat("\n" + getString(R.string.they_must_be_scanned_separately)),
								getString(R.string.ok));
						
						// This is an acknowledgement only. No button writes data or starts a sync.
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {
									// The message only needs to be acknowledged.
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}					
					
				} else {
					
					// Individual Package Processing
					
					final String packageDestinationStop;					
					final String currentStopOfPackage;
					final Boolean isOnTruck;
					
					final Boolean doThePick;
					final Boolean doTheDrop;
					final Boolean promptThePickOrDrop;
					final Boolean promptTheDeliveryOrPick;
					final Boolean promptThePickUp;
					
					// Only the first element is used. Any further entries in the list are ignored
					// on the single-package path.
					MdmVehiclePackageVo packageVoFinal = packageData.get(0);
										
					// A null first element skips all processing, including the sync call. Only the
					// delayed progress-bar hide at the end still runs.
					if (packageVoFinal != null) {
						
						// Nulls become empty strings, so the equals checks below can compare
						// against the driver's stop directly.
						if (packageVoFinal.getDestinationStop() != null
								&& !packageVoFinal.getDestinationStop().isEmpty()) { 
							
							packageDestinationStop = packageVoFinal.getDestinationStop();
						} else {
							packageDestinationStop = "";
						}
						
						if (packageVoFinal.getCurrentStop() != null
								&& !packageVoFinal.getCurrentStop().isEmpty()) {	
							
							currentStopOfPackage = packageVoFinal.getCurrentStop();
						} else {
							currentStopOfPackage = "";
						}
						
						if (packageVoFinal.getOnTruck() != null
								&& packageVoFinal.getOnTruck().equals("1")) {
							
							isOnTruck = true;
						} else {
							isOnTruck = false;
						}
						
						// 1. Package(s) to be Dropped at the Current Stop.
						
						if (currentStopOfPackage.equals(driverCurrentStop)
								&& !packageDestinationStop.isEmpty()
								&& !packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							// The package sits at the driver's stop and has a destination
							// elsewhere, so it is picked for later delivery.
							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 2. Package(s) to be Dropped at a Staging Stop that is not our current stop.
						
						else if (!currentStopOfPackage.equals(driverCurrentStop)
								&& currentStopVo.getIsStagingStop().equals("1")
								&& !isOnTruck) {

							// This case is tested before the delivery case. At a staging stop, a
							// package from another stop is always prompted, even when its
							// destination is this stop.
							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 3. Package(s) marked for Pickup at another stop, destined for a stop other than our current stop.

						else if (!currentStopOfPackage.equals(driverCurrentStop)
								&& !packageDestinationStop.isEmpty()
								&& !packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							// Example: a package at stop A destined for C, with the driver at B,
							// gets a pickup prompt naming A.
							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
						}
						
						// 4. Package(s) at another stop without a destination stop: let the user
						// decide between Delivery and Pick.
						
						else if (!currentStopOfPackage.equals(driverCurrentStop) 
								&& packageDestinationStop.isEmpty()
								&& !isOnTruck) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = true;
							promptThePickUp = false;
						}
						
						// 5. Package(s) marked for Delivery at a Destination Stop that is our Current Stop
						
						else if (!packageDestinationStop.isEmpty()
								&& packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							// Once the cases above miss, a destination equal to the driver's stop
							// means delivery, whatever the package's current stop.
							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 6. Package(s) marked for Pick at their Current Stop, performed when visiting the stop
						
						else if (packageVoFinal.getCurrentStop().equals(driverCurrentStop)
								&& !isOnTruck) {

							// Reached with the package at the driver's stop and no destination
							// stop.
							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 7. Package is already on the truck: nothing to do.
						
						else {

							// Every package already on the truck lands here. Nothing changes and
							// no sync is started.
							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						if (doThePick) {
							
							// Blanking both sort area fields detaches the individually scanned
							// package from any sort area. The current stop and on-truck value are
							// left as loaded.
							packageVoFinal.setIsPickup("1");
							packageVoFinal.setSortArea("");
							packageVoFinal.setOuterSortArea("");
							
							if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
								packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
							}
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
							executeGetSyncLogUpdates(responseScanString);
						}
						
						if (doTheDrop) {

							packageVoFinal.setIsPickup("0");							
							packageVoFinal.setNextStop(driverCurrentStop);
							packageVoFinal.setOnTruck("1");
							packageVoFinal.setSortArea("");
							packageVoFinal.setOuterSortArea("");
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
							executeGetSyncLogUpdates(responseScanString);							
						}						
						
						if (promptThePickOrDrop) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(
									getString(R.string.is_package_pickup_or_dropoff),									
									getString(R.string.drop_off),
									getString(R.string.pick_up),
									getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									// ACTION1 is the drop-off branch. ACTION2 picks up. Any other
									// button writes nothing.
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {										
										
										packageVoFinal.setIsPickup("0");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setOnTruck("1");
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);

									} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");

										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}
						
						if (promptTheDeliveryOrPick) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(
									getString(R.string.is_package_pickup_or_deliver),									
									getString(R.string.deliver),
									getString(R.string.pick_up),
									getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {										
										
										packageVoFinal.setIsPickup("0");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setOnTruck("1");
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
	
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
										
									} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}
						
						if (promptThePickUp) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
									PickupDeliveryAttentionDialogFragment.newInstance(String.format(
										getString(R.string.package_is_marked_for_pickup_at_x),
										currentStopOfPackage).concat("\n" + getString(R.string.do_you_want_to_continue_pickup)),
										getString(R.string.ok),
										getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {
										
										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);	
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}						
					}					
				}
				
			} else {
				// An empty or null package list still starts the sync log request for the scanned
				// item.
				executeGetSyncLogUpdates(responseScanString);
			}
		}

		// This is a separate check, not an else. A package-info response skips it and goes
		// straight to the delayed progress-bar hide below.
		final boolean isSyncLogTask = taskResponse instanceof GetSyncLogUpdatesTaskResponse;

		if (isSyncLogTask) {
			final GetSyncLogUpdatesTaskResponse response = (GetSyncLogUpdatesTaskResponse) taskResponse;

			if (response != null) {

				// The offline indicator is shown only when the version check passes and the server
				// gave no response. This method never hides it again.
				if (MdmVersionUtil.isGreaterThanOrEqualTo980() && response.isNoResponseFromServer()) {
					isConnectivitySuccessfulAtThisStop = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.offlineIndicator).setVisibility(View.VISIBLE);
						}
					});
				}

				// The sync log id advances only when there is no response error. The scanned item
				// is replayed in both cases.
				if (response.getResponseError() == null || response.getResponseError().isEmpty()) {

					// Save the new SyncLogId
					int newSyncLogId = response.getCurrentSyncLogId();

					saveIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, newSyncLogId);

					if (response.getScannedItem() != null && !response.getScannedItem().isEmpty()) {
						// Returning here also skips the end-of-stop and end-of-route handling and
						// the delayed progress-bar hide below.
						callProcessScanOnPackageFragment(response.getScannedItem());
						return;
					}
				} else {
					if (response.getScannedItem() != null && !response.getScannedItem().isEmpty()) {
						callProcessScanOnPackageFragment(response.getScannedItem());
						return;
					}
				}
			}
			
			// Without a network connection outside demo mode, ending the route starts the next activity
			if (!haveNetworkConnection() && !isDemoMode()) {

				if (endRouteProcess && endStopProcess) {
					
					if (isSyncLogTask && !isSyncFromMenu) {
						
						// The last scanned item is cleared before leaving the screen at the end of
						// the route.
						saveStringPreferences("LastScannedItem", "");
						
						startNewActivity();
					}
				} else if (taskResponse instanceof SynchronizeDataTaskResponse && !isSyncFromMenu && endStopProcess) {
					
					saveStringPreferences("LastScannedItem", "");
					
					// Here endRouteProcess is always false, because the case with both flags set
					// is taken above.
					Intent intent = new Intent();
					intent.putExtra("is_end_delivery", endRouteProcess);
					setResult(Activity.RESULT_OK, intent);
					
					finish();
				}
			} else if (endRouteProcess && endStopProcess) {
				
				// A sync started from the menu stays on this screen even when the route is ending.
				if (isSyncLogTask && !isSyncFromMenu) {
					
					saveStringPreferences("LastScannedItem", "");
					
					final Intent intent = new Intent();
					// Both flags are set on this path, so is_end_delivery is always true.
					intent.putExtra("is_end_delivery", endRouteProcess);							
					setResult(Activity.RESULT_OK, intent);
					
					finish();
				}
			} else if (endStopProcess) {

				// This path runs only with endRouteProcess false, so is_end_delivery is false.
				// setResult keeps this Intent object, so the extras put on it below still reach
				// the caller when finish runs.
				Intent intent = new Intent();
				intent.putExtra("is_end_delivery", endRouteProcess);
				setResult(Activity.RESULT_OK, intent);

				if (isSyncLogTask) {
					
					final Set<String> stopAddressesFromSynclog = response.getNewStopsFromSynclog();
					final Set<String> stopCodesFromSynclog = response.getDoNotVisitStopCodesFromSyncLog();

					// Driver Task Updates
					Set<String> addDriverTaskStopsFromSynclog = response.getAddDriverTaskStopsFromSynclog();
					Set<String> removeDriverTaskStopsFromSynclog = response.getRemoveDriverTaskStopsFromSynclog();
					Set<String> modifyDriverTaskStopsFromSyncLog = response.getModifyDriverTaskStopsFromSyncLog();

					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					String currentStopCode = sharedPrefs.getString(APP_CURRENT_STOP_CODE, "");

					MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
					stopDao.open();

					// If new stop synclog data received is same as current stop address.
					if (currentStopCode != null) {
						MdmStopVo currentStop = stopDao.getFirstStop(currentStopCode);
						String currentStopAddressName = currentStop.getAddressName();

						// The current stop's own address is dropped from the new-stop set so it is
						// not reported as new. This changes the set held by the response.
						if (stopAddressesFromSynclog.contains(currentStopAddressName)) {
							stopAddressesFromSynclog.remove(currentStopAddressName);
						}
					}

					// Keep only the do-not-visit stops that are unknown on the device
					Set<String> frommsynclog = new HashSet<>();

					// Codes are looked up upper-cased, but the original spelling is what goes into
					// the extra. Only codes with no matching stop on the device are kept.
					for (String temp : stopCodesFromSynclog) {
						MdmStopVo firstStop = stopDao.getFirstStop(temp.toUpperCase());
						if (null == firstStop)
							frommsynclog.add(temp);
					}

					// The sets become String arrays for the result intent. Their order follows
					// HashSet iteration and is not stable.
					intent.putExtra("NEW_STOPS_FROM_SYNCLOG",
							stopAddressesFromSynclog.toArray(new String[stopAddressesFromSynclog.size()]));
					intent.putExtra("DO_NOT_VISIT_STOPS_FROM_SYNCLOG",
							frommsynclog.toArray(new String[frommsynclog.size()]));
					intent.putExtra("ADD_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							addDriverTaskStopsFromSynclog.toArray(new String[addDriverTaskStopsFromSynclog.size()]));
					intent.putExtra("REMOVE_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							removeDriverTaskStopsFromSynclog.toArray(new String[removeDriverTaskStopsFromSynclog.size()]));
					intent.putExtra("MODIFY_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							modifyDriverTaskStopsFromSyncLog.toArray(new String[modifyDriverTaskStopsFromSyncLog.size()]));
				}
				
				finish();
			}
		}

		// The hide runs 500 ms later on the main thread. It checks the dialog first because the
		// dialog may already be gone or never shown.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != bgProgressDialog && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}
			}
		}, 500);
		
	}
	
}
