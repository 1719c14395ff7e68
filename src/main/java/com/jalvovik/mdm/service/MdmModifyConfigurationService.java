/*
 * Sends a ModifyConfiguration request through callService and wraps the reply in
 * ModifyConfigurationResponse. IOException and XmlPullParserException propagate to the caller.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.ModifyConfiguration;
import com.jalvovik.mdm.service.vo.ModifyConfigurationResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmModifyConfigurationService extends MdmService {
	
	public MdmModifyConfigurationService(){
		// Replaces the inherited timeout for this service instance only, before any call is made.
		timeout = 20000;
	}

	public ModifyConfigurationResponse modifyConfiguration(final ModifyConfiguration modifyConfiguration) throws IOException, XmlPullParserException {

		ModifyConfigurationResponse modifyConfigurationResponse = null;

		final SoapObject soapObject = super.callService(modifyConfiguration);

		modifyConfigurationResponse = new ModifyConfigurationResponse(soapObject);

		return modifyConfigurationResponse;
	}
}
