/*
 * Parses a getAssignments SOAP reply into an MdmGetAssignmentsResultsVo holding a sort area,
 * location code, stop code, a list of stop assignments and one route assignment. The constructor
 * lets the parent wrap the reply and then builds the results. The results exist only when the
 * status code is a success and the getAssignmentsResults element is present; otherwise the getter
 * returns null. Each property is read defensively, so a missing or malformed element leaves its
 * field null or empty instead of failing construction.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Class GetAssignmentsResponse.
 */
public class GetAssignmentsResponse extends MdmMessageResponse {

	/** The Constant GET_ASSIGNMENTS_RESULTS_PROPERTY. */
	private static final String GET_ASSIGNMENTS_RESULTS_PROPERTY = "getAssignmentsResults";

	/** The Constant SORT_AREA_CODE_PROPERTY. */
	public static final String SORT_AREA_CODE_PROPERTY = "sortArea";

	/** The Constant LOCATION_CODE_PROPERTY. */
	public static final String LOCATION_CODE_PROPERTY = "locationCode";

	/** The Constant STOP_CODE_PROPERTY. */
	public static final String STOP_CODE_PROPERTY = "stopCode";

	/** The Constant STOP_ASSIGNMENTS_PROPERTY. */
	public static final String STOP_ASSIGNMENTS_PROPERTY = "stopAssignment";

	/** The Constant ROUTE_ASSIGNMENT_PROPERTY. */
	public static final String ROUTE_ASSIGNMENT_PROPERTY = "routeAssignment";

	/** The get assignments results. */
	private MdmGetAssignmentsResultsVo getAssignmentsResults;

	/**
	 * Instantiates a new gets the assignments response.
	 *
	 * @param soapObject the soap object
	 */
	public GetAssignmentsResponse(SoapObject soapObject) {
		super(soapObject);

		// Must run after super(soapObject), because it reads this.soapObject and the status
		// inherited from the parent.
		buildMdmGetAssignmentsResultsVo();
	}

	/**
	 * Gets the assignments results.
	 *
	 * @return the assignments results
	 */
	public MdmGetAssignmentsResultsVo getAssignmentsResults() {
		return this.getAssignmentsResults;
	}

	/**
	 * Sets the assignments results.
	 *
	 * @param getAssignmentsResults the new assignments results
	 */
	public void setAssignmentsResults(
			MdmGetAssignmentsResultsVo getAssignmentsResults) {
		this.getAssignmentsResults = getAssignmentsResults;
	}

	/**
	 * Builds the mdm get assignments results vo.
	 */
	private void buildMdmGetAssignmentsResultsVo() {
		if (SUCCESS.equals(getStatus().getCode())) {
			SoapObject assignmentsResultsSoapObj = (SoapObject) this.soapObject
					.getPropertySafely(GET_ASSIGNMENTS_RESULTS_PROPERTY, null);
			if (null != assignmentsResultsSoapObj) {
				// The results object is created before the detail builder runs, because that
				// builder writes straight into this field.
				this.getAssignmentsResults = new MdmGetAssignmentsResultsVo();
				buildGetAssignmentsResultsVo(assignmentsResultsSoapObj);
			}
		}

	}

