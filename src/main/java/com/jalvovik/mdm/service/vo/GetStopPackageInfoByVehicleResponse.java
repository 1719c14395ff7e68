/*
 * Parses a SOAP reply about a vehicle's stops, packages, tasks and route into a tree of value
 * objects, all at construction time. The top-level results object is created only when two things
 * hold: the inherited status code equals SUCCESS, and a stopPackageInfoByVehicleResults child is
 * present. Otherwise the getter returns null. Each build helper takes one optional child
 * SoapObject and does nothing when it is null. Otherwise it converts that child's entries into
 * value objects and stores the collection on the shared stopPackageInfoByVehicleResults field, so
 * that field must exist before any helper runs. Package details are the one level nested deeper,
 * and they are filled into each package before the package is stored.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;
import com.jalvovik.mdm.db.vo.MdmServiceTypeVo;

import org.ksoap2.serialization.SoapObject;

/**
 * WS Response model
 */
public class GetStopPackageInfoByVehicleResponse extends MdmMessageResponse {
    
    /**
     * Name of the child element that holds every section read below; if the reply lacks it, the
     * whole parsed result stays null.
     */
    private static final String STOP_PACKAGE_INFO_BY_VEHICLE_RESULTS_PROPERTY = "stopPackageInfoByVehicleResults";
    /**
     * Root of the parsed tree. It stays null on a non-success status or when the results element
     * is missing, and every build helper writes its section into it.
     */
    private MdmStopPackageInfoByVehicleResultsVo stopPackageInfoByVehicleResults;
    
    /**
     * Parsing is eager, so a non-numeric value in a field parsed with Integer.parseInt surfaces as
     * an exception from this constructor rather than from a later getter.
     */
    public GetStopPackageInfoByVehicleResponse(final SoapObject soapObject) {
        super(soapObject);
        // Java requires super(soapObject) to run first, so the inherited soapObject and status
        // that the build reads are already in place here.
        buildMdmStopPackageInfoByVehicleResultsVo();
    }

    public MdmStopPackageInfoByVehicleResultsVo getStopPackageInfoByVehicleResults() {
        return stopPackageInfoByVehicleResults;
    }

    /**
     * Lets callers replace or clear the parsed tree; the SOAP object is not re-read afterwards.
     */
    public void setStopPackageInfoByVehicleResults(MdmStopPackageInfoByVehicleResultsVo stopPackageInfoByVehicleResults) {
        this.stopPackageInfoByVehicleResults = stopPackageInfoByVehicleResults;
    }
    
