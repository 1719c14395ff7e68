/*
 * Applies a sort-area-wide delivery, drop-off, pickup or undo to the packages the scan activity
 * lists under a sort area code, as a background Runnable. run asks the activity how many packages
 * match, fetches them in pages of 100 by offset, and for each page marks on-truck packages
 * delivered or dropped off, marks them picked up, or undoes them, saving numbered package events
 * along the way. After the last page, or on every page in the delivery-undo branch, it saves or
 * deletes the sort area's own event log entry. It then updates the sort area, dismisses the
 * progress dialog and returns the response through the callback. Unless the callback is the scan
 * activity, the sort area work, the dialog dismissal and the callback are all skipped.
 */
package com.jalvovik.mdm.task;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskResponse;

import java.util.ArrayList;

public class SaveSortAreaDataTask implements Runnable {
	private SaveSortAreaDataTaskRequest request;
	private SaveSortAreaDataTaskResponse taskResponse;
	/**
	 * Running count of packages handled across all pages; the numerator of the progress
	 * percentage.
	 */
	private int recordSeq = 0;

	private MdmTaskCallback taskCallback;
	
	public SaveSortAreaDataTask(MdmTaskCallback taskCallback, SaveSortAreaDataTaskRequest request) {
		this.taskCallback = taskCallback;
		this.request = request;
	}

