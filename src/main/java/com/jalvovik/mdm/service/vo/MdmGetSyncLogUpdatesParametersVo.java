/*
 * Builds the SOAP request for sync log updates. Each setter adds its value as a property under a
 * fixed element name. The new sequence number is sent only when the version check allows it.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.util.MdmVersionUtil;

public class MdmGetSyncLogUpdatesParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmGetSyncLogUpdatesParametersVo";
    /**
     * The element name is manifestNum, although the setter is called setManifestNumber.
     */
    private static final String MANIFEST_NUMBER_PROPERTY = "manifestNum";
    private static final String STOP_CODE_PROPERTY = "stopCode";
    /**
     * The route-stop instance number is sent under routeStopInstanceNum.
     */
    private static final String ROUTE_STOP_INSTANCE_PROPERTY = "routeStopInstanceNum";
    private static final String SYNC_LOG_ID_PROPERTY = "syncLogId";
    private static final String SCANNED_ITEM_PROPERTY = "scannedItem";
    private static final String NEW_SEQUENCE_NUM_PROPERTY = "newSequenceNum";

    public MdmGetSyncLogUpdatesParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    public void setManifestNumber(String manifestNumber) {
        addProperty(MANIFEST_NUMBER_PROPERTY, manifestNumber);
    }

    public void setStopCode(String stopCode) {
        addProperty(STOP_CODE_PROPERTY, stopCode);
    }

    public void setRouteStopInstanceNum(String routeStopInstanceNum) {
        addProperty(ROUTE_STOP_INSTANCE_PROPERTY, routeStopInstanceNum);
    }

    public void setSyncLogId(String syncLogId) {
        addProperty(SYNC_LOG_ID_PROPERTY, syncLogId);
    }
    
	public void setScannedItem(String scannedItem) {
		addProperty(SCANNED_ITEM_PROPERTY, scannedItem);
	}

    /**
     * When MdmVersionUtil.isGreaterThanOrEqualTo990() returns false, the value is silently dropped
     * and the request has no newSequenceNum element at all. Calling this setter therefore does not
     * guarantee the field is sent.
     */
    public void setNewSequenceNum(String newSequenceNum) {
        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
            addProperty(NEW_SEQUENCE_NUM_PROPERTY, newSequenceNum);
        }
    }
}
