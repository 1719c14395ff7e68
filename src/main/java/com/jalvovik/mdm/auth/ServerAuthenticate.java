package com.jalvovik.mdm.auth;

/**
 * Signs a user in on the server.
 */
public interface ServerAuthenticate {
    /**
     * @param user          the user name
     * @param pass          the password
     * @param authTokenType the auth-token type asked for
     * @return the auth token (the server session id)
     * @throws Exception when the sign-in fails; the message says why
     */
    String userSignIn(String user, String pass, String authTokenType) throws Exception;
}
