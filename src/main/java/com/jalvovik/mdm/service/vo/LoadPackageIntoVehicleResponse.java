/*
 * Parses a load-package reply into an MdmLoadPackageIntoVehicleResultsVo, which stays null when
 * the reply has no loadPackageIntoVehicleResults element. Unlike the vehicle load data response,
 * these results are built whatever the status code.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class LoadPackageIntoVehicleResponse extends MdmMessageResponse {

	private static final String LOAD_PACKAGE_INTO_VEHICLE_RESULTS_PROPERTY = "loadPackageIntoVehicleResults";

	private MdmLoadPackageIntoVehicleResultsVo mdmLoadPackageIntoVehicleResultsVo;

	public LoadPackageIntoVehicleResponse(final SoapObject pSoapObject) {
		super(pSoapObject);
		buildMdmLoadPackageIntoVehicleResultsVo();
	}

	public MdmLoadPackageIntoVehicleResultsVo getMdmLoadPackageIntoVehicleResultsVo() {
		return this.mdmLoadPackageIntoVehicleResultsVo;
	}

	public void setStopPackageInfoByVehicleResults(final MdmLoadPackageIntoVehicleResultsVo pMdmLoadPackageIntoVehicleResultsVo) {
		this.mdmLoadPackageIntoVehicleResultsVo = pMdmLoadPackageIntoVehicleResultsVo;
	}

	private void buildMdmLoadPackageIntoVehicleResultsVo() {
		SoapObject soapResult = (SoapObject)soapObject.getPropertySafely(LOAD_PACKAGE_INTO_VEHICLE_RESULTS_PROPERTY, null);
		if (soapResult != null) {
			mdmLoadPackageIntoVehicleResultsVo = new MdmLoadPackageIntoVehicleResultsVo();
			String warningInResultsValue = soapResult.getPrimitivePropertySafelyAsString("warningInResults");
			// Only the exact text "true" sets the flag, and any other value, including "TRUE" or
			// "1", stores false.
			if (warningInResultsValue.equals("true")) {
				mdmLoadPackageIntoVehicleResultsVo.setWarningInResults(true);
			}
			else {
				mdmLoadPackageIntoVehicleResultsVo.setWarningInResults(false);
			}

			// This lookup and the action lookup use the non-safe getter without a try block, so
			// any exception they raise for a missing property escapes the constructor.
			String lastScanValue = soapResult.getPrimitivePropertyAsString("lastScan");
			mdmLoadPackageIntoVehicleResultsVo.setLastScan(lastScanValue);

			String actionValue = soapResult.getPrimitivePropertyAsString("action");
			mdmLoadPackageIntoVehicleResultsVo.setAction(actionValue);

			// Messages are read from the outer response object, not from the results element like
			// the other fields.
			String messagesValue = this.soapObject.getPrimitivePropertySafelyAsString("messages");
			mdmLoadPackageIntoVehicleResultsVo.setMessages(messagesValue);

			try {
				// A count such as "12" is stored as 12. Empty or non-numeric text throws
				// NumberFormatException, which is swallowed and leaves the count unset.
				final int totalUnsortedPackagesValue = Integer.parseInt(soapResult.getPrimitivePropertySafelyAsString("totalUnsortedPackages").toString());
				mdmLoadPackageIntoVehicleResultsVo.setTotalUnsortedPackages(totalUnsortedPackagesValue);
			} catch (RuntimeException rte) {
				//Do nothing	   
			}

			try {
				final int totalSortAreasValue = Integer.parseInt(soapResult.getPrimitivePropertySafelyAsString("totalSortAreas").toString());
				mdmLoadPackageIntoVehicleResultsVo.setTotalSortAreas(totalSortAreasValue);
			} catch (RuntimeException rte) {
				//Do nothing	   
			}
			
			String taskIdValue = soapResult.getPrimitivePropertySafelyAsString("taskId");
			mdmLoadPackageIntoVehicleResultsVo.setTaskId(taskIdValue);
		}
	}
}
