package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class CreateUnAssignmentResponse.
 */
public class CreateUnAssignmentResponse extends MdmMessageResponse {

	/** The Constant GET_CREATE_UN_ASSIGNMENT_RESULTS_PROPERTY. */
	private static final String GET_CREATE_UN_ASSIGNMENT_RESULTS_PROPERTY = "assignResults";

	/** The get create un assignment results. */
	private MdmCreateUnAssignmentResultsVo getCreateUnAssignmentResults;

	/**
	 * Instantiates a new creates the un assignment response.
	 *
	 * @param soapObject the soap object
	 */
	public CreateUnAssignmentResponse(SoapObject soapObject) {
		super(soapObject);

		// This runs after super so that the status and this.soapObject are already available.
		buildMdmCreateUnAssignmentResultsVo();
	}

	/**
	 * Builds the mdm create un assignment results vo.
	 */
	private void buildMdmCreateUnAssignmentResultsVo() {
		// Results are read only on a success status; on any other status the results field stays
		// null.
		if (SUCCESS.equals(this.getStatus().getCode())) {
			SoapObject assignmentResultsSoapObj = (SoapObject) this.soapObject
					.getPropertySafely(
							GET_CREATE_UN_ASSIGNMENT_RESULTS_PROPERTY, null);
			if (null != assignmentResultsSoapObj) {
				// The results object exists only when the status is success and the
				// "assignResults" element is present.
				this.getCreateUnAssignmentResults = new MdmCreateUnAssignmentResultsVo();
				buildCreateAssignmentResultsVo(assignmentResultsSoapObj);
			}
		}
	}

	/**
	 * Builds the create assignment results vo.
	 *
	 * @param soapObj the soap obj
	 */
	@SuppressWarnings("unused")
	private void buildCreateAssignmentResultsVo(SoapObject soapObj) {

	}

}
