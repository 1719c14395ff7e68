/*
 * Plain holder for one stop on a route: the route and stop codes, the stop's position in the
 * sequence, and whether it is required for pickup. The constants name the matching properties.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Value object for a route stop
 * 
 * 
 */
public class MdmRouteStopVo implements ValueObject {

    public static final String ROUTE_CODE_PROPERTY = "routeCode";
    public static final String STOP_CODE_PROPERTY = "stopCode";
    public static final String STOP_SEQUENCE_PROPERTY = "stopSequence";
    public static final String REQUIRED_FOR_PICKUP_PROPERTY = "requiredForPickup";

    private String routeCode;
    private String stopCode;
    /**
     * Wrapper types let a missing sequence or pickup flag stay null. Unboxing either one without a
     * null check throws a NullPointerException.
     */
    private Integer stopSequence;
    private Boolean requiredForPickup;

    public MdmRouteStopVo() {

    }

    public String getRouteCode() {
	return routeCode;
    }

    public void setRouteCode(String routeCode) {
	this.routeCode = routeCode;
    }

    public String getStopCode() {
	return stopCode;
    }

    public void setStopCode(String stopCode) {
	this.stopCode = stopCode;
    }

    public Integer getStopSequence() {
	return stopSequence;
    }

    public void setStopSequence(Integer stopSequence) {
	this.stopSequence = stopSequence;
    }

    public Boolean getRequiredForPickup() {
	return requiredForPickup;
    }

    public void setRequiredForPickup(Boolean requiredForPickup) {
	this.requiredForPickup = requiredForPickup;
    }

}