	@Override
  public void run () {
		MdmApplication.getApplicationInstance().disableScanner();
    taskResponse = new SaveSortAreaDataTaskResponse();
    taskResponse.setIsUndo(request.isUndo());
		ArrayList<MdmPackageVo> pkgList = null;
    Integer batchSizeInt =0;
    Integer noOfBatchesInt =0;
    Integer recCountInt =0;

    if (taskCallback instanceof MdmSwipeViewScanActivity) {
      MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) taskCallback;
      if (request != null) {

        // The count query uses the same three branches as the page query below (staging with no
        // stop, pickup by current stop, otherwise by current stop), so the pages cover exactly
        // what was counted.
        if (request.isStagingStop()) {
          recCountInt = activity.getPackageCountForSortArea(request.getSortAreaCode(), null);
        } else if (request.isPickup()) {
          recCountInt = activity.getPackageCountForPickupBySortArea(request.getSortAreaCode(), request.getCurrentStop());
        } else {
          recCountInt = activity.getPackageCountForSortArea(request.getSortAreaCode(), request.getCurrentStop());
        }

        if (recCountInt > 0) {
          batchSizeInt = 100;
          // Ceiling division: 250 packages give 250/100 = 2 plus one for the remainder, so 3
          // pages, while 200 gives exactly 2. A count of zero leaves zero pages, so the loop and
          // its last-page event logs are skipped.
          noOfBatchesInt = (recCountInt / batchSizeInt);

          if (recCountInt != (batchSizeInt * noOfBatchesInt)) {
            ++noOfBatchesInt;
          }

        }

        MdmApplication.getApplicationInstance().disableScanner();
        for (int m = 0; m < noOfBatchesInt; m++) {
          if (request.isStagingStop()) {
            // The offset is 100 times the page number, so the third page of 250 starts at 200.
            pkgList = activity.getPackagesForSortArea(request.getSortAreaCode(), null, batchSizeInt * m);
          } else if (request.isPickup()) {
            pkgList = activity.getPackagesForPickupBySortArea(request.getSortAreaCode(), request.getCurrentStop(), batchSizeInt * m);
          } else {
            pkgList = activity.getPackagesForSortArea(request.getSortAreaCode(), request.getCurrentStop(), batchSizeInt * m);
          }
          String dataEntryMethod = request.getDataEntryMethod();
          boolean isStagingStop = request.isStagingStop();
          boolean isWarehouseStop = request.isWarehouse();

          // The non-short-circuit & acts like && here, since both sides are plain boolean calls;
          // this branch is a forward delivery or drop-off.
          if (!request.isUndo() & !request.isPickup()) {
            for (MdmPackageVo pkg : pkgList) {
              if (activity.bgProgressDialog!=null) {
                ++recordSeq;
                // Integer division before the double conversion: with 150 packages the 75th gives
                // 7500/150 = 50.
                double dProgress = (recordSeq*100)/recCountInt;
                int progress = (int) Math.floor(dProgress);
                activity.bgProgressDialog.setProgress(progress);
              }
              // Only packages still on the truck change, but every package advances the progress
              // bar.
              if (pkg.getOnTruck() == 1) {
                // Reassigned before each package, so every event below reads the request's entry
                // method from the activity.
                activity.dataEntryMethod = dataEntryMethod;
                if (isStagingStop){
                  activity.setPackageAsDroppedOff(pkg.getTrackingNumber(), 2, request.getCurrentStop());
                  if (request.isDeliverSortArea()) {
                    // When delivering the whole sort area, the sort area code goes in the position
                    // where the other calls pass the tracking number.
                    activity.savePackageEvent(21, pkg.getPackageId(), request.getSortAreaCode(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                  } else {
                    activity.savePackageEvent(21, pkg.getPackageId(), pkg.getTrackingNumber(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                  }
                }else {
                  activity.setPackageAsDelivered(pkg.getTrackingNumber(), 2, request.getCurrentStop());
                  // Event 8 is saved only at a warehouse stop when the current stop differs from
                  // the package's destination; otherwise event 1.
                  if (!request.getCurrentStop().equals(pkg.getDestinationStop()) && isWarehouseStop) {
                    activity.savePackageEvent(8, pkg.getPackageId(), pkg.getTrackingNumber(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                  } else {
                    activity.savePackageEvent(1, pkg.getPackageId(), pkg.getTrackingNumber(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                  }
                }
              }
            }


            // The sort area log is saved once, after the last page: 45 for a sort-area delivery at
            // a staging stop, 29 otherwise.
            if (m == noOfBatchesInt - 1) {
              if (request.isDeliverSortArea() && isStagingStop) {
                activity.saveSortAreaEventLog(45, request.getCurrentStop(), request.getSortAreaCode(), request.getVisitId(), request.getDataEntryMethod());
              } else {
                activity.saveSortAreaEventLog(29, request.getCurrentStop(), request.getSortAreaCode(), request.getVisitId(), request.getDataEntryMethod());
              }
            }

          } else {
            if (request.isPickup()) {
                for (MdmPackageVo pkg : pkgList) {
                  if (activity.bgProgressDialog!=null) {
                    ++recordSeq;
                    double dProgress = (recordSeq*100)/recCountInt;
                    int progress = (int) Math.floor(dProgress);
                    activity.bgProgressDialog.setProgress(progress);
                  }
                    activity.dataEntryMethod = dataEntryMethod;
                    if (request.isUndo()) {
                      // The code is first checked as an outer sort area code, and only then as a
                      // sort area code.
                      boolean isOuterSortAreaCode = activity.isOuterSortAreaCode(request.getSortAreaCode());
                      boolean isSortArea = isOuterSortAreaCode;
                      if (!isOuterSortAreaCode) {
                        isSortArea = activity.isSortAreaCode(request.getSortAreaCode());
                      }
                        activity.processUndoPackage(pkg.getTrackingNumber(), isSortArea, isOuterSortAreaCode);
                    } else {
                        // Marked picked up with type 2; event 27 at a staging stop, 7 otherwise.
                        activity.setPackageAsPickedUp(pkg.getTrackingNumber(), 2);
                      if (isStagingStop) {
                        activity.savePackageEvent(27, pkg.getPackageId(), pkg.getTrackingNumber(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                      } else {
                          activity.savePackageEvent(7, pkg.getPackageId(), pkg.getTrackingNumber(), request.getSortAreaCode(), request.getCurrentStop(), request.getVisitId(), pkg.getOuterSortArea());
                      }
                    }
                }
                // On the last page an undo deletes the 44 log entry, and a forward pickup saves
                // one.
                if (m == noOfBatchesInt - 1) {
                  if (request.isUndo()) {
                      activity.deleteSortAreaEventLog(request.getSortAreaCode(), request.getVisitId(), 44);
                  } else {
                      activity.saveSortAreaEventLog(44, request.getCurrentStop(), request.getSortAreaCode(), request.getVisitId(), request.getDataEntryMethod());
                  }
                }

            } else {

                for (MdmPackageVo pkg : pkgList) {
                  if (activity.bgProgressDialog!=null) {
                    ++recordSeq;
                    double dProgress = (recordSeq*100)/recCountInt;
                    int progress = (int) Math.floor(dProgress);
                    activity.bgProgressDialog.setProgress(progress);
                  }
                    boolean isOuterSortAreaCode = activity.isOuterSortAreaCode(request.getSortAreaCode());
                    boolean isSortArea = isOuterSortAreaCode;
                    if (!isOuterSortAreaCode) {
                        isSortArea = activity.isSortAreaCode(request.getSortAreaCode());
                    }
                    activity.processUndoPackage(pkg.getTrackingNumber(), isSortArea, isOuterSortAreaCode);
                }
                // In this undo branch the flag and the log deletion run on each page rather than
                // only after the last one.
                if (request.isDeliverSortArea()) {
                  activity.isUndoScanDone = true;
                  if (isStagingStop) {
                    activity.deleteSortAreaEventLog(request.getSortAreaCode(), request.getVisitId(), 45);
                  } else {
                    activity.deleteSortAreaEventLog(request.getSortAreaCode(), request.getVisitId(), 29);
                  }
                }

            }
          }
        }
      }

      // The sort area update gets false for pickups and for undo, and true only for a forward
      // delivery.
      if (request.isPickup()) {
        activity.updateSortArea(request.getSortAreaCode(), false, activity.dataEntryMethod);
      } else {
        boolean isUpdate = !request.isUndo();
        activity.updateSortArea(request.getSortAreaCode(), isUpdate, activity.dataEntryMethod);
      }
      if (activity.bgProgressDialog!=null && activity.bgProgressDialog.isShowing())
          activity.bgProgressDialog.dismiss();

      // The callback is reached only when the callback is the scan activity.
      taskCallback.onDbUpdateTaskComplete(taskResponse);
    }
	}
}
