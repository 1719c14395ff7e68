/*
 * Answers AccountManager requests for its account type: adding an account hands back an intent for
 * JalvovikLoginActivity, and getAuthToken returns a cached token, else one from a fresh sign-in
 * with the stored password, else the login intent with the account name filled in. Both intents
 * carry the AccountManager response, account type and token type, built by loginIntent and wrapped
 * by intentResult under KEY_INTENT. Features, property editing and credential checks are not
 * offered.
 */
package com.jalvovik.mdm.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Account authenticator of the account type "com.jalvovik.mdm.auth": a new account, or an
 * account without a usable auth token, is signed in on {@link JalvovikLoginActivity}.
 */
public class JalvovikAccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "JalvovikAuthenticator";
    /**
     * Used both to reach the AccountManager and as the source of the login intents.
     */
    private final Context context;

    /**
     * @param context the context of the authenticator service
     */
    public JalvovikAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Opens the login screen, which adds the account.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = loginIntent(response, accountType, authTokenType);
        // Tells the login screen it is creating an account rather than signing an existing one in
        // again.
        intent.putExtra(JalvovikLoginActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
        return intentResult(intent);
    }

    /**
     * Returns the stored auth token; without one, signs in again with the stored password, and
     * when that fails too opens the login screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        // peekAuthToken reads only the cached token and does not call back into an authenticator.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        // A null or empty cached token both lead to a fresh sign-in, but only when a password is
        // stored.
        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            if (password != null) {
                try {
                    authToken = JalvovikLoginActivity.sServerAuthenticate.userSignIn(account.name, password,
                            authTokenType);
                } catch (Exception e) {
                    // A failed sign-in leaves authToken as it was, so a null token falls through
                    // to the login screen.
                    Log.e(TAG, "Sign-in with the stored password failed", e);
                }
            }
        }
        // The test is against null only, so an empty token, from the cache or from a sign-in, is
        // returned as a result.
        if (authToken != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        Intent intent = loginIntent(response, account.type, authTokenType);
        intent.putExtra(JalvovikLoginActivity.ARG_ACCOUNT_NAME, account.name);
        return intentResult(intent);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    private Intent loginIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType) {
        Intent intent = new Intent(context, JalvovikLoginActivity.class);
        intent.putExtra(JalvovikLoginActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(JalvovikLoginActivity.ARG_AUTH_TYPE, authTokenType);
        // The response rides along so the login screen can report its result or a cancel back to
        // the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    private static Bundle intentResult(Intent intent) {
        Bundle result = new Bundle();
        // Under KEY_INTENT the AccountManager launches the screen instead of reading a token.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}
