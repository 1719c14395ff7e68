/*
 * Reconciles the packages of one sort area, or undoes that reconciliation, as a background
 * Runnable that works through the scan activity passed in as its callback. run builds the
 * response, and processSortArea picks the request's packages that are still on the truck and filed
 * under the sort area code or its outer code. For each of these, processPackage adds a
 * reconciliation record, saves numbered package events and then updates or inserts the package
 * row. In undo mode the activity's list of packages already reconciled under the sort area is
 * replayed through its undo action instead. Progress goes to the activity's background dialog as
 * records are handled, and the dialog is dismissed before the callback receives the response.
 */
package com.jalvovik.mdm.task;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskRequest;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskResponse;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReconcileSortAreaTask implements Runnable {

	private ReconcileSortAreaTaskRequest request;
	/**
	 * Count of records handled so far, used as the numerator of the progress percentage; only one
	 * of the two loops runs per task, so it starts from zero for whichever one runs.
	 */
	private int recordSeq = 0;
	
	private MdmTaskCallback taskCallback;
  /**
   * Set in run from the callback and read by every helper below, so the helpers work only after
   * run has assigned it.
   */
  private MdmSwipeViewScanActivity activity;
	private ReconcileSortAreaTaskResponse taskResponse;
	
	public ReconcileSortAreaTask(MdmTaskCallback taskCallback, ReconcileSortAreaTaskRequest request) {
		this.taskCallback = taskCallback;
		this.request = request;
	}
	
	@Override
	public void run() {
		taskResponse = new ReconcileSortAreaTaskResponse();
		taskResponse.setIsUndo(request.isUndo());

    // The callback must be the scan activity; any other callback type makes this cast throw
    // ClassCastException.
    activity = (MdmSwipeViewScanActivity) taskCallback;
		if (request != null) {
			processSortArea(request.getSortAreaCode());
		}
    // The dialog is closed before the callback runs, so the callback sees no open progress dialog.
    if (activity.bgProgressDialog!=null && activity.bgProgressDialog.isShowing())
      activity.bgProgressDialog.dismiss();

	  taskResponse.setIsUndo(request.isUndo());
		taskCallback.onDbUpdateTaskComplete(taskResponse);
	}
	

	/**
	 * In normal mode, only packages still on the truck (onTruck == 1) whose sort area or outer
	 * sort area equals the code are reconciled. In undo mode, the stored sort area drives
	 * everything.
	 */
	private void processSortArea(String sortAreaCode) {
		
	  // Counts only the packages passed to processPackage, not every package in the request list.
	  int pkgCount =0 ;
    MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(activity);
    sortAreaDao.open();
    // The looked-up sort area is used only by the undo branch, which takes its code from it.
    MdmSortAreaVo sortAreaVo = sortAreaDao.getSortArea(sortAreaCode);

		if (!request.isUndo()) {
	    List<MdmPackageVo> pkgList = request.getPkgList();
			
	    int recCount = pkgList.size();
	    // A package matches when its sort area or outer sort area equals the code and it is on the
	    // truck; for example, sort area "A" with outer "B" matches code "B" when onTruck is 1.
	    // Skipped packages still advance the progress bar.
	    for (MdmPackageVo pkg : pkgList) {
          // Check to see if the package is still on truck and in sort area
	      if (((pkg.getSortArea()!=null && pkg.getSortArea().equals(sortAreaCode)) || (pkg.getOuterSortArea() !=null && pkg.getOuterSortArea().equals(sortAreaCode))) && pkg.getOnTruck() ==1) {
              processPackage(pkg.getTrackingNumber(), true);
              pkgCount++;
          }

          if (activity.bgProgressDialog!=null) {
            ++recordSeq;
            // The division is integer division done before the double conversion, so 3 of 7
            // packages gives 300/7 = 42 and the floor changes nothing; recCount is non-zero here
            // because the loop body only runs over a non-empty list.
            double dProgress = (recordSeq*100)/recCount;
            int progress = (int) Math.floor(dProgress);
            activity.bgProgressDialog.setProgress(progress);
          }
		    }
        // Only the normal branch sets the count here; the undo branch sets it in
        // unDoReconcileSortArea.
        taskResponse.setPkgCount(pkgCount);
	  } else {
       this.unDoReconcileSortArea(sortAreaVo);
    }

      // The sort area code goes into the response in both modes.
      taskResponse.setSortAreaCode(request.getSortAreaCode());
	}

	/**
	 * Looks the tracking number up in the activity's pending list, saves the events for whichever
	 * case applies, then writes the package row. When isSortArea is false both sort area codes
	 * stay empty; in this class it is only called with true.
	 */
	private void processPackage(String trackingNumber, boolean isSortArea) {
		boolean isReconciled = false;
  		if (trackingNumber!=null) {
  			// Normalised once, so the database lookup, the records and any inserted row all use
  			// the trimmed upper-case number; the list match is case-insensitive anyway.
  			trackingNumber = trackingNumber.trim().toUpperCase();
  			// A warehouse stop requires a non-null currentStopVo, which is why the event 21 calls
  			// can read its visit id directly; that id equals visitId in that case.
  			boolean isWarehouse = (activity.currentStopVo!=null && "1".equals(activity.currentStopVo.getIsStagingStop()));
  			// Prefers the current stop's visit id and falls back to the activity's own when there
  			// is no stop object.
  			String visitId = activity.currentStopVo != null ? activity.currentStopVo.getCurrentVisitId() : activity.currentVisitId;
          if (activity.packageToBeReconciledList!=null) {
              for (int i = 0; i < activity.packageToBeReconciledList.size(); i++) {
                  MdmPackageVo packageVo = activity.packageToBeReconciledList.get(i);
                  // Empty strings rather than null, so the event calls and the isEmpty check below
                  // never meet null.
                  String packageCurrSortAreaCode = "";
                  String packageNextSortAreaCode = "";

                  if (isSortArea) {
                      packageCurrSortAreaCode = packageVo.getSortArea() != null ? packageVo.getSortArea() : "" ;
                      packageNextSortAreaCode = packageVo.getOuterSortArea() != null ? packageVo.getOuterSortArea() : "";
                  }

				// Not a pickup, or a pickup that was not requested
                if (trackingNumber.equalsIgnoreCase(packageVo.getTrackingNumber())) {
                  // Non-pickups and unrequested pickups choose the event by stop: 21 at a
                  // warehouse stop, 1 when the current stop is the destination, and 8 otherwise.
                  if ((packageVo.getIsPickup() ==0) || ((packageVo.getIsPickup() ==1) && (packageVo.getIsRequested() ==0))) {
                    if (isWarehouse) {
       									//	if this is a warehouse stop, assign package to a sort area
     									activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                        activity.saveReconciliationPackageEvent(21, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, activity.currentStopVo.getCurrentVisitId());
   		              } else if ((packageVo.getDestinationStop()!=null) && packageVo.getDestinationStop().equalsIgnoreCase(activity.currentStop)) {
                        // If it is at the final destination,
                          activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                          activity.saveReconciliationPackageEvent(1, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                      } else {
        					//	   if other stops, assign it to the sort area, get pick up later
     									activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                        // prefer the outer sort area when there is one
                        if (!packageNextSortAreaCode.isEmpty()) {
                          activity.saveReconciliationPackageEvent(8, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageNextSortAreaCode, visitId);
                        } else {
                          activity.saveReconciliationPackageEvent(8, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                        }
   									}
                    isReconciled = true;
                  } else if ((packageVo.getIsPickup() ==1) && (packageVo.getIsRequested() ==1)) {

                    // Requested pickups on the truck use the same three-way choice, but their
                    // event 8 carries the current sort area, never the outer one.
                    if (packageVo.getOnTruck()==1) {
                      if (isWarehouse) {
                        // if this is a warehouse stop, assign package to a sort area
                        activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                        activity.saveReconciliationPackageEvent(21, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, activity.currentStopVo.getCurrentVisitId());
                      } else if ((packageVo.getDestinationStop()!=null)&& packageVo.getDestinationStop().equalsIgnoreCase(activity.currentStop)) {
                      	// If it is at the final destination
                        activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                        activity.saveReconciliationPackageEvent(1, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                      } else {
                 		//Case 2 requested and on truck -> assign sort area
                        activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                        activity.saveReconciliationPackageEvent(8, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                      }
                      isReconciled = true;
                    } else {
                      // Case 3 - Requested, Not On Truck, Offloading at Originating Stop, set status to picked up
                      if ((packageVo.getOnTruck()==0)
                          && (packageVo.getOriginatingStop().equalsIgnoreCase(packageVo.getCurrentStop()))) {
                          String dataEntryMethod = activity.dataEntryMethod; // cache the dataEntryMethod  coming from set the activity. This will be passed to the PackageEvent for saving.
                          // This case saves two events: 7 at the package's originating stop, then,
                          // after the record is added, 8 at the current stop.
                          activity.saveReconciliationPackageEvent(7, packageVo.getPackageId(), trackingNumber, packageVo.getOriginatingStop(), packageCurrSortAreaCode, visitId);
                          activity.dataEntryMethod = dataEntryMethod; // reset it back so that the next event is created with proper dataEntryMethod
                          activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                          activity.saveReconciliationPackageEvent(8, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                          isReconciled = true;
                      }
                      else if ((packageVo.getOnTruck() == 0)
                          && (packageVo.getNextStop().equalsIgnoreCase(packageVo.getCurrentStop()))) {
                          // The message names the package's next stop; the sort area wording
                          // replaces it whenever isSortArea is true.
                          String packageDeliveredMessage = String.format(activity.getString(R.string.package_delivered_to_1), packageVo.getNextStop());
                          if (isSortArea) {
                            packageDeliveredMessage = String.format(activity.getString(R.string.sort_area_delivered_to_1), packageVo.getNextStop());
                          }
                          activity.showErrorMessage(packageDeliveredMessage);
                          String dataEntryMethod = activity.dataEntryMethod; // cache the dataEntryMethod  coming from set the activity. This will be passed to the PackageEvent for saving.
                          activity.saveReconciliationPackageEvent(7, packageVo.getPackageId(), trackingNumber, packageVo.getNextStop(), packageCurrSortAreaCode, visitId);
                          activity.dataEntryMethod = dataEntryMethod; // reset it back so that the next event is created with proper dataEntryMethod
                          activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                          activity.saveReconciliationPackageEvent(8, packageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                          isReconciled = true;
                          }
                        }
                    }
                }
                // Non-matching entries go on to the next one; a matching entry that fits none of
                // the cases, such as a requested pickup off the truck at an unrelated stop, also
                // falls through and leaves the fallback below to handle it.
                if (!isReconciled) {
                    continue;
                }

                // In touch mode 1 the entry stays in the pending list; otherwise it is removed,
                // and the break right after means the shifted indexes are never read.
                if (activity.getTouchModeInSharedPreferences() != 1) {
                    activity.packageToBeReconciledList.remove(i);
                }
                break;
        }
            // Reached when the pending list is null, has no match, or the match fit no case.
            if (!isReconciled) {
                //Check if this is a package with a different next stop
                MdmPackageVo mdmPackageVo = getPackage(trackingNumber);
                if (mdmPackageVo!=null) {
                    String packageCurrSortAreaCode = "";
                    String packageNextSortAreaCode = "";
                    if (isSortArea) {
                        packageCurrSortAreaCode = mdmPackageVo.getSortArea() != null ? mdmPackageVo.getSortArea() : "" ;
                        packageNextSortAreaCode = mdmPackageVo.getOuterSortArea() != null ? mdmPackageVo.getOuterSortArea() : "";
                    }

                    activity.addReconciliationRecord(trackingNumber, packageCurrSortAreaCode, packageNextSortAreaCode);
                    String packageDeliveredMessage = String.format(activity.getString(R.string.package_delivered_to_1), mdmPackageVo.getNextStop());
                    if (isSortArea) {
                        packageDeliveredMessage = String.format(activity.getString(R.string.sort_area_delivered_to_1), mdmPackageVo.getNextStop());
                    }
                    activity.showErrorMessage(packageDeliveredMessage);
                    String dataEntryMethod = activity.dataEntryMethod; // cache the dataEntryMethod  coming from set the activity. This will be passed to the PackageEvent for saving.
                    // A known package outside the pending list gets event 7 at its own next stop,
                    // then 21 or 8 at the current stop.
                    activity.saveReconciliationPackageEvent(7, mdmPackageVo.getPackageId(), trackingNumber, mdmPackageVo.getNextStop(), packageCurrSortAreaCode, visitId);
                    activity.dataEntryMethod = dataEntryMethod; // reset it back so that the next event is created with proper dataEntryMethod
                    if (isWarehouse) {
                        activity.saveReconciliationPackageEvent(21, mdmPackageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, activity.currentStopVo.getCurrentVisitId());
                    } else {
                        activity.saveReconciliationPackageEvent(8, mdmPackageVo.getPackageId(), trackingNumber, activity.currentStop, packageCurrSortAreaCode, visitId);
                    }
                }
                else {
                    // For an unknown tracking number the record has empty codes and the events
                    // carry a null package id and sort area.
                    activity.addReconciliationRecord(trackingNumber, "", "");
                    String dataEntryMethod = activity.dataEntryMethod;
                    activity.saveReconciliationPackageEvent(7, null, trackingNumber, activity.currentStop, null, visitId);
                    activity.dataEntryMethod = dataEntryMethod;
                    if (isWarehouse) {
                        activity.saveReconciliationPackageEvent(21, null, trackingNumber, activity.currentStop, null, activity.currentStopVo.getCurrentVisitId());
                    } else {
                        activity.saveReconciliationPackageEvent(8, null, trackingNumber, activity.currentStop, null, visitId);
                    }
                }
           }
			}

        // The row is written whether or not the number was found in the pending list, so every
        // scanned number ends up off the truck at the current stop.
        MdmPackageVo packageVo;
        packageVo = getPackage(trackingNumber);
        if (packageVo != null) {
            packageVo.setLastScannedDateTime(new Date(Calendar.getInstance().getTime().getTime()));
            // Delivery type 2 marks a sort-area scan and 1 a single-package scan.
            packageVo.setDeliveryType(isSortArea ? 2 : 1);
            packageVo.setOnTruck(0);
            packageVo.setLastScannedStop(request.getCurrentStop());
            packageVo.setLastScannedEvent(activity.getLastScannedEventAtDelivery(packageVo));
            packageVo.setLastScannedVisitId(activity.currentVisitId);
            packageVo.setCurrentStop(request.getCurrentStop());
            updatePackage(packageVo);
        }
  			else {
            // An unknown number is inserted as an unrequested pickup whose originating, current,
            // next and destination stops are all the request's current stop.
            packageVo = new MdmPackageVo();
            packageVo.setTrackingNumber(trackingNumber);
            packageVo.setLastScannedDateTime(new Date(Calendar.getInstance().getTime().getTime()));
            packageVo.setLastScannedStop( request.getCurrentStop());
            packageVo.setLastScannedEvent(activity.getLastScannedEventAtDelivery(packageVo));
            packageVo.setLastScannedVisitId(activity.currentVisitId);
            packageVo.setOnTruck(0);
            packageVo.setIsPickup(1);
            packageVo.setIsRequested(0);
            packageVo.setOriginatingStop(request.getCurrentStop());
            packageVo.setCurrentStop(request.getCurrentStop());
            packageVo.setNextStop(request.getCurrentStop());
            packageVo.setDestinationStop(request.getCurrentStop());
            insertPackage(packageVo);
  			}
  		}
	}
  	
  
  /**
   * Asks the activity for the tracking numbers reconciled under the sort area's code and undoes
   * each one; an empty list sends no progress and leaves the count at zero.
   */
  private void unDoReconcileSortArea(MdmSortAreaVo sortAreaVo){
	  String sortAreaCode = sortAreaVo.getCode();
	  int pkgCount =0;

    ArrayList<String> reconciledPkgList = activity.getReconciledPackagesBySortArea(sortAreaCode);
      
    int recCount =  reconciledPkgList.size();
    for (String trackingNumber : reconciledPkgList) {
        activity.undoReconciliationAction(trackingNumber, true);
        pkgCount++;
        if (activity.bgProgressDialog!=null) {
          ++recordSeq;
          // Same integer percentage as the normal loop; recCount is non-zero whenever this runs.
          double dProgress = (recordSeq*100)/recCount;
          int progress = (int) Math.floor(dProgress);
          activity.bgProgressDialog.setProgress(progress);
        }
     }
   
     taskResponse.setPkgCount(pkgCount);
  }

	/**
	 * Each helper opens a new DAO on the application context for a single call.
	 */
	private MdmPackageVo getPackage(String trackingNumber) {
		MdmPackageDao mdmPackageDao = new MdmPackageDao(activity.getApplicationContext());
		mdmPackageDao.open();
		return mdmPackageDao.getPackage(trackingNumber);
	}
	
	private void updatePackage(MdmPackageVo packageVo) {
		MdmPackageDao mdmPackageDao = new MdmPackageDao(activity.getApplicationContext());
		mdmPackageDao.open();
		mdmPackageDao.updatePackage(packageVo);
	}

	private void insertPackage(MdmPackageVo packageVo) {
		MdmPackageDao mdmPackageDao = new MdmPackageDao(activity.getApplicationContext());
		mdmPackageDao.open();
		mdmPackageDao.insertPackage(packageVo);
	}
}
