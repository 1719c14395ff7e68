/*
 * Builds the parameter object for a service-type add-or-modify SOAP call: each setter stores its
 * value in a field and also registers it as a named request property through the inherited
 * addProperty, while the getters read back only the fields.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddOrModifyServiceTypeParametersVo extends MdmSoapObject implements ValueObject
{
	private static final String SERVICE_TYPE_PROPERTY = "serviceTypeCode";

	private static final String DESCRIPTION_PROPERTY = "description";

	private static final String IS_ACTIVE_PROPERTY = "isActive";

	private static final String SERVICE_TIME_IN_HOURS_PROPERTY = "serviceTimeInHours";

	private static final String METHOD_NAME = "mdmCreateServiceTypeParametersVo";

	/**
	 * Passes the operation name mdmCreateServiceTypeParametersVo to the superclass, then sets the
	 * inherited namespace to the empty string.
	 */
	public MdmAddOrModifyServiceTypeParametersVo()
	{
		super(METHOD_NAME);
		this.namespace = "";
	}

	private String description;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
		this.addProperty(DESCRIPTION_PROPERTY, description);
	}

	private boolean isActive;

	public boolean isActive()
	{
		return isActive;
	}

	public void setIsActive(boolean isActive)
	{
		this.isActive = isActive;
		this.addProperty(IS_ACTIVE_PROPERTY, isActive);
	}

	private int serviceTimeInHours;

	public int getServiceTimeInHours()
	{
		return serviceTimeInHours;
	}

	/**
	 * The int is autoboxed to an Integer for addProperty, while the field keeps the primitive copy
	 * that the getter returns.
	 */
	public void setServiceTimeInHours(int serviceTimeInHours)
	{
		this.serviceTimeInHours = serviceTimeInHours;
		this.addProperty(SERVICE_TIME_IN_HOURS_PROPERTY, serviceTimeInHours);
	}

	private String serviceType;

	public String getServiceType()
	{
		return this.serviceType;
	}

	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
		this.addProperty(SERVICE_TYPE_PROPERTY, serviceType);
	}

}
