package com.jalvovik.mdm.auth;

import com.jalvovik.mdm.service.MdmLoginService;
import com.jalvovik.mdm.service.vo.Login;
import com.jalvovik.mdm.service.vo.LoginResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MetaWsLoginRequest;

/**
 * Signs in through the web service's login operation.
 */
public class JalvovikServerAuthenticate implements ServerAuthenticate {

    /**
     * Sends the user name and password to the login operation. The demo user works without the
     * server and has no session: it gets an empty token.
     *
     * @return the session id the server returned
     * @throws Exception with the server's status description when the login is refused, or the
     *                   transport error when the server cannot be reached
     */
    @Override
    public String userSignIn(String user, String pass, String authTokenType) throws Exception {
        if ("demo".equalsIgnoreCase(user)) {
            return "";
        }
        MetaWsLoginRequest request = new MetaWsLoginRequest();
        request.setUserName(user);
        request.setPassword(pass);
        LoginResponse response = new MdmLoginService().login(new Login(request));
        if (!MdmResponse.SUCCESS.equals(response.getStatus().getCode()) || response.getSessionId() == null) {
            throw new Exception(response.getStatus().getDescription());
        }
        return response.getSessionId();
    }
}
