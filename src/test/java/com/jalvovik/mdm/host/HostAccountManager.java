/*
 * Serves the account manager's add-account and token-by-features calls by talking to the app's own
 * authenticator service in the same process. getAuthTokenByFeatures chooses between adding an
 * account and asking for a token. addAccount binds the service and passes it a HostFuture, which
 * is both the response the authenticator answers into and the future the caller holds. Each answer
 * ends in finish, which records the result or error and posts the caller's callback. getResult
 * then reads what finish stored.
 */
package com.jalvovik.mdm.host;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the account manager: where Android's account service would bind the app's
 * authenticator and start the screen it asks for, Robolectric's own shadow only makes up an
 * account. This shadow finds the account or, with none, binds the authenticator service that the manifest declares, asks it to add
 * the account, starts the intent it returns from the calling activity, and hands the result that
 * the login screen sends back to the caller's callback.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    /** With no account of the type the account is added; with one, its auth token is asked for. */
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // When there are several accounts of the type, only the first is used.
        Account[] accounts = getAccountsByType(accountType);
        if (accounts.length == 0) {
            return addAccount(accountType, authTokenType, features, addAccountOptions, activity, callback, handler);
        }
        return getAuthToken(accounts[0], authTokenType, getAuthTokenOptions, activity, callback, handler);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        HostFuture future = new HostFuture(activity, callback, handler);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // AbstractAccountAuthenticator checks that its caller holds this permission, and here
            // the caller is the app itself.
            shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
            // setPackage limits resolution to services of this app.
            Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
            // When no such service is declared, info is null and the next lines throw, which the
            // catch turns into an error result.
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            // create() runs the service's onCreate before onBind is called.
            Service service = Robolectric.buildService(type, bind).create().get();
            // The binder is local, so asInterface hands back the service's own stub and the call
            // below runs directly on this thread.
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
            // Null options are replaced by an empty Bundle.
            authenticator.addAccount(future, accountType, authTokenType, requiredFeatures,
                    addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            // Any failure, from resolving the service to the call itself, ends the future with an
            // error. The callback still runs, and getResult throws AuthenticatorException carrying
            // the exception's text.
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, String.valueOf(e));
        }
        return future;
    }

    /** The answer of the authenticator, as the account service hands it on. */
    private static final class HostFuture extends IAccountAuthenticatorResponse.Stub
            implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private String error;
        private boolean done;

        HostFuture(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            // Without a handler, the callback is posted to the main looper.
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        @Override
        public void onResult(Bundle value) {
            // A bundle with KEY_INTENT means the authenticator needs a screen. That screen is
            // started, and the future stays undone until a later onResult without an intent, or
            // onError. With no activity to start it from, the bundle itself becomes the result.
            Intent intent = value == null ? null : value.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                activity.startActivity(intent);
            } else {
                finish(value, null);
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            finish(null, message);
        }

        private void finish(Bundle value, String message) {
            result = value;
            error = message;
            done = true;
            if (callback != null) {
                // The callback is posted rather than run, so it sees done already set and runs
                // after the current call returns.
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (!done) {
                throw new OperationCanceledException();
            }
            // A finish with neither a result nor an error, as from onResult(null), also counts as
            // a failure.
            if (error != null || result == null) {
                throw new AuthenticatorException(error);
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            // This does not wait, since the timeout is ignored. Before the future is done it
            // throws OperationCanceledException, just like the plain getResult.
            return getResult();
        }
    }
}
