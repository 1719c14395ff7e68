/*
 * Downloads the reference stop list for a login activity, saves it locally and drives the
 * activity's progress dialog. run fetches the stops with the stored credentials and modifiedOn
 * value, passes a non-empty list to insertOrUpdateReferenceStopData, which saves each stop through
 * one opened DAO and advances the dialog, and otherwise jumps the dialog to its maximum. The
 * dialog is then dismissed and the activity finished. totalRecords must be set before the insert
 * loop because the percentage divides by it.
 */
package com.jalvovik.mdm.task;

import android.content.Context;

import com.jalvovik.mdm.auth.JalvovikLoginActivity;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;

import java.util.List;

public class LoadStopsTask implements Runnable {
	private Context context;
	private String userName;
	private String sessionId;
	private String modifiedOn;
	private int totalRecords = 0;
	private int recordSeq = 0;
		
	public LoadStopsTask(Context context, String userName, String sessionId, String modifiedOn) {
		super();
		this.context = context;
		this.userName = userName;
		this.sessionId = sessionId;
		this.modifiedOn = modifiedOn;
	}

	@Override
	public void run() {
		// Any other context makes the task do nothing, since the dialog and finish call belong to
		// the login activity.
		if (context instanceof JalvovikLoginActivity) {
			JalvovikLoginActivity activity = (JalvovikLoginActivity)context;

			List<MdmVehicleStopVo> stopListFromServer = MdmDataUtil.getStopListFromServer(userName, sessionId, modifiedOn);
			if (stopListFromServer != null && !stopListFromServer.isEmpty()) {
				totalRecords = stopListFromServer.size();
				if (activity.bgProgressDialog != null && totalRecords == 0) {
					activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
				}
				insertOrUpdateReferenceStopData(activity, stopListFromServer);
			} else {
				if (activity.bgProgressDialog != null) {
					activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
				}
			}
			
			//Close the Progress Dialog once the sync has been completed
			if (activity.bgProgressDialog != null) {
				if (activity.bgProgressDialog.isShowing()) {
					activity.bgProgressDialog.dismiss();
				}
			}
			// Runs whether or not any stops were received.
			activity.finish();

		}
	}
	
	/**
	 * Inserts or updates the passed in stop list
	 * @param stopList The list of stops that need to be inserted or updated
	 */
	private void insertOrUpdateReferenceStopData(JalvovikLoginActivity activity, List<MdmVehicleStopVo> stopList){
		// Save the data retrieved from the web service to local database
		if(stopList != null){
			MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(context);
			referenceStopDao.open();
			for (MdmVehicleStopVo vo : stopList){
				MdmReferenceStopUtil.insertOrUpdateReferenceStopData(referenceStopDao, vo);
				int percent = 0;
				if (activity.bgProgressDialog != null) {
					recordSeq = ++recordSeq;
					// Integer percentage of stops saved so far: the third of four stops gives
					// 3*100/4 = 75, and multiplying before dividing keeps it from truncating to 0.
					percent = recordSeq*100 / totalRecords;
					activity.bgProgressDialog.setProgress(percent);
				}
			}
		}
	}	
}
