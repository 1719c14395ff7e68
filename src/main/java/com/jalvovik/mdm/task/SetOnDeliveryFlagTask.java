/*
 * Tells the server that the current vehicle on the current route is out on delivery, and hands the
 * service result to the calling activity. run takes user name and session id from the request, and
 * equipment and route codes from MdmApplication's static fields.
 */
package com.jalvovik.mdm.task;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.service.MdmSetVehicleOnDeliveryService;
import com.jalvovik.mdm.service.vo.MdmSetVehicleOnDeliveryParametersVo;
import com.jalvovik.mdm.service.vo.MdmWsSetVehicleOnDeliveryRequest;
import com.jalvovik.mdm.service.vo.SetVehicleOnDelivery;
import com.jalvovik.mdm.task.vo.TaskRequest;

public class SetOnDeliveryFlagTask implements Runnable {

	private MdmTaskCallback taskCallback;
	
        private String userName, sessionId;
        private TaskRequest request;
        
	public SetOnDeliveryFlagTask(MdmTaskCallback taskCallback, TaskRequest request) {
		this.taskCallback = taskCallback;
                this.request = request;
	}
		
	@Override
	public void run() {	
                // Any other callback type, or a null request, makes run return without a service
                // call or callback.
                if(taskCallback instanceof MdmBaseActivity){	
                    MdmBaseActivity activity = (MdmBaseActivity) taskCallback;

                    if(request != null){
                            userName = request.getUserName();
                            sessionId = request.getSessionId();
                            setVehicleOnDelivery(activity, MdmApplication.currentEquipmentCode, MdmApplication.currentRouteCode);
                    }
                }
	}
	
	private void setVehicleOnDelivery(MdmBaseActivity activity, String currentEquipmentCode, String currentRouteCode) {
		
		/* Prepare the request */
		MdmSetVehicleOnDeliveryParametersVo mdmSetVehicleOnDeliveryParametersVo = new MdmSetVehicleOnDeliveryParametersVo();
		mdmSetVehicleOnDeliveryParametersVo.setRoute(currentRouteCode);
		mdmSetVehicleOnDeliveryParametersVo.setVehicle(currentEquipmentCode);
		
		MdmWsSetVehicleOnDeliveryRequest mdmSetVehicleOnDeliveryRequest = new MdmWsSetVehicleOnDeliveryRequest();
		mdmSetVehicleOnDeliveryRequest.setUserName(userName);
		mdmSetVehicleOnDeliveryRequest.setSessionId(sessionId);
		mdmSetVehicleOnDeliveryRequest.setParameters(mdmSetVehicleOnDeliveryParametersVo);
		SetVehicleOnDelivery mdmSetVehicleOnDelivery = new SetVehicleOnDelivery(mdmSetVehicleOnDeliveryRequest);
		
		/* Do the request */
		MdmSetVehicleOnDeliveryService mdmSetVehicleOnDeliveryService = new MdmSetVehicleOnDeliveryService();
		 
		// The service call runs on whatever thread executes run, and its result goes straight to
		// onSyncTaskComplete on that same thread.
		activity.onSyncTaskComplete(mdmSetVehicleOnDeliveryService.setVehicleOnDelivery(mdmSetVehicleOnDelivery));
	}
	
}
