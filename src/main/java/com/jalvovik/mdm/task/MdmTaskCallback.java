/*
 * Methods through which background tasks hand their result objects back to the activity.
 */
package com.jalvovik.mdm.task;

/**
 * MDM Task Call Back
 */
public interface MdmTaskCallback {
	
	public void onGetSyncLogUpdatesTaskComplete(Object response);

	public void onSyncTaskComplete(Object response);
	
	public void onDbUpdateTaskComplete(Object response);
}