    /**
     * Reads the status first, then the optional results element, and then each section in turn,
     * with every section helper attaching its output to the root created below.
     */
    private void buildMdmStopPackageInfoByVehicleResultsVo(){
        // Any status other than SUCCESS skips parsing entirely and leaves the root null, even if
        // result data was present in the reply.
        if(SUCCESS.equals(getStatus().getCode())){
            SoapObject stopPackageInfoByVehicleResultsSoapObject = 
                    (SoapObject)soapObject.getPropertySafely(STOP_PACKAGE_INFO_BY_VEHICLE_RESULTS_PROPERTY, null);
            if(stopPackageInfoByVehicleResultsSoapObject != null){
                // Created before the section helpers run, because each of them calls a setter on
                // this field and would otherwise dereference null.
                stopPackageInfoByVehicleResults = new MdmStopPackageInfoByVehicleResultsVo();
                String stopCountAsString = stopPackageInfoByVehicleResultsSoapObject.getPrimitivePropertySafelyAsString("stopCount");
                // Fallback when stopCount cannot be parsed: "12" gives 12, while an empty string
                // or "12a" throws NumberFormatException, which is caught, so 0 remains.
                int stopCount = 0;
                try{
                	stopCount = Integer.parseInt(stopCountAsString);
                }catch(NumberFormatException ex){
                	// Keep 0 when the value is missing or not a number
                }
                stopPackageInfoByVehicleResults.setStopCount(stopCount);
                // Each section is independent of the others, and a missing section just leaves its
                // setter uncalled, so that part of the root keeps whatever default its value
                // object has.
                buildStopInfoByVehicleResultsVo((SoapObject) stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("stopInfoByVehicleResults", null));
                buildPackageInfoByVehicleResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("packageInfoByVehicleResults", null));
                buildRouteInfoResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("routeInfoResults", null));
                buildDriverTaskInfoResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("driverTaskInfoResults", null));
                buildDriverTaskTypeInfoResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("driverTaskTypeInfoResults", null));
                buildDriverTaskTypePrefixInfoResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("driverTaskTypePrefixInfoResults", null));
                // The flag is set only when a non-empty string came back. Boolean.parseBoolean
                // then gives true only for "true" in any letter case, so "1" or "yes" become
                // false.
                if(!(stopPackageInfoByVehicleResultsSoapObject.getPrimitivePropertySafelyAsString("isMobileAppMonitoring") == null 
                        || stopPackageInfoByVehicleResultsSoapObject.getPrimitivePropertySafelyAsString("isMobileAppMonitoring").isEmpty())){
                    stopPackageInfoByVehicleResults.setMobileAppMonitoring(Boolean.parseBoolean(stopPackageInfoByVehicleResultsSoapObject.getPrimitivePropertySafelyAsString("isMobileAppMonitoring")));
                }
                // These two wire keys end in Vo, unlike the other section names, and must match
                // the reply exactly for the sections to be found.
                buildServiceTypeResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("serviceTypeResultsVo", null));
                buildPackageTypeResultsVo((SoapObject)stopPackageInfoByVehicleResultsSoapObject.getPropertySafely("packageTypeResultsVo", null));
            }
        }
    }

	/**
	 * Converts each child of the stop list into an MdmVehicleStopVo, copying fields as strings
	 * under the same key names and keeping the reply's child order.
	 */
	private void buildStopInfoByVehicleResultsVo(SoapObject stopInfoByVehicleResultsSoapObject) {
        if(stopInfoByVehicleResultsSoapObject != null){
            MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults = new MdmStopInfoByVehicleResultsVo();
            // Zero children still produce an empty, non-null stop list on the root.
            int stopDataSoapObjectCount = stopInfoByVehicleResultsSoapObject.getPropertyCount();
            for(int cpt=0; cpt<stopDataSoapObjectCount; cpt++){
                // Each child must be a complex element; a primitive child would fail this cast
                // with a ClassCastException.
                SoapObject stopDataSoapObject = (SoapObject) stopInfoByVehicleResultsSoapObject.getProperty(cpt);
                MdmVehicleStopVo mdmVehicleStopVo = new MdmVehicleStopVo();
                mdmVehicleStopVo.setStopCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("stopCode"));
                mdmVehicleStopVo.setStopAlias(stopDataSoapObject.getPrimitivePropertySafelyAsString("stopAlias"));
                mdmVehicleStopVo.setDestinationGroupCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("destinationGroupCode"));
                mdmVehicleStopVo.setInfoMessage(stopDataSoapObject.getPrimitivePropertySafelyAsString("infoMessage"));
                mdmVehicleStopVo.setInfoMessage2(stopDataSoapObject.getPrimitivePropertySafelyAsString("infoMessage2"));
                mdmVehicleStopVo.setWarningMessage(stopDataSoapObject.getPrimitivePropertySafelyAsString("warningMessage"));
                mdmVehicleStopVo.setWarningMessage2(stopDataSoapObject.getPrimitivePropertySafelyAsString("warningMessage2"));
                mdmVehicleStopVo.setAdditionalInfoRequired(stopDataSoapObject.getPrimitivePropertySafelyAsString("additionalInfoRequired"));
                mdmVehicleStopVo.setSignatureRequired(stopDataSoapObject.getPrimitivePropertySafelyAsString("signatureRequired"));
                mdmVehicleStopVo.setAddress1(stopDataSoapObject.getPrimitivePropertySafelyAsString("address1"));
                mdmVehicleStopVo.setAddress2(stopDataSoapObject.getPrimitivePropertySafelyAsString("address2"));
                mdmVehicleStopVo.setAddress3(stopDataSoapObject.getPrimitivePropertySafelyAsString("address3"));
                mdmVehicleStopVo.setCity(stopDataSoapObject.getPrimitivePropertySafelyAsString("city"));
                mdmVehicleStopVo.setStateProvinceCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("stateProvinceCode"));
                mdmVehicleStopVo.setCountryCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("countryCode"));
                mdmVehicleStopVo.setZipPostalCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("zipPostalCode"));
                mdmVehicleStopVo.setAddressName(stopDataSoapObject.getPrimitivePropertySafelyAsString("addressName"));
                // Weekday visit flags, required times, sequence, coordinates and modifiedOn are
                // stored as the raw strings sent, with no parsing or range checks here.
                mdmVehicleStopVo.setIsVisitMonday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitMonday"));
                mdmVehicleStopVo.setIsVisitTuesday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitTuesday"));
                mdmVehicleStopVo.setIsVisitWednesday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitWednesday"));
                mdmVehicleStopVo.setIsVisitThursday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitThursday"));
                mdmVehicleStopVo.setIsVisitFriday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitFriday"));
                mdmVehicleStopVo.setIsVisitSaturday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitSaturday"));
                mdmVehicleStopVo.setIsVisitSunday(stopDataSoapObject.getPrimitivePropertySafelyAsString("isVisitSunday"));
                mdmVehicleStopVo.setRequiredArrivalTimeHour(stopDataSoapObject.getPrimitivePropertySafelyAsString("requiredArrivalTimeHour"));
                mdmVehicleStopVo.setRequiredArrivalTimeMinute(stopDataSoapObject.getPrimitivePropertySafelyAsString("requiredArrivalTimeMinute"));
                mdmVehicleStopVo.setRequiredDepartureTimeHour(stopDataSoapObject.getPrimitivePropertySafelyAsString("requiredDepartureTimeHour"));
                mdmVehicleStopVo.setRequiredDepartureTimeMinute(stopDataSoapObject.getPrimitivePropertySafelyAsString("requiredDepartureTimeMinute"));
                mdmVehicleStopVo.setRouteStopSequence(stopDataSoapObject.getPrimitivePropertySafelyAsString("routeStopSequence"));
                mdmVehicleStopVo.setPhone(stopDataSoapObject.getPrimitivePropertySafelyAsString("phone"));
                mdmVehicleStopVo.setRouteCode(stopDataSoapObject.getPrimitivePropertySafelyAsString("routeCode"));
                mdmVehicleStopVo.setIsCountInventory(stopDataSoapObject.getPrimitivePropertySafelyAsString("isCountInventory"));
                mdmVehicleStopVo.setIsStagingStop(stopDataSoapObject.getPrimitivePropertySafelyAsString("isStagingStop"));
                mdmVehicleStopVo.setIsWarehouse(stopDataSoapObject.getPrimitivePropertySafelyAsString("isWarehouse"));
                mdmVehicleStopVo.setModifiedOn(stopDataSoapObject.getPrimitivePropertySafelyAsString("modifiedOn"));
                mdmVehicleStopVo.setLatitude(stopDataSoapObject.getPrimitivePropertySafelyAsString("latitude"));
                mdmVehicleStopVo.setLongitude(stopDataSoapObject.getPrimitivePropertySafelyAsString("longitude"));
                mdmVehicleStopVo.setContact(stopDataSoapObject.getPrimitivePropertySafelyAsString("contact"));
                // An empty mandatory-visit value is normalized to "0". Any other value is stored
                // unchanged, so later code never sees an empty string for this field.
                if(stopDataSoapObject.getPrimitivePropertySafelyAsString("isMandatoryVisit").isEmpty()){
                    mdmVehicleStopVo.setIsMandatoryVisit("0");
                }else{
                    mdmVehicleStopVo.setIsMandatoryVisit(stopDataSoapObject.getPrimitivePropertySafelyAsString("isMandatoryVisit"));
                }
                // Same normalization for the first-visible-stop flag: empty becomes "0", anything
                // else passes through.
                if(stopDataSoapObject.getPrimitivePropertySafelyAsString("firstVisibleStop").isEmpty()){
                    mdmVehicleStopVo.setFirstVisibleStop("0");
                }else{
                    mdmVehicleStopVo.setFirstVisibleStop(stopDataSoapObject.getPrimitivePropertySafelyAsString("firstVisibleStop"));
                }
				mdmVehicleStopVo.setRouteStopInstanceNum(stopDataSoapObject.getPrimitivePropertySafelyAsString("routeStopInstanceNum"));
                // Appended in reply order; entries with the same stop code are kept as separate
                // entries, not merged.
                stopInfoByVehicleResults.addStopData(mdmVehicleStopVo);
            }
            // Set once after the loop, so the root holds the complete stop list.
            stopPackageInfoByVehicleResults.setStopInfoByVehicleResults(stopInfoByVehicleResults);
        }
    }

    /**
     * Builds one MdmVehiclePackageVo per child of the package list, including its nested detail
     * lines, and stores the list on the root.
     */
    private void buildPackageInfoByVehicleResultsVo(SoapObject packageInfoByVehicleResultsSoapObject) {
        if(packageInfoByVehicleResultsSoapObject != null){
            MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResults = new MdmPackageInfoByVehicleResultsVo();
            int packageDataSoapObjectCount= packageInfoByVehicleResultsSoapObject.getPropertyCount();
            for(int cpt=0; cpt < packageDataSoapObjectCount; cpt++){
                SoapObject packageDataSoapObject = (SoapObject) packageInfoByVehicleResultsSoapObject.getProperty(cpt);
                MdmVehiclePackageVo mdmVehiclePackageVo = new MdmVehiclePackageVo();
                mdmVehiclePackageVo.setTrackingNumber(packageDataSoapObject.getPrimitivePropertySafelyAsString("trackingNumber"));
                mdmVehiclePackageVo.setIsPickup(packageDataSoapObject.getPrimitivePropertySafelyAsString("isPickup"));
                mdmVehiclePackageVo.setOriginatingStop(packageDataSoapObject.getPrimitivePropertySafelyAsString("originatingStop"));
                mdmVehiclePackageVo.setDestinationStop(packageDataSoapObject.getPrimitivePropertySafelyAsString("destinationStop"));
                mdmVehiclePackageVo.setOnTruck(packageDataSoapObject.getPrimitivePropertySafelyAsString("onTruck"));
                mdmVehiclePackageVo.setNextStop(packageDataSoapObject.getPrimitivePropertySafelyAsString("nextStop"));
                mdmVehiclePackageVo.setSortArea(packageDataSoapObject.getPrimitivePropertySafelyAsString("sortArea"));
                // The wire key sortArea2 fills the outer sort area field, so a rename on either
                // side must keep this pairing.
                mdmVehiclePackageVo.setOuterSortArea(packageDataSoapObject.getPrimitivePropertySafelyAsString("sortArea2"));
                mdmVehiclePackageVo.setManifestNumber(packageDataSoapObject.getPrimitivePropertySafelyAsString("manifestNumber"));
                mdmVehiclePackageVo.setPackageId(packageDataSoapObject.getPrimitivePropertySafelyAsString("packageId"));
                mdmVehiclePackageVo.setCurrentStop(packageDataSoapObject.getPrimitivePropertySafelyAsString("currentStop"));
                mdmVehiclePackageVo.setDeliveryComment(packageDataSoapObject.getPrimitivePropertySafelyAsString("deliveryComment"));
                // signatureType is parsed only when non-empty, and otherwise the value object's
                // default stays. A non-numeric value such as "A" throws NumberFormatException out
                // of the constructor, unlike stopCount, which falls back to 0.
                if (!(packageDataSoapObject.getPrimitivePropertySafelyAsString("signatureType") == null
                        || packageDataSoapObject.getPrimitivePropertySafelyAsString("signatureType").isEmpty())) {
                    mdmVehiclePackageVo.setSignatureType(Integer.parseInt(packageDataSoapObject.getPrimitivePropertySafelyAsString("signatureType")));
                }
                // packageDetailsData may be absent, in which case the package gets no detail
                // entries.
                SoapObject vehiclePackageDetailVosSoapObject = (SoapObject) packageDataSoapObject.getPropertySafely("packageDetailsData", null);
                // Details are attached before the package is added to the list, so every stored
                // package already carries its details.
                buildVehiclePackageDetailVo(vehiclePackageDetailVosSoapObject, mdmVehiclePackageVo);
                packageInfoByVehicleResults.addPackageData(mdmVehiclePackageVo);
            }
            stopPackageInfoByVehicleResults.setPackageInfoByVehicleResults(packageInfoByVehicleResults);
        }   
    }
    
    /**
     * Builds an MdmDriverTaskVo for each child of the driver task list, parsing some fields to int
     * and copying the rest as strings.
     */
    private void buildDriverTaskInfoResultsVo(SoapObject driverTaskInfoResultsSoapObject) {        
        if(driverTaskInfoResultsSoapObject != null){
            MdmDriverTaskInfoResultsVo driverTaskInfoResults = new MdmDriverTaskInfoResultsVo();
            int driverTaskDataSoapObjectCount = driverTaskInfoResultsSoapObject.getPropertyCount();
            for(int cpt = 0; cpt < driverTaskDataSoapObjectCount; cpt++){
                SoapObject driverTaskDataSoapObject = (SoapObject) driverTaskInfoResultsSoapObject.getProperty(cpt);
                MdmDriverTaskVo mdmDriverTaskVo = new MdmDriverTaskVo();
                // driverTaskId, numberOfPackages, manifestNum, status and signatureType are each
                // parsed only when present and non-empty. When one is skipped, the value object
                // keeps its own default. A non-numeric value throws NumberFormatException out of
                // the constructor.
                if(!(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskId") == null 
                        || driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskId").isEmpty())){                    
                    mdmDriverTaskVo.setId(Integer.parseInt(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskId")));
                }
                mdmDriverTaskVo.setTaskTypeCode(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskTypeCode"));
                if(!(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("numberOfPackages") == null
                        || driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("numberOfPackages").isEmpty())){
                    mdmDriverTaskVo.setNumberOfPackages(Integer.parseInt(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("numberOfPackages")));
                }
                mdmDriverTaskVo.setNotes(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("notes"));
                // Several wire keys are shorter than the setters they feed (pickupOrderNum,
                // origStopCode, originatingStopInstance, destStopCode, manifestNum), so they must
                // not be aligned with the setter names.
                mdmDriverTaskVo.setPickupOrderNumber(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("pickupOrderNum"));
                mdmDriverTaskVo.setOriginatingStopCode(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("origStopCode"));
				mdmDriverTaskVo.setOriginatingStopInstanceNum(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("originatingStopInstance"));
                mdmDriverTaskVo.setDestinationStopCode(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("destStopCode"));
                mdmDriverTaskVo.setServiceTypeCode(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("serviceTypeCode"));
                mdmDriverTaskVo.setPackageTypeCode(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("packageTypeCode"));
                if(!(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("manifestNum") == null
                        || driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("manifestNum").isEmpty())){
                    mdmDriverTaskVo.setManifestNumber(Integer.parseInt(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("manifestNum")));
                }
                if(!(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("status") == null 
                        || driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("status").isEmpty())){
                    mdmDriverTaskVo.setStatus(Integer.parseInt(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("status")));
                }
                
                if(!(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("signatureType") == null
                        || driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("signatureType").isEmpty())){
                    mdmDriverTaskVo.setSignatureType(Integer.parseInt(driverTaskDataSoapObject.getPrimitivePropertySafelyAsString("signatureType")));
                }
                
                // The task is added even when every numeric field was skipped.
                driverTaskInfoResults.addDriverData(mdmDriverTaskVo);
            }
            stopPackageInfoByVehicleResults.setDriverTaskInfoResults(driverTaskInfoResults);
        }
    }
    
    
    /**
     * Copies each task type entry's codes, descriptions and completion settings as strings into an
     * MdmDriverTaskTypeVo list on the root.
     */
    private void buildDriverTaskTypeInfoResultsVo(SoapObject driverTaskTypeInfoResultsSoapObject) {        
        if(driverTaskTypeInfoResultsSoapObject != null){
            MdmDriverTaskTypeInfoResultsVo driverTaskTypeInfoResults = new MdmDriverTaskTypeInfoResultsVo();
            int driverTaskTypeDataSoapObjectCount= driverTaskTypeInfoResultsSoapObject.getPropertyCount();
            for(int cpt=0; cpt<driverTaskTypeDataSoapObjectCount; cpt++){                
                SoapObject driverTaskTypeDataSoapObject = (SoapObject) driverTaskTypeInfoResultsSoapObject.getProperty(cpt);
                MdmDriverTaskTypeVo mdmDriverTaskTypeVo = new MdmDriverTaskTypeVo();
                mdmDriverTaskTypeVo.setDriverTaskTypeCode(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskTypeCode"));
                mdmDriverTaskTypeVo.setDesc1(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc1"));
                mdmDriverTaskTypeVo.setDesc2(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc2"));
                mdmDriverTaskTypeVo.setPackageTypeCode(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("packageTypeCode"));
                mdmDriverTaskTypeVo.setServiceTypeCode(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("serviceTypeCode"));
                
                // The barcode, pickup order prefix and confirmation method are copied as raw
                // strings, without interpretation.
                mdmDriverTaskTypeVo.setDriverTaskCompleteBarcode(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskCompleteBarcode"));
                mdmDriverTaskTypeVo.setPickupOrderNumberPrefix(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("pickupOrderNumberPrefix"));
                mdmDriverTaskTypeVo.setCompletionConfirmationMethod(driverTaskTypeDataSoapObject.getPrimitivePropertySafelyAsString("completionConfirmationMethod"));
                
                driverTaskTypeInfoResults.addDriverTaskTypeData(mdmDriverTaskTypeVo);
            }
            stopPackageInfoByVehicleResults.setDriverTaskTypeInfoResults(driverTaskTypeInfoResults);
        }
    }
    
    /**
     * Turns the serviceTypeResultsVo section into a list of MdmServiceTypeVo entries on the root.
     */
    private void buildServiceTypeResultsVo(SoapObject serviceTypeSoapObject) {        
        if(serviceTypeSoapObject != null){
            MdmServiceTypeResultsVo serviceTypeResults = new MdmServiceTypeResultsVo();
            int serviceTypeDataSoapObjectCount= serviceTypeSoapObject.getPropertyCount();
            for(int cpt=0; cpt<serviceTypeDataSoapObjectCount; cpt++){                
                SoapObject serviceTypeDataSoapObject = (SoapObject) serviceTypeSoapObject.getProperty(cpt);
                MdmServiceTypeVo mdmServiceTypeVo = new MdmServiceTypeVo();
                mdmServiceTypeVo.setServiceTypeCode(serviceTypeDataSoapObject.getPrimitivePropertySafelyAsString("serviceTypeCode"));
                mdmServiceTypeVo.setDesc1(serviceTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc1"));
                mdmServiceTypeVo.setDesc2(serviceTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc2"));
                // serviceTimeHours stays a string; no conversion to a number happens here.
                mdmServiceTypeVo.setServiceTimeHours(serviceTypeDataSoapObject.getPrimitivePropertySafelyAsString("serviceTimeHours"));
                serviceTypeResults.addServiceTypeData(mdmServiceTypeVo);
            }
            stopPackageInfoByVehicleResults.setServiceTypeResults(serviceTypeResults);
        }
    }
    
    /**
     * Turns the packageTypeResultsVo section into a list of MdmPackageTypeVo entries on the root.
     */
    private void buildPackageTypeResultsVo(SoapObject packageTypeSoapObject) {        
        if(packageTypeSoapObject != null){
            MdmPackageTypeResultsVo packageTypeResults = new MdmPackageTypeResultsVo();
            int packageTypeDataSoapObjectCount= packageTypeSoapObject.getPropertyCount();
            for(int cpt=0; cpt<packageTypeDataSoapObjectCount; cpt++){                
                SoapObject packageTypeDataSoapObject = (SoapObject) packageTypeSoapObject.getProperty(cpt);
                MdmPackageTypeVo mdmPackageTypeVo = new MdmPackageTypeVo();
                mdmPackageTypeVo.setPackageTypeCode(packageTypeDataSoapObject.getPrimitivePropertySafelyAsString("packageTypeCode"));
                mdmPackageTypeVo.setDesc1(packageTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc1"));
                mdmPackageTypeVo.setDesc2(packageTypeDataSoapObject.getPrimitivePropertySafelyAsString("desc2"));
                // Package types keep signatureTypeCode as a string, whereas packages and driver
                // tasks parse their signatureType to an int.
                mdmPackageTypeVo.setSignatureTypeCode(packageTypeDataSoapObject.getPrimitivePropertySafelyAsString("signatureTypeCode"));
                packageTypeResults.addPackageTypeData(mdmPackageTypeVo);
            }
            stopPackageInfoByVehicleResults.setPackageTypeResults(packageTypeResults);
        }
    }
    
    /**
     * Builds the list of task type prefix entries, each linking a task type code and prefix code
     * to a destination stop code.
     */
    private void buildDriverTaskTypePrefixInfoResultsVo(SoapObject driverTaskTypePrefixSoapObject) {        
        if(driverTaskTypePrefixSoapObject != null){
            MdmDriverTaskTypePrefixInfoResultsVo driverTaskTypePrefixInfoResults = new MdmDriverTaskTypePrefixInfoResultsVo();
            int driverTaskTypePrefixDataSoapObjectCount= driverTaskTypePrefixSoapObject.getPropertyCount();
            for(int cpt=0; cpt<driverTaskTypePrefixDataSoapObjectCount; cpt++){                
                SoapObject driverTaskTypePrefixDataSoapObject = (SoapObject) driverTaskTypePrefixSoapObject.getProperty(cpt);
                MdmDriverTaskTypePrefixVo mdmDriverTaskTypePrefixVo = new MdmDriverTaskTypePrefixVo();
                mdmDriverTaskTypePrefixVo.setDriverTaskTypeCode(driverTaskTypePrefixDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskTypeCode"));
                mdmDriverTaskTypePrefixVo.setDriverTaskTypePrefixCode(driverTaskTypePrefixDataSoapObject.getPrimitivePropertySafelyAsString("driverTaskTypePrefixCode"));
                mdmDriverTaskTypePrefixVo.setDestinationStopCode(driverTaskTypePrefixDataSoapObject.getPrimitivePropertySafelyAsString("destinationStopCode"));
                // Prefix entries go through a method also named addDriverTaskTypeData, but on
                // their own results object, separate from the task types.
                driverTaskTypePrefixInfoResults.addDriverTaskTypeData(mdmDriverTaskTypePrefixVo);
            }
            stopPackageInfoByVehicleResults.setDriverTaskTypePrefixInfoResults(driverTaskTypePrefixInfoResults);
        }
    }
    
    /**
     * Appends one MdmVehiclePackageDetailVo per child of the detail element to the given package,
     * copying every field as a string.
     */
    private void buildVehiclePackageDetailVo(final SoapObject vehiclePackageDetailVosSoapObject, 
                                             final MdmVehiclePackageVo packageData) {
        if (vehiclePackageDetailVosSoapObject != null) {
            // With zero children, nothing is added, and the package's detail collection stays as
            // the value object left it.
            int count = vehiclePackageDetailVosSoapObject.getPropertyCount();
            for (int cpt = 0; cpt < count; cpt++) {
                SoapObject vehiclePackageDetailVoSoapObject = (SoapObject) vehiclePackageDetailVosSoapObject.getProperty(cpt);
                MdmVehiclePackageDetailVo vehiclePackageDetailVo = new MdmVehiclePackageDetailVo();
                vehiclePackageDetailVo.setPackageDetailSequence(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("packageDetailSequence"));
                vehiclePackageDetailVo.setItemNumber(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("itemNumber"));
                vehiclePackageDetailVo.setItemDescription(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("itemDescription"));
                vehiclePackageDetailVo.setItemQuantity(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("itemQuantity"));
                vehiclePackageDetailVo.setItemUom(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("itemUom"));
                vehiclePackageDetailVo.setUnitWeightKg(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("unitWeightKg"));
                vehiclePackageDetailVo.setUnitWeightLbs(vehiclePackageDetailVoSoapObject.getPrimitivePropertySafelyAsString("unitWeightLbs"));
                // Details accumulate on the package passed in, not on the root result.
                packageData.addPackageDetailData(vehiclePackageDetailVo);
            }
        }
    }
    
    
    /**
     * Unlike the other sections, route info is a single element rather than a list, so its fields
     * are read directly from it with no loop.
     */
    private void buildRouteInfoResultsVo(SoapObject routeInfoResultsSoapObject){
        if(routeInfoResultsSoapObject != null){
            String infoMsg = routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("informationMessage");
            MdmRouteInfoResultsVo routeInfoResults = new MdmRouteInfoResultsVo();
            routeInfoResults.setInformationMessage(infoMsg);
            routeInfoResults.setIsActiveRunSheet(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("isActiveRunSheet"));
            routeInfoResults.setIsDynamicRoute(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("isDynamicRoute"));
            routeInfoResults.setManifestNumber(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("manifestNumber"));
            routeInfoResults.setTaskId(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("taskId"));
            routeInfoResults.setIsDriverCoordinatesEnabled(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("isDriverCoordinatesEnabled"));
            // The interval and the route start and end times are kept as strings; no time parsing
            // happens here.
            routeInfoResults.setIntervalInSeconds(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("intervalInSeconds"));
            routeInfoResults.setRouteStartTime(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("routeStartTime"));
            routeInfoResults.setRouteEndTime(routeInfoResultsSoapObject.getPrimitivePropertySafelyAsString("routeEndTime"));
            stopPackageInfoByVehicleResults.setRouteInfoResults(routeInfoResults);
        }
    }
}
