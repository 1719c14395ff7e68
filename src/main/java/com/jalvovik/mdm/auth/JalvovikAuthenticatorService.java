package com.jalvovik.mdm.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the AccountManager reaches {@link JalvovikAccountAuthenticator}.
 */
public class JalvovikAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new JalvovikAccountAuthenticator(this).getIBinder();
    }
}
