/*
 * Request parameters for saving event log records, which are attached as record objects rather
 * than strings.
 */
package com.jalvovik.mdm.service.vo;

import java.util.List;

/**
 * Parameters used in the saveEventLog call
 */
public class MdmSaveEventLogParametersVo extends MdmSoapObject implements
	ValueObject {

    private static final String METHOD_NAME = "mdmSaveEventLogParametersVo";
    private static final String EVENT_LOG_RECORD_PROPERTY = "eventLogRecord";

    private List<MdmEventLogRecordVo> eventLogRecords;

    public MdmSaveEventLogParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    public List<MdmEventLogRecordVo> getEventLogRecords() {
	return eventLogRecords;
    }

    /**
     * Each record becomes its own eventLogRecord property, in list order. A null list adds nothing
     * and leaves getEventLogRecords returning null.
     */
    public void setEventLogRecords(List<MdmEventLogRecordVo> list) {
	if (list != null) {
	    for (MdmEventLogRecordVo item : list) {
		addProperty(EVENT_LOG_RECORD_PROPERTY, item);
	    }
	}
	this.eventLogRecords = list;
    }
}
