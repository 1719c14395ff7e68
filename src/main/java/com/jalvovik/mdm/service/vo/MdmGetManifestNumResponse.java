/*
 * Parses the current-manifest response. The superclass constructor runs first and makes the status
 * and the raw soapObject available. buildGetManifestNumResults then reads manifestNum from the
 * getCurrentManifestResults child.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmGetManifestNumResponse extends MdmMessageResponse {

    private static final String CURRENT_MANIFEST_NUMBER = "manifestNum";

    private static final String GET_CURRENT_MANIFEST_NUMBER = "getCurrentManifestResults";

    String currentManifestNumber;

    public MdmGetManifestNumResponse(SoapObject soapObject) {
        super(soapObject);

        buildGetManifestNumResults();
    }

    private void buildGetManifestNumResults() {
        // A status other than SUCCESS, or a missing child, leaves currentManifestNumber null.
        if (SUCCESS.equals(getStatus().getCode())) {
            SoapObject manifestNumberObject = (SoapObject) soapObject
                    .getPropertySafely(GET_CURRENT_MANIFEST_NUMBER, null);

            if (manifestNumberObject != null) {
                // With the default of null, a child that lacks manifestNum also yields null.
                setManifestNumber(manifestNumberObject.getPropertySafelyAsString(CURRENT_MANIFEST_NUMBER, null));
            } // end if
        } // end if
    }

    private void setManifestNumber(String manifestNumber) {
        this.currentManifestNumber = manifestNumber;
    }

    public String getCurrentManifestNumber() {
        return currentManifestNumber;
    }
}
