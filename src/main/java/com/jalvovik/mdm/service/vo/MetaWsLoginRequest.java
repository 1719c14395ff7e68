/*
 * Login request root object with its own method name and an empty namespace. Credentials go
 * through the inherited setters.
 */
package com.jalvovik.mdm.service.vo;

public class MetaWsLoginRequest extends MetaWsRequest {

    private static final String METHOD_NAME = "metaWsLoginRequest";

    public MetaWsLoginRequest() {
        super(METHOD_NAME);
        this.namespace = "";
    }
}
