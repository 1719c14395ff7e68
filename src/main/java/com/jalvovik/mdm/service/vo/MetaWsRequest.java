/*
 * Base for the request root objects placed inside the SOAP body. It holds the property keys and
 * the setters that add the user name, password, session id and keep-me-logged-in flag as named
 * properties. Subclasses pass their own method name up and add further properties.
 */
package com.jalvovik.mdm.service.vo;

/**
 *
 * WebService request template for the "root" object inside the soap body.
 */
public class MetaWsRequest extends MdmSoapObject {
    protected static final String SESSION_ID_PROPERTY = "sessionId";
    protected static final String KEEP_ME_LOGGED_IN_PROPERTY = "keepMeLoggedIn";

    protected static final String USER_NAME_PROPERTY = "userName";
    protected static final String PASSWORD_PROPERTY = "password";

    public MetaWsRequest(String METHOD_NAME) {
        super(METHOD_NAME);
    }

    public void setUserName(String userName) {
        this.addProperty(USER_NAME_PROPERTY, userName);
    }

    public void setPassword(String password) {
        this.addProperty(PASSWORD_PROPERTY, password);
    }

    public void setSessionId(String sessionId) {
        this.addProperty(SESSION_ID_PROPERTY, sessionId);
    }

    /**
     * The flag travels as a string, not a boolean, and is added exactly as given.
     */
    public void setKeepMeLoggedIn(String keepMeLoggedIn) {
        this.addProperty(KEEP_ME_LOGGED_IN_PROPERTY, keepMeLoggedIn);
    }
}
