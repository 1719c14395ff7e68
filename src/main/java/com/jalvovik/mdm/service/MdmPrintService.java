/*
 * Sends a PrintRequest through callService and wraps the reply in PrintResponse. Any exception is
 * logged under the tag "AssetsPropertyReader", and null is returned.
 */
package com.jalvovik.mdm.service;

import android.util.Log;

import com.jalvovik.mdm.service.vo.PrintRequest;
import com.jalvovik.mdm.service.vo.PrintResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmPrintService extends MdmService {

	public PrintResponse print(final PrintRequest printRequest) {

		PrintResponse printResponse = null;

		try {
			final SoapObject soapObject = super
					.callService(printRequest);

			printResponse = new PrintResponse(soapObject);
		} catch (Exception e) {
			Log.e("AssetsPropertyReader", e.toString());
		}
		
		return printResponse;
	}
}
