package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class CreateAssignmentResponse.
 */
public class CreateAssignmentResponse extends MdmMessageResponse {

	/** The Constant GET_CREATE_ASSIGNMENT_RESULTS_PROPERTY. */
	private static final String GET_CREATE_ASSIGNMENT_RESULTS_PROPERTY = "assignResult";

	/** The Constant TASK_ID_RESULTS_PROPERTY. */
	public static final String TASK_ID_RESULTS_PROPERTY = "taskId";

	/** The task id. */
	private String taskId;

	/**
	 * Instantiates a new creates the assignment response.
	 *
	 * @param soapObject the soap object
	 */
	public CreateAssignmentResponse(SoapObject soapObject) {
		super(soapObject);

		// This runs after super because parsing reads this.soapObject, which the base constructor
		// has set.
		buildAssignmentResponse();
	}

	/**
	 * Builds the assignment response.
	 */
	private void buildAssignmentResponse() {
		SoapObject assignmentResultsSoapObj = (SoapObject) this.soapObject
				.getPropertySafely(GET_CREATE_ASSIGNMENT_RESULTS_PROPERTY,
						null);
				
		// When the result element is absent, taskId stays null.
		if(null != assignmentResultsSoapObj){
			
			// A missing taskId property makes getProperty throw; the exception is swallowed and
			// taskId keeps its previous value, null.
			try {
				
				setTaskId(assignmentResultsSoapObj.getProperty(TASK_ID_RESULTS_PROPERTY).toString());
				
			} catch (RuntimeException e) {
				
				// ignore, the property does not exist
				
			}
			
		}
		
	}

	/**
	 * Gets the task id.
	 *
	 * @return the task id
	 */
	public String getTaskId() {
		return this.taskId;
	}

	/**
	 * Sets the task id.
	 *
	 * @param taskId the new task id
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	
}