	/**
	 * Builds the get assignments results vo.
	 *
	 * @param soapObj the soap obj
	 */
	private void buildGetAssignmentsResultsVo(SoapObject soapObj) {
		// The argument is not used here; the same element is fetched again from the reply, and the
		// caller has already checked that it is non-null.
		SoapObject assignmentsResultsSoapObj = (SoapObject) this.soapObject
				.getPropertySafely(GET_ASSIGNMENTS_RESULTS_PROPERTY, null);
		MdmRouteVo routeAssignment = null;
		List<MdmStopVo> stopAssignment = new ArrayList<MdmStopVo>();
		String sortArea = null;
		String locationCode = null;
		String stopCode = null;
		int count = 0;

		// Each scalar is read in its own try block, because getProperty throws when a property is
		// absent. A missing one leaves only that value null, and the others are still read.
		try {
			sortArea = assignmentsResultsSoapObj
					.getProperty(SORT_AREA_CODE_PROPERTY).toString();
		} catch (RuntimeException e) {
			// ignore, the property does not exist
		}
		try {
			locationCode = assignmentsResultsSoapObj.getProperty(
					LOCATION_CODE_PROPERTY).toString();
		} catch (RuntimeException e) {
			// ignore, the property does not exist
		}
		try {
			stopCode = assignmentsResultsSoapObj
					.getProperty(STOP_CODE_PROPERTY).toString();
		} catch (RuntimeException e) {
			// ignore, the property does not exist
		}

		// Walks every child by index because stopAssignment can repeat. For example, children
		// sortArea, locationCode, stopAssignment A, an empty stopAssignment and routeAssignment R
		// give a count of 5, a stop list holding only A, and route R. A RuntimeException anywhere,
		// such as a child that is not a SoapObject, ends the loop early but keeps the stops
		// gathered so far.
		try {
			count = assignmentsResultsSoapObj.getPropertyCount();

			for (int i = 0; i < count; i++) {
				PropertyInfo info = new PropertyInfo();
				assignmentsResultsSoapObj.getPropertyInfo(i, info);
				if (info.getName().equals(STOP_ASSIGNMENTS_PROPERTY)) {
					SoapObject stopAssignmentSoapObj = (SoapObject) assignmentsResultsSoapObj
							.getProperty(i);

					// Skips stop entries whose value prints as anyType{} (compared ignoring case),
					// so empty elements do not become blank stops.
					if (!info.getValue().toString()
							.equalsIgnoreCase("anyType{}")) {
						MdmStopVo stopVo = new MdmStopVo();
						stopVo.setStopCode(stopAssignmentSoapObj
								.getPropertySafelyAsString(STOP_CODE_PROPERTY));
						stopVo.setName(stopAssignmentSoapObj
								.getPropertySafelyAsString("name"));
						stopVo.setAddress1(stopAssignmentSoapObj
								.getPropertySafelyAsString("address1"));
						stopVo.setAddress2(stopAssignmentSoapObj
								.getPropertySafelyAsString("address2"));

						stopVo.setAddress3(stopAssignmentSoapObj
								.getPropertySafelyAsString("address3"));

						stopVo.setAddress4(stopAssignmentSoapObj
								.getPropertySafelyAsString("address4"));
						stopVo.setAddress5(stopAssignmentSoapObj
								.getPropertySafelyAsString("address5"));
						stopVo.setCity(stopAssignmentSoapObj
								.getPropertySafelyAsString("city"));
						stopVo.setContact(stopAssignmentSoapObj
								.getPropertySafelyAsString("contact"));
						stopVo.setCountry(stopAssignmentSoapObj
								.getPropertySafelyAsString("country"));
						stopVo.setEmail(stopAssignmentSoapObj
								.getPropertySafelyAsString("email"));
						stopVo.setPhone(stopAssignmentSoapObj
								.getPropertySafelyAsString("phone"));
						stopVo.setFax(stopAssignmentSoapObj
								.getPropertySafelyAsString("fax"));
						stopVo.setProvinceState(stopAssignmentSoapObj
								.getPropertySafelyAsString("provinceState"));
						stopVo.setPostalZipCode(stopAssignmentSoapObj
								.getPropertySafelyAsString("postalZipCode"));
						stopAssignment.add(stopVo);
					}
				}
				// A child name can match only one of the two checks. If several routeAssignment
				// children occur, the last one overwrites the earlier ones.
				if (info.getName().equals(ROUTE_ASSIGNMENT_PROPERTY)) {
					SoapObject routeAssignmentSoapObj = (SoapObject) assignmentsResultsSoapObj
							.getProperty(i);
					MdmRouteVo routeVo = new MdmRouteVo();
					routeVo.setRouteCode(routeAssignmentSoapObj
							.getPropertySafelyAsString("routeCode"));
					routeVo.setDesc1(routeAssignmentSoapObj
							.getPropertySafelyAsString("description1"));
					routeVo.setDesc2(routeAssignmentSoapObj
							.getPropertySafelyAsString("description2"));
					routeAssignment = routeVo;
				}
			}
		} catch (RuntimeException e) {

			// ignore, the property does not exist

		}

		// All five fields are set even after an early exit from the loop. Callers therefore see
		// null scalars, a possibly empty list and a possibly null route rather than partly built
		// state.
		this.getAssignmentsResults.setLocation(locationCode);
		this.getAssignmentsResults.setSortArea(sortArea);
		this.getAssignmentsResults.setStopCode(stopCode);
		this.getAssignmentsResults.setStopAssignments(stopAssignment);
		this.getAssignmentsResults.setRouteAssignment(routeAssignment);
	}

}
