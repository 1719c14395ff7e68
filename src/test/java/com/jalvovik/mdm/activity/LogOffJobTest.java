/*
 * Logs the super user in and logs off from the drawer's remove row. The first test then expects
 * the login screen, a toast naming the account, no account of the app's type, a type 43 event for
 * the user on the server, no open server sessions and an empty MdmApplication.userName. The second
 * test removes the account before logging off and expects the no_accounts toast instead.
 */
package com.jalvovik.mdm.activity;

import android.accounts.AccountManager;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.auth.JalvovikLoginActivity;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: log off from the drawer. */
public class LogOffJobTest extends MdmHostTest {

    /**
     * Robolectric's AccountManager for the test application, used to count and remove accounts of
     * the app's account type.
     */
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    @Test
    public void logOffTellsTheServerRemovesTheAccountAndShowsTheLoginScreen() {
        host.logIn("super", "super");
        host.tapDrawerRow(R.drawable.remove_icon);
        host.waitForScreen(JalvovikLoginActivity.class);
        assertEquals("Account super was removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.getAccountsByType("com.jalvovik.mdm.auth").length);
        // Scans the server's events on each poll and returns the first of type 43, or null so the
        // wait keeps polling.
        Map<String, String> logOff = host.waitFor("the log-off event", () -> {
            for (Map<String, String> event : host.server.getEvents()) {
                if ("43".equals(event.get("eventType"))) {
                    return event;
                }
            }
            return null;
        });
        assertEquals("super", logOff.get("userName"));
        assertTrue(host.server.getData().sessions.isEmpty());
        assertEquals("", MdmApplication.userName);
    }

    @Test
    public void logOffWithoutAnAccountSaysSoAndAsksToLogIn() {
        host.logIn("super", "super");
        // The account is removed directly, so the log-off starts with no account on the device.
        accounts.removeAccountExplicitly(accounts.getAccountsByType("com.jalvovik.mdm.auth")[0]);
        host.tapDrawerRow(R.drawable.remove_icon);
        host.waitForScreen(JalvovikLoginActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_accounts),
                ShadowToast.getTextOfLatestToast());
    }
}
