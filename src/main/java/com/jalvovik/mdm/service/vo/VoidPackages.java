/*
 * Wraps a void-packages request as the root object sent under the method name "voidPackages".
 */
package com.jalvovik.mdm.service.vo;

public class VoidPackages extends MdmRequestSoapObject {
    private static final String METHOD_NAME = "voidPackages";

    public VoidPackages(MdmWsVoidPackagesRequest request) {
        super(METHOD_NAME, request);
    }

}
