package com.jalvovik.mdm.task;

import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.service.vo.MdmGetPackageOrSortAreaInfoResponse;
import com.jalvovik.mdm.service.vo.MdmGetPackageOrSortAreaInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.task.vo.GetPackageOrSortAreaInfoTaskRequest;
import com.jalvovik.mdm.task.vo.GetPackageOrSortAreaInfoTaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Async task for calling the Package Or Sort Area Info web service call
 */
public class GetPackageOrSortAreaInfoTask implements Runnable{
	/** MDM Base Activity */
	private MdmBaseActivity activity;
	
    /** Callback used for communicating the result back to the activity */
    private WeakReference <MdmTaskCallback> taskCallback;
    
    /** Request data for the package or sort area info web service call */
    private GetPackageOrSortAreaInfoTaskRequest request;
	
    /** Response data for the package or sort area info web service call */
	private GetPackageOrSortAreaInfoTaskResponse taskResponse;
	
    /**
     * Constructor method for GetPackageOrSortAreaInfoTask
     * @param activityTaskCallback The reference to the MdmTaskCallback used for communicating back to the activities
     * @param request The request data for the package or sort area info web service call
     */
    public GetPackageOrSortAreaInfoTask(MdmTaskCallback activityTaskCallback, GetPackageOrSortAreaInfoTaskRequest request) {
    	taskCallback =  new WeakReference<MdmTaskCallback>(activityTaskCallback);
    	this.request = request;
	}
	
    /**
     * The web service call in the background thread
     */
	public void run() {
		taskResponse = new GetPackageOrSortAreaInfoTaskResponse();
		taskResponse.setTouchModeUsed(request.isTouchModeUsed());
		taskResponse.setScannedItem(request.getScannedItem());
		
		if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {
			activity = (MdmBaseActivity) taskCallback.get();
			
			MdmGetPackageOrSortAreaInfoResponse serviceResponse = null; 
			serviceResponse = MdmDataUtil.getPackageOrSortAreaInfo(request.getUserName(), request.getSessionId(), null, request.getScannedItem());
			
			if (serviceResponse != null && serviceResponse.getStatus() != null) {
				// The request was successful and the data was present
				if (MdmResponse.SUCCESS.equals(serviceResponse.getStatus().getCode())){
					MdmGetPackageOrSortAreaInfoResultsVo packageOrSortAreaInfoData = serviceResponse.getGetPackageOrSortAreaInfoResults();
					if (packageOrSortAreaInfoData != null) {
						if (packageOrSortAreaInfoData.getPackageData() != null)
							taskResponse.setPackageVoList(packageOrSortAreaInfoData.getPackageData());
						
						if (packageOrSortAreaInfoData.isSortArea().equals("true"))
							taskResponse.setSortArea(true);
					}
				} else if (MdmResponse.APPLICATION_ERROR.equals(serviceResponse.getStatus().getCode()) ||
						MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(serviceResponse.getStatus().getCode()) ||
						MdmResponse.CREDENTIAL_ERROR.equals(serviceResponse.getStatus().getCode())) {
					// An error occurred during the request.
					taskResponse.setResponseError(serviceResponse.getStatus().getCode());
					taskResponse.setMessages((ArrayList) serviceResponse.getMessages());
				}
			}
			
		}
		
		taskCallback.get().onGetSyncLogUpdatesTaskComplete(taskResponse);

	}
	
}
