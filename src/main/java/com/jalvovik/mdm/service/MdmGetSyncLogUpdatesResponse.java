/*
 * Turns the SOAP reply of a sync-log update call into one MdmGetSyncLogUpdatesResultsVo while the
 * object is being constructed. The constructor hands the SoapObject to the superclass.
 * buildSyncLogUpdatesResultsVo then reads the "getSyncLogUpdatesResults" child through the
 * inherited soapObject field and walks that child's properties once, in order. Each property named
 * "stopList", "packageList" or "driverTaskList" becomes one stop, package or driver task value
 * object, appended to its own results object, and "currentSyncLogId" sets the sync log id.
 * Packages get their line items from buildVehiclePackageDetailVo, and parse failures are not
 * caught anywhere in this class.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.service.vo.MdmDriverTaskInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetSyncLogUpdatesResultsVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmPackageInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmStopInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageDetailVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MdmGetSyncLogUpdatesResponse extends MdmMessageResponse {
	/**
	 * Name of the top-level reply property that holds every stop, package and driver task entry
	 * and the current sync log id.
	 */
	private static final String GET_SYNC_LOG_UPDATES_RESULTS_PROPERTY = "getSyncLogUpdatesResults";

	/**
	 * Stays null when the reply has no results property, unless the setter later assigns one.
	 */
	private MdmGetSyncLogUpdatesResultsVo getSyncLogUpdatesResults;

	/**
	 * Building runs inside the constructor, so the results are complete when it returns. A
	 * NumberFormatException or ClassCastException raised while parsing escapes the constructor,
	 * and no response object is produced.
	 */
	public MdmGetSyncLogUpdatesResponse(final SoapObject soapObject) {
		super(soapObject);
		buildSyncLogUpdatesResultsVo();
	}

	public MdmGetSyncLogUpdatesResultsVo getGetSyncLogUpdatesResults() {
		return getSyncLogUpdatesResults;
	}

	public void setGetSyncLogUpdatesResults(
			final MdmGetSyncLogUpdatesResultsVo getSyncLogUpdatesResults) {
		this.getSyncLogUpdatesResults = getSyncLogUpdatesResults;
	}

	/**
	 * Reads the results property, maps each recognised child to a value object in a single pass,
	 * then attaches the three collected results objects.
	 */
	private void buildSyncLogUpdatesResultsVo() {
		// getPropertySafely returns the given default, here null, when the property is absent, and
		// the next check relies on that.
		final SoapObject syncLogResultsSoapObject = (SoapObject) this.soapObject
				.getPropertySafely(GET_SYNC_LOG_UPDATES_RESULTS_PROPERTY, null);
		// Without the results property nothing is built, and getSyncLogUpdatesResults keeps
		// whatever value it already had.
		if (syncLogResultsSoapObject != null) {
			MdmVehicleStopVo vehicleStopVo;
			// The three results objects are created once, before the loop, so every matching
			// sibling across the whole loop accumulates into the same object. Each list arrives as
			// repeated properties with the same name, one entry per property.
			MdmStopInfoByVehicleResultsVo stopInfoResults = new MdmStopInfoByVehicleResultsVo();
			MdmVehiclePackageVo vehiclePackageVo;
			MdmPackageInfoByVehicleResultsVo packageInfoResults = new MdmPackageInfoByVehicleResultsVo();

			MdmDriverTaskVo driverTaskDataVo;
			MdmDriverTaskInfoResultsVo driverTaskInfoResultsVo = new MdmDriverTaskInfoResultsVo();

			// Created before the loop because the currentSyncLogId branch writes into it while the
			// loop is still running.
			getSyncLogUpdatesResults = new MdmGetSyncLogUpdatesResultsVo();

			int propertyCount = syncLogResultsSoapObject.getPropertyCount();
			for (int i = 0; i < propertyCount; i++) {
				// getPropertyInfo fills a fresh PropertyInfo for each index with that child's
				// name, and the name selects the branch below.
				PropertyInfo propertyInfo = new PropertyInfo();
				syncLogResultsSoapObject.getPropertyInfo(i, propertyInfo);

				// Names are matched exactly and case-sensitively; a property with any other name
				// is skipped without error.
				if (propertyInfo.getName().equals("stopList")) {
					// The cast assumes each stopList entry is a complex object; a primitive value
					// here throws ClassCastException.
					SoapObject stopListSoapObject = (SoapObject) syncLogResultsSoapObject.getProperty(i);
					vehicleStopVo = new MdmVehicleStopVo();
					// Most stop fields are copied as strings without conversion, so flags, day
					// markers and times keep the server's textual form.
					vehicleStopVo.setStopCode(stopListSoapObject.getPrimitivePropertySafelyAsString("stopCode"));
					vehicleStopVo.setStopAlias(stopListSoapObject.getPrimitivePropertySafelyAsString("stopAlias"));
					vehicleStopVo.setDestinationGroupCode(stopListSoapObject.getPrimitivePropertySafelyAsString("destinationGroupCode"));
					vehicleStopVo.setInfoMessage(stopListSoapObject.getPrimitivePropertySafelyAsString("infoMessage"));
					vehicleStopVo.setInfoMessage2(stopListSoapObject.getPrimitivePropertySafelyAsString("infoMessage2"));
					vehicleStopVo.setWarningMessage(stopListSoapObject.getPrimitivePropertySafelyAsString("warningMessage"));
					vehicleStopVo.setWarningMessage2(stopListSoapObject.getPrimitivePropertySafelyAsString("warningMessage2"));
					vehicleStopVo.setAdditionalInfoRequired(stopListSoapObject.getPrimitivePropertySafelyAsString("additionalInfoRequired"));
					vehicleStopVo.setSignatureRequired(stopListSoapObject.getPrimitivePropertySafelyAsString("signatureRequired"));
					vehicleStopVo.setAddress1(stopListSoapObject.getPrimitivePropertySafelyAsString("address1"));
					vehicleStopVo.setAddress2(stopListSoapObject.getPrimitivePropertySafelyAsString("address2"));
					vehicleStopVo.setAddress3(stopListSoapObject.getPrimitivePropertySafelyAsString("address3"));
					vehicleStopVo.setCity(stopListSoapObject.getPrimitivePropertySafelyAsString("city"));
					vehicleStopVo.setStateProvinceCode(stopListSoapObject.getPrimitivePropertySafelyAsString("stateProvinceCode"));
					vehicleStopVo.setCountryCode(stopListSoapObject.getPrimitivePropertySafelyAsString("countryCode"));
					vehicleStopVo.setZipPostalCode(stopListSoapObject.getPrimitivePropertySafelyAsString("zipPostalCode"));
					vehicleStopVo.setAddressName(stopListSoapObject.getPrimitivePropertySafelyAsString("addressName"));
					vehicleStopVo.setIsVisitMonday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitMonday"));
					vehicleStopVo.setIsVisitTuesday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitTuesday"));
					vehicleStopVo.setIsVisitWednesday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitWednesday"));
					vehicleStopVo.setIsVisitThursday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitThursday"));
					vehicleStopVo.setIsVisitFriday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitFriday"));
					vehicleStopVo.setIsVisitSaturday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitSaturday"));
					vehicleStopVo.setIsVisitSunday(stopListSoapObject.getPrimitivePropertySafelyAsString("isVisitSunday"));
					vehicleStopVo.setRequiredArrivalTimeHour(stopListSoapObject.getPrimitivePropertySafelyAsString("requiredArrivalTimeHour"));
					vehicleStopVo.setRequiredArrivalTimeMinute(stopListSoapObject.getPrimitivePropertySafelyAsString("requiredArrivalTimeMinute"));
					vehicleStopVo.setRequiredDepartureTimeHour(stopListSoapObject.getPrimitivePropertySafelyAsString("requiredDepartureTimeHour"));
					vehicleStopVo.setRequiredDepartureTimeMinute(stopListSoapObject.getPrimitivePropertySafelyAsString("requiredDepartureTimeMinute"));
					// routeStopSequence is parsed to a double and reformatted, so "3.0" becomes
					// "3" and "2.50" becomes "2.5". There is no empty check, so an empty or
					// non-numeric value throws NumberFormatException and aborts the whole build.
					vehicleStopVo.setRouteStopSequence(formatDouble(Double.parseDouble(stopListSoapObject.getPrimitivePropertySafelyAsString("routeStopSequence"))));
					vehicleStopVo.setPhone(stopListSoapObject.getPrimitivePropertySafelyAsString("phone"));
					vehicleStopVo.setRouteCode(stopListSoapObject.getPrimitivePropertySafelyAsString("routeCode"));
					vehicleStopVo.setIsCountInventory(stopListSoapObject.getPrimitivePropertySafelyAsString("isCountInventory"));
					vehicleStopVo.setIsStagingStop(stopListSoapObject.getPrimitivePropertySafelyAsString("isStagingStop"));
					vehicleStopVo.setIsWarehouse(stopListSoapObject.getPrimitivePropertySafelyAsString("isWarehouse"));
					vehicleStopVo.setModifiedOn(stopListSoapObject.getPrimitivePropertySafelyAsString("modifiedOn"));

					
					vehicleStopVo.setLatitude(stopListSoapObject.getPrimitivePropertySafelyAsString("latitude"));
					vehicleStopVo.setLongitude(stopListSoapObject.getPrimitivePropertySafelyAsString("longitude"));
					
					vehicleStopVo.setContact(stopListSoapObject.getPrimitivePropertySafelyAsString("contact"));

				  	// An empty isMandatoryVisit is stored as "0", and any other value is copied
				  	// unchanged. The value is fetched twice: once for the test and once to store
				  	// it.
				  	if(stopListSoapObject.getPrimitivePropertySafelyAsString("isMandatoryVisit").isEmpty())
				  		vehicleStopVo.setIsMandatoryVisit("0");
				  	else
				  		vehicleStopVo.setIsMandatoryVisit(stopListSoapObject.getPrimitivePropertySafelyAsString("isMandatoryVisit"));
				  	
				  	// firstVisibleStop follows the same rule, with an empty value becoming "0".
				  	if(stopListSoapObject.getPrimitivePropertySafelyAsString("firstVisibleStop").isEmpty())
				  		vehicleStopVo.setFirstVisibleStop("0");
				  	else
				  		vehicleStopVo.setFirstVisibleStop(stopListSoapObject.getPrimitivePropertySafelyAsString("firstVisibleStop"));
				  	
				  	vehicleStopVo.setRouteStopInstanceNum(stopListSoapObject.getPrimitivePropertySafelyAsString("routeStopInstanceNum"));
				  	
				  	vehicleStopVo.setSyncLogEntryType((stopListSoapObject.getPrimitivePropertySafelyAsString("syncLogEntryType")));
				  	
				  	vehicleStopVo.setIsDoNotVisit((stopListSoapObject.getPrimitivePropertySafelyAsString("isDoNotVisit")));

					// Stops are appended in the order their properties appear in the reply.
					stopInfoResults.addStopData(vehicleStopVo);
				} else if (propertyInfo.getName().equals("packageList")) {

					SoapObject packageListSoapObject = (SoapObject) syncLogResultsSoapObject.getProperty(i);
					vehiclePackageVo = new MdmVehiclePackageVo();

					vehiclePackageVo.setSyncLogEntryType(packageListSoapObject.getPrimitivePropertySafelyAsString("syncLogEntryType"));
					
					vehiclePackageVo.setTrackingNumber(packageListSoapObject.getPrimitivePropertySafelyAsString("trackingNumber"));
					vehiclePackageVo.setIsPickup(packageListSoapObject.getPrimitivePropertySafelyAsString("isPickup"));

					vehiclePackageVo.setOriginatingStop(packageListSoapObject.getPrimitivePropertySafelyAsString("originatingStop"));
					vehiclePackageVo.setDestinationStop(packageListSoapObject.getPrimitivePropertySafelyAsString("destinationStop"));

					vehiclePackageVo.setOnTruck(packageListSoapObject.getPrimitivePropertySafelyAsString("onTruck"));
					vehiclePackageVo.setNextStop(packageListSoapObject.getPrimitivePropertySafelyAsString("nextStop"));
					
					vehiclePackageVo.setSortArea(packageListSoapObject.getPrimitivePropertySafelyAsString("sortArea"));
					// The server's sortArea2 property is stored as the outer sort area.
					vehiclePackageVo.setOuterSortArea(packageListSoapObject.getPrimitivePropertySafelyAsString("sortArea2"));

					vehiclePackageVo.setManifestNumber(packageListSoapObject.getPrimitivePropertySafelyAsString("manifestNumber"));
					vehiclePackageVo.setPackageId(packageListSoapObject.getPrimitivePropertySafelyAsString("packageId"));

					vehiclePackageVo.setCurrentStop(packageListSoapObject.getPrimitivePropertySafelyAsString("currentStop"));
					vehiclePackageVo.setDeliveryComment(packageListSoapObject.getPrimitivePropertySafelyAsString("deliveryComment"));
					vehiclePackageVo.setJobNumber(packageListSoapObject.getPrimitivePropertySafelyAsString("jobNumber"));
					
					// signatureType is converted to int only when present and non-empty. Otherwise
					// the setter is not called and the value object keeps its own default. A
					// non-numeric value throws NumberFormatException.
					if(packageListSoapObject.getPrimitivePropertySafelyAsString("signatureType") != null && !packageListSoapObject.getPrimitivePropertySafelyAsString("signatureType").isEmpty()){
						vehiclePackageVo.setSignatureType(Integer.parseInt(packageListSoapObject.getPrimitivePropertySafelyAsString("signatureType")));
					}

					// packageDetailsData is optional. A missing property yields null, which
					// buildVehiclePackageDetailVo treats as having no line items.
					SoapObject packageDetailsDataSoapObject = (SoapObject) 
							packageListSoapObject.getPropertySafely("packageDetailsData", null);

					// Line items are attached to this package object before it is appended to the
					// package results.
					buildVehiclePackageDetailVo(packageDetailsDataSoapObject, vehiclePackageVo);
					packageInfoResults.addPackageData(vehiclePackageVo);
				} else if (propertyInfo.getName().equals("driverTaskList")) {

					SoapObject driverTaskListSoapObject = (SoapObject) syncLogResultsSoapObject
							.getProperty(i);
					driverTaskDataVo = new MdmDriverTaskVo();

					// driverTaskId is parsed with no empty check, so every driver task entry must
					// carry a numeric id or the build fails with NumberFormatException.
					driverTaskDataVo
							.setId(Integer
									.parseInt(driverTaskListSoapObject
											.getPrimitivePropertySafelyAsString("driverTaskId")));
					driverTaskDataVo.setTaskTypeCode(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("driverTaskTypeCode"));
					// numberOfPackages, manifestNum, status and signatureType are each converted
					// to int only when non-null and non-empty. A missing value leaves the field at
					// the task object's default instead of failing.
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("numberOfPackages") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("numberOfPackages").isEmpty())
					driverTaskDataVo
							.setNumberOfPackages(Integer
									.parseInt(driverTaskListSoapObject
											.getPrimitivePropertySafelyAsString("numberOfPackages")));
					// pickupOrderNum is kept as a string, while the manifest number below is
					// converted to int.
					driverTaskDataVo.setPickupOrderNumber(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("pickupOrderNum"));
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("manifestNum") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("manifestNum").isEmpty())
					driverTaskDataVo
							.setManifestNumber(Integer
									.parseInt(driverTaskListSoapObject
											.getPrimitivePropertySafelyAsString("manifestNum")));
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("status") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("status").isEmpty())
					driverTaskDataVo.setStatus(Integer
							.parseInt(driverTaskListSoapObject.getPrimitivePropertySafelyAsString("status")));
					driverTaskDataVo.setPackageTypeCode(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("packageTypeCode"));
					driverTaskDataVo.setServiceTypeCode(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("serviceTypeCode"));
					driverTaskDataVo.setDestinationStopCode(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("destStopCode"));
					driverTaskDataVo
							.setOriginatingStopCode(driverTaskListSoapObject
									.getPrimitivePropertySafelyAsString("origStopCode"));
					driverTaskDataVo
							.setOriginatingStopInstanceNum(driverTaskListSoapObject
									.getPrimitivePropertySafelyAsString("originatingStopInstance"));
					driverTaskDataVo.setNotes(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("notes"));
					driverTaskDataVo.setSyncLogEntryType(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("syncLogEntryType"));
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("signatureType") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("signatureType").isEmpty())
					driverTaskDataVo
							.setSignatureType(Integer
									.parseInt(driverTaskListSoapObject
											.getPrimitivePropertySafelyAsString("signatureType")));
					
					// customerName and customerPhoneNumber are set only when non-empty, so an
					// empty reply value never replaces the task object's default.
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("customerName") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("customerName").isEmpty())
					driverTaskDataVo.setCustomerName(driverTaskListSoapObject.getPrimitivePropertySafelyAsString("customerName"));
					
					if(driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("customerPhoneNumber") != null && !driverTaskListSoapObject
							.getPrimitivePropertySafelyAsString("customerPhoneNumber").isEmpty())
					driverTaskDataVo.setCustomerPhoneNumber(driverTaskListSoapObject.getPrimitivePropertySafelyAsString("customerPhoneNumber"));

					// One driver task is appended per driverTaskList property, after all its
					// fields are set.
					driverTaskInfoResultsVo.addDriverData(driverTaskDataVo);

				} else if (propertyInfo.getName().equals("currentSyncLogId")) {

					// currentSyncLogId is read as a whole property and parsed through toString. If
					// it appears more than once, the last occurrence wins, and a non-numeric value
					// throws NumberFormatException.
					this.getSyncLogUpdatesResults
							.setCurrentSyncLogId(Integer
									.parseInt(syncLogResultsSoapObject
											.getProperty(i).toString()));
				} 
			}
			// The three results objects are attached after the loop even when no child matched, so
			// after a successful build none of them is null.
			this.getSyncLogUpdatesResults.setDriverTaskInfoByVehicleResults(driverTaskInfoResultsVo);
			this.getSyncLogUpdatesResults.setStopInfoByVehicleResults(stopInfoResults);
			this.getSyncLogUpdatesResults.setPackageInfoByVehicleResults(packageInfoResults);
		}
	}

	/**
	 * Treats every child of packageDetailsData as one line item, whatever its name, and appends
	 * each to the given package in order. A null argument adds nothing.
	 */
	private void buildVehiclePackageDetailVo(SoapObject packageDetailsDataSoapObject, MdmVehiclePackageVo vehiclePackageVo) {

		if (packageDetailsDataSoapObject != null) {
			SoapObject packageDetailsSoapObject;
			MdmVehiclePackageDetailVo vehiclePackageDetailVo;

			int propertyCount = packageDetailsDataSoapObject.getPropertyCount();

			for (int i = 0; i < propertyCount; i++) {

				// Each child is cast to SoapObject, so a primitive child throws
				// ClassCastException.
				packageDetailsSoapObject = (SoapObject) packageDetailsDataSoapObject
						.getProperty(i);

				vehiclePackageDetailVo = new MdmVehiclePackageDetailVo();
				vehiclePackageDetailVo
						.setPackageDetailSequence(packageDetailsSoapObject
								.getPrimitivePropertySafelyAsString("packageDetailSequence"));
				vehiclePackageDetailVo
						.setItemNumber(packageDetailsSoapObject.getPrimitivePropertySafelyAsString("itemNumber"));
				vehiclePackageDetailVo
						.setItemDescription(packageDetailsSoapObject
								.getPrimitivePropertySafelyAsString("itemDescription"));
				vehiclePackageDetailVo.setItemQuantity(packageDetailsSoapObject
						.getPrimitivePropertySafelyAsString("itemQuantity"));
				vehiclePackageDetailVo.setItemUom(packageDetailsSoapObject
						.getPrimitivePropertySafelyAsString("itemUom"));
				
				// An empty unitWeightKg is stored as "0", so the weight is never an empty string;
				// unitWeightLbs below follows the same rule.
				if(!packageDetailsSoapObject.getPrimitivePropertySafelyAsString("unitWeightKg").isEmpty())
					vehiclePackageDetailVo.setUnitWeightKg(packageDetailsSoapObject.getPrimitivePropertySafelyAsString("unitWeightKg"));
				
				else
					vehiclePackageDetailVo.setUnitWeightKg("0");
				
				if(!packageDetailsSoapObject.getPrimitivePropertySafelyAsString("unitWeightLbs").isEmpty())
					vehiclePackageDetailVo.setUnitWeightLbs(packageDetailsSoapObject.getPrimitivePropertySafelyAsString("unitWeightLbs"));
				else
					vehiclePackageDetailVo.setUnitWeightLbs("0");


				vehiclePackageVo.addPackageDetailData(vehiclePackageDetailVo);
			}
		}
	}

	 // Plain decimal notation without exponent or trailing zeros
	 public static String formatDouble(double num) {
	        // Pattern "0" with English symbols prints no grouping separators and always uses '.'
	        // as the decimal point, whatever the device locale. For example, 1234.5 becomes
	        // "1234.5" rather than "1234,5".
	        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	        // Pattern "0" alone allows no fraction digits, so 2.5 would print as "2". Allowing up
	        // to 340 keeps small values such as 1.0E-10 from rounding away; that value prints as
	        // "0.0000000001".
	        df.setMaximumFractionDigits(340);
	        return df.format(num);
	    }
}
