/*
 * Turns the SOAP reply of the check-package-data call into a list of MdmCheckPackageDataVo
 * records, built once in the constructor and returned unchanged by checkPackageDataVo. Each child
 * of the checkPackageDataResults element is read by literal field names, whereas the event-log
 * response uses key constants on its value object.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/* Value Object for service call checkPackageData
 */
public class MdmCheckPackageDataResponse extends MdmMessageResponse
{
	private static final String CHECK_PACKAGE_DATA_PROPERTY = "checkPackageDataResults";

	private static final String PACKAGE_TEST_DATA_PROPERTY = "packageTestData";

	private MdmCheckPackageDataVo mdmCheckPackageDataVo;

	private List<MdmCheckPackageDataVo> packageCheckDataList;

	public MdmCheckPackageDataResponse(SoapObject soapObject)
	{
		super(soapObject);
		this.buildCheckPackageDataVo();
	}

	public List<MdmCheckPackageDataVo> checkPackageDataVo()
	{
		return this.packageCheckDataList;
	}

	private void buildCheckPackageDataVo()
	{
		this.mdmCheckPackageDataVo = new MdmCheckPackageDataVo();
		this.packageCheckDataList = new ArrayList<MdmCheckPackageDataVo>();
		// A missing results element makes getPropertySafely return null, which leaves the list
		// empty but not null.
		SoapObject resultsSoapObject = (SoapObject) soapObject.getPropertySafely(CHECK_PACKAGE_DATA_PROPERTY, null);
		if (resultsSoapObject != null)
		{
			int checkPackageDataPropertyCount = resultsSoapObject.getPropertyCount();

			for (int iCount = 0; iCount < checkPackageDataPropertyCount; iCount++)
			{
				// The add below is outside this check, so the list gets one entry per property of
				// the results element.
				if (resultsSoapObject.getProperty(iCount) != null)
				{
					SoapObject checkPackageDataSoapObject = (SoapObject) resultsSoapObject.getProperty(iCount);

					this.mdmCheckPackageDataVo = new MdmCheckPackageDataVo();

					String trackingNumber = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("trackingNumber");
					this.mdmCheckPackageDataVo.setTrackingNumber(trackingNumber);

					// The reply's currentInnerSortArea and currentOuterSortArea are stored as the
					// inner and outer sort area codes, without the current prefix.
					String innerSortAreaCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("currentInnerSortArea");
					this.mdmCheckPackageDataVo.setInnerSortAreaCode(innerSortAreaCode);

					String outerSortAreaCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("currentOuterSortArea");
					this.mdmCheckPackageDataVo.setOuterSortAreaCode(outerSortAreaCode);

					String stopLocationCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("stopLocation");
					this.mdmCheckPackageDataVo.setStopLocationCode(stopLocationCode);

					String currentVehicle = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("currentVehicle");
					this.mdmCheckPackageDataVo.setCurrentVehicle(currentVehicle);

					String modifiedByUser = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("modifiedByUser");
					this.mdmCheckPackageDataVo.setModifiedByUser(modifiedByUser);

					String manifestNumber = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("manifestNumber");
					this.mdmCheckPackageDataVo.setManifestNumber(manifestNumber);
					
					// Boolean.parseBoolean ignores case and returns false for null or any text
					// other than true, so TRUE gives true and yes gives false.
					boolean isCustomerPickup = Boolean.parseBoolean(checkPackageDataSoapObject.getPrimitivePropertySafelyAsString("isCustomerPickup"));
					this.mdmCheckPackageDataVo.setIsCustomerPickup(isCustomerPickup);
				}
				this.packageCheckDataList.add(this.mdmCheckPackageDataVo);
			}
		}
	}

}
