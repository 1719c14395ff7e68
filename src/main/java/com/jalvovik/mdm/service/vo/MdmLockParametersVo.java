/*
 * Request parameters for a lock call: two string lists and an optional route code, all added to
 * the request as SOAP properties.
 */
package com.jalvovik.mdm.service.vo;

import java.util.List;

public class MdmLockParametersVo extends MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "mdmLockParametersVo";
    private static final String COLUMN_OIDS_PROPERTY = "columnOids";
    private static final String COLUMN_VALUES_PROPERTY = "columnValues";
    private static final String ROUTE_CODE_PROPERTY = "routeCode";

    private List<String> columnOids;
    private List<String> columnValues;

    public MdmLockParametersVo() {
	super(METHOD_NAME);
	this.namespace = "";
    }

    public List<String> getColumnOids() {
	return columnOids;
    }

    /**
     * Adds one property per item, all under the same name and in list order. A null list adds
     * nothing but is still stored, so getColumnOids then returns null.
     */
    public void setColumnOids(List<String> list) {
	if (list != null) {
	    for (String item : list) {
		addProperty(COLUMN_OIDS_PROPERTY, item);
	    }
	}
	this.columnOids = list;
    }

    public List<String> getColumnValues() {
	return columnValues;
    }

    public void setColumnValues(List<String> list) {
	if (list != null) {
	    for (String item : list) {
		addProperty(COLUMN_VALUES_PROPERTY, item);
	    }
	}
	this.columnValues = list;
    }

    /**
     * A null route code is skipped, so the request then has no routeCode property at all.
     */
    public void setRouteCode(String routeCode) {
	if (routeCode != null) {
	    addProperty(ROUTE_CODE_PROPERTY, routeCode);
	}
    }
}
