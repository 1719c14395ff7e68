/*
 * Writes the stop's image path onto each will-call event log in the request, and fills in a
 * missing signature name, then reports back to the will-call activity. run casts the callback to
 * MdmWillCallActivity, so the callback passed to the constructor must be that activity. Progress
 * on the activity's background dialog is recordSeq over totalRecords, which is the number of
 * packages picked up at the current stop. Whether or not a request was given, the dialog is
 * dismissed if it is showing, and onDbUpdateTaskComplete receives the response created at the
 * start of run.
 */
package com.jalvovik.mdm.task;

import android.content.Context;

import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskResponse;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.ArrayList;

/**
 * Class that saves the image data and signature info of the will call event logs to the DB
 *
 */
public class SaveWillCallEventDataTask implements Runnable {
	
	private SaveEventDataTaskResponse taskResponse;	
        private MdmTaskCallback taskCallback;
	private MdmWillCallActivity activity;
	private int numberOfPickedUpPkgs;
	/**
	 * Progress denominator, taken from the picked-up package count; the totalRecords > 0 checks
	 * below skip the percentage division when it is zero.
	 */
	private int totalRecords = 0;
	private int recordSeq = 0;
        private SaveEventDataTaskRequest request;

        public SaveWillCallEventDataTask(MdmTaskCallback taskCallback, SaveEventDataTaskRequest request){
            this.taskCallback = taskCallback;
            this.request = request;
        }

	@Override
	public void run() {
		this.taskResponse = new SaveEventDataTaskResponse();
		this.activity = (MdmWillCallActivity) taskCallback;
		Context context = activity.getApplicationContext();
		if(request != null){		
			this.taskResponse.setEndRouteProcess(false);
			this.numberOfPickedUpPkgs = this.activity.mViewModel.getNumberOfPickedUpPkgs(request.getCurrentStopCode());
			
			/* Fetch the data */
			MdmPackageDao MdmPackageDao = new MdmPackageDao(context);
			MdmPackageDao.open();
			
			MdmEventLogDao MdmEventLogDao;
			this.totalRecords = this.numberOfPickedUpPkgs;
			// With nothing picked up, the bar is set straight to its maximum.
			if(this.totalRecords == 0 && this.activity.bgProgressDialog != null){
				this.activity.bgProgressDialog.setProgress(this.activity.bgProgressDialog.getMax());
			}
			MdmEventLogDao = new MdmEventLogDao(context);
			MdmEventLogDao.open();
			ArrayList<MdmEventLogVo> eventLogVos = request.getPackageEventLogsCreatedAtThisStop();
			if(eventLogVos != null){
				for(MdmEventLogVo eventLogVo:eventLogVos){
					MdmPackageDao.getPackage(eventLogVo.getEventTrackingNumber());
					
					eventLogVo.setImageData(request.getImagePath());
					// The request's signature name only fills a null or empty one, and only on
					// logs whose event stop equals the activity's current stop; a name already
					// present is kept.
					if(request.getSignatureName() != null && (eventLogVo.getSignatureName() == null || eventLogVo.getSignatureName().isEmpty()) &&
						activity.currentStop.equals(eventLogVo.getEventStop())){
						eventLogVo.setSignatureName(request.getSignatureName());
					}
					
					MdmEventLogDao.updateEventLogWithImageDataAndSignatureInfo(eventLogVo);
					if (activity.bgProgressDialog != null && this.totalRecords > 0) {
						this.recordSeq++;
						// The division is done in integers before widening to double, so with 3
						// records the first update gives 1*100/3 = 33.
						double percentComplete = this.recordSeq * 100/this.totalRecords;
						int progressComplete = (int) Math.floor(percentComplete);
						activity.bgProgressDialog.setProgress(progressComplete);
					}
				}
			}
			this.activity.dataEntryMethod = "0";
			if (MdmVersionUtil.isGreaterThanOrEqualTo940()) {
				if (request.getImagePath() != null) {
					request.getImagePath();
				}
			}
			// One further step is counted after the loop, on top of one step per event log.
			if (activity.bgProgressDialog != null && this.totalRecords > 0) {
				this.recordSeq++;
				double percentComplete = this.recordSeq * 100/this.totalRecords;
				int progressComplete = (int) Math.floor(percentComplete);
				activity.bgProgressDialog.setProgress(progressComplete);
			}
		}
		
		if (activity.bgProgressDialog != null && activity.bgProgressDialog.isShowing()) {
			activity.bgProgressDialog.dismiss();
		} 
		this.taskCallback.onDbUpdateTaskComplete(this.taskResponse);
		
	}

}
