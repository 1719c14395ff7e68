/*
 * Turns the SOAP reply of the package-or-sort-area lookup into an
 * MdmGetPackageOrSortAreaInfoResultsVo, and does the whole parse inside the constructor. The
 * superclass constructor must run first, because the build step reads the inherited status and
 * soapObject. The build step walks the results element once. It keeps the sort-area flag, and for
 * each package element it creates an MdmVehiclePackageVo. It then passes that package to a helper,
 * which attaches one detail object per row of the package's nested detail data.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MdmGetPackageOrSortAreaInfoResponse extends MdmMessageResponse {
	/**
	 * Element name under which the reply carries the results container.
	 */
	private static final String GET_PACKAGE_OR_SORTAREA_INFO_RESULTS_PROPERTY = "getPackageOrSortAreaInfoResults";
	/**
	 * Stays null when the status is not the inherited SUCCESS code or when the results element is
	 * absent, so callers must check for null before reading it.
	 */
	private MdmGetPackageOrSortAreaInfoResultsVo getPackageOrSortAreaInfoResults;

	public MdmGetPackageOrSortAreaInfoResponse(SoapObject soapObject) {
		super(soapObject);
		// Must follow super(soapObject), since parsing depends on the status and SOAP object set
		// up by the superclass.
		buildPackageOrSortAreaInfoResultsVo();
	}

	public MdmGetPackageOrSortAreaInfoResultsVo getGetPackageOrSortAreaInfoResults() {
		return getPackageOrSortAreaInfoResults;
	}

	public void setGetPackageOrSortAreaInfoResults(MdmGetPackageOrSortAreaInfoResultsVo getPackageOrSortAreaInfoResults) {
		this.getPackageOrSortAreaInfoResults = getPackageOrSortAreaInfoResults;
	}

	private void buildPackageOrSortAreaInfoResultsVo() {
		// Any other status skips parsing entirely, so a failed call never yields a partial results
		// object.
		if (SUCCESS.equals(getStatus().getCode())) {
			// getPropertySafely with a null default gives null rather than failing when the
			// element is missing, and the null check below relies on that.
			SoapObject packageInfoResultsObject = (SoapObject) soapObject.getPropertySafely(GET_PACKAGE_OR_SORTAREA_INFO_RESULTS_PROPERTY, null);

			if (packageInfoResultsObject != null) {
				getPackageOrSortAreaInfoResults = new MdmGetPackageOrSortAreaInfoResultsVo();

				// Properties are visited by index, so packages are appended in the order the reply
				// lists them. If several properties are named packageList, each one becomes its
				// own package.
				int count = packageInfoResultsObject.getPropertyCount();
				for (int i = 0; i < count; i++) {
					PropertyInfo pInfo = new PropertyInfo();
					packageInfoResultsObject.getPropertyInfo(i, pInfo);

					// The scanned-sort-area flag is kept as the property's text form and is not
					// parsed into a boolean.
					if (pInfo.getName().equals(MdmGetPackageOrSortAreaInfoResultsVo.IS_SCANNED_VALUE_SORT_AREA_PROPERTY)) {
						getPackageOrSortAreaInfoResults.setSortArea(packageInfoResultsObject.getProperty(i).toString());
					}

					if (pInfo.getName().equals(MdmGetPackageOrSortAreaInfoResultsVo.GET_PACKAGE_INFO_LIST_PROPERTY)) {
						SoapObject packageInfoListObject = (SoapObject) packageInfoResultsObject.getProperty(i);
						MdmVehiclePackageVo vehicleLoadPackage = new MdmVehiclePackageVo();

						// Each field is read by name, so a missing field does not stop the parse
						// of the rest of the package.
						vehicleLoadPackage.setSyncLogEntryType(packageInfoListObject.getPrimitivePropertySafelyAsString("syncLogEntryType"));
						vehicleLoadPackage.setTrackingNumber(packageInfoListObject.getPrimitivePropertySafelyAsString("trackingNumber"));
						vehicleLoadPackage.setIsPickup(packageInfoListObject.getPrimitivePropertySafelyAsString("isPickup"));
						vehicleLoadPackage.setOriginatingStop(packageInfoListObject.getPrimitivePropertySafelyAsString("originatingStop"));
						vehicleLoadPackage.setDestinationStop(packageInfoListObject.getPrimitivePropertySafelyAsString("destinationStop"));
						vehicleLoadPackage.setOnTruck(packageInfoListObject.getPrimitivePropertySafelyAsString("onTruck"));
						vehicleLoadPackage.setNextStop(packageInfoListObject.getPrimitivePropertySafelyAsString("nextStop"));
						vehicleLoadPackage.setSortArea(packageInfoListObject.getPrimitivePropertySafelyAsString("sortArea"));
						// The reply's sortArea2 element feeds the outer sort area, not a second
						// plain sort area.
						vehicleLoadPackage.setOuterSortArea(packageInfoListObject.getPrimitivePropertySafelyAsString("sortArea2"));
						vehicleLoadPackage.setManifestNumber(packageInfoListObject.getPrimitivePropertySafelyAsString("manifestNumber"));
						vehicleLoadPackage.setPackageId(packageInfoListObject.getPrimitivePropertySafelyAsString("packageId"));
						vehicleLoadPackage.setCurrentStop(packageInfoListObject.getPrimitivePropertySafelyAsString("currentStop"));
						vehicleLoadPackage.setDeliveryComment(packageInfoListObject.getPrimitivePropertySafelyAsString("deliveryComment"));
						vehicleLoadPackage.setJobNumber(packageInfoListObject.getPrimitivePropertySafelyAsString("jobNumber"));

						// When packageDetailsData is absent this is null, and the helper then adds
						// no details.
						SoapObject packageDetailsObject = (SoapObject) packageInfoListObject.getPropertySafely("packageDetailsData", null);
						// Details are attached before the package is added to the results, so each
						// listed package already carries its detail rows.
						buildVehiclePackageDetailVo(packageDetailsObject, vehicleLoadPackage);

						getPackageOrSortAreaInfoResults.addPackageData(vehicleLoadPackage);
					}
				}
			}
		}
	}

	/**
	 * Each child of the detail container is treated as one row and cast to SoapObject. Each row
	 * becomes one MdmVehiclePackageVo detail, appended in index order.
	 */
	private void buildVehiclePackageDetailVo(SoapObject vehiclePackageDetailSoapObject, MdmVehiclePackageVo vehiclePackage) {
		if (vehiclePackageDetailSoapObject != null) {
			int count = vehiclePackageDetailSoapObject.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject packageDetailRow = (SoapObject) vehiclePackageDetailSoapObject.getProperty(i);
				MdmVehiclePackageDetailVo detail = new MdmVehiclePackageDetailVo();

				detail.setPackageDetailSequence(packageDetailRow.getPrimitivePropertySafelyAsString("packageDetailSequence"));
				detail.setItemNumber(packageDetailRow.getPrimitivePropertySafelyAsString("itemNumber"));
				detail.setItemDescription(packageDetailRow.getPrimitivePropertySafelyAsString("itemDescription"));
				detail.setItemQuantity(packageDetailRow.getPrimitivePropertySafelyAsString("itemQuantity"));
				detail.setItemUom(packageDetailRow.getPrimitivePropertySafelyAsString("itemUom"));

				// Weights that come back empty are stored as "0" instead of an empty string. For
				// example, a row with unitWeightKg "" and unitWeightLbs "2.2" ends up as kg "0"
				// and lbs "2.2".
				if (!packageDetailRow.getPrimitivePropertySafelyAsString("unitWeightKg").isEmpty()) {
					detail.setUnitWeightKg(packageDetailRow.getPrimitivePropertySafelyAsString("unitWeightKg"));
				} else {
					detail.setUnitWeightKg("0");
				}

				// Same defaulting rule as the kilogram weight, applied on its own, so either unit
				// can be zero-filled while the other keeps its value.
				if (!packageDetailRow.getPrimitivePropertySafelyAsString("unitWeightLbs").isEmpty()) {
					detail.setUnitWeightLbs(packageDetailRow.getPrimitivePropertySafelyAsString("unitWeightLbs"));
				} else {
					detail.setUnitWeightLbs("0");
				}

				vehiclePackage.addPackageDetailData(detail);
			}
		}

	}
}
