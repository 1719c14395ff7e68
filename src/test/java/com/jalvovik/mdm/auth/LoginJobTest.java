/*
 * Drives the app's login against the test server held by the MdmHostTest base, whose host object
 * launches screens, types, taps and waits. Each test checks what a login leaves behind: the screen
 * reached, the stored user name, the accounts registered with AccountManager, the event the server
 * received and the stops loaded locally. The helper submit reaches the login screen, either by
 * dismissing the previous error dialog or by launching the app, then returns the error shown, so
 * refused attempts can be chained in one test.
 */
package com.jalvovik.mdm.auth;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmMainMenuActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in from the app's start, and the checks the login makes. */
public class LoginJobTest extends MdmHostTest {

    @Test
    public void userWithEveryRoleLandsOnTheMainMenu() {
        // The cast holds only because "super" has every role and so lands on the main menu.
        MdmMainMenuActivity menu = (MdmMainMenuActivity) host.logIn("super", "super");
        // The icons become visible only after the menu applies the user's roles, so the test polls
        // instead of checking at once.
        host.waitFor("the role icons", () -> menu.findViewById(R.id.iconWillCall).getVisibility() == View.VISIBLE);
        assertEquals("super", MdmApplication.userName);
        // A successful login registers exactly one account of the app's auth type.
        assertEquals(1, accounts());
        // Events reach the server asynchronously, so the test polls until one of type "42"
        // appears; event returns null until then.
        Map<String, String> login = host.waitFor("the login event", () -> event("42"));
        assertEquals("super", login.get("userName"));
        assertEquals("Version 4.0-20200914-0", login.get("eventMsg"));
        MdmReferenceStopDao stops = new MdmReferenceStopDao(RuntimeEnvironment.getApplication());
        stops.open();
        // The local stop table holds as many rows as the server's test data, so the stops were
        // loaded after login.
        assertEquals(host.server.getData().stops.size(), stops.getAllStops().size());
        assertEquals("Acme Hardware", stops.getStopByStopCodeOnly("S100").getAddressName());
    }

    @Test
    public void userWithOneRoleGoesStraightToThatMode() {
        host.logIn("driver", "driver");
        // A single-role user skips the main menu; waitForScreen fails if the start-delivery screen
        // never comes on top.
        host.waitForScreen(MdmStartDeliveryActivity.class);
    }

    @Test
    public void refusedLoginsShowWhyAndLetTheUserTryAgain() {
        String refused = "The user name or password is not valid.";
        // Each attempt after the first starts from the dialog the previous one left, which submit
        // dismisses with its positive button.
        assertEquals(refused, submit("driver", "wrong"));
        assertEquals(refused, submit("", "driver"));
        // User "nobody" gets the permission message, not the invalid-credentials text.
        assertEquals(text(R.string.user_permission_resource), submit("nobody", "nobody"));
        // None of the refused attempts registers an account or sends the login event.
        assertEquals(0, accounts());
        assertEquals(null, event("42"));

        // Saving an empty web-service address makes the next login fail with the url_required
        // message.
        host.tapDrawerRow(R.drawable.settings_icon);
        host.type(R.id.webServicesUrlEditText, "");
        host.tap(R.id.saveSettingsButton);
        assertEquals(text(R.string.url_required), submit("driver", "driver"));

        // With READ_PHONE_STATE denied, GO asks for the permission; refusing must show the grant
        // message and leave the fields enabled for another try.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        host.type(R.id.userNameEditText, "driver");
        host.go(host.type(R.id.passwordEditText, "driver"));
        host.answerPermissionRequest(false);
        assertEquals(text(R.string.grant_permission_phone), host.dialogMessage());
        assertTrue(host.top().findViewById(R.id.passwordEditText).isEnabled());
    }

    @Test
    public void serverOfAnotherVersionIsRefused() {
        // Changing the server's version makes the login fail with the update message, formatted
        // with two version strings.
        host.server.getData().version = new int[] {9, 10, 0, 0};
        assertEquals(String.format(text(R.string.update_app), "9.9.0.0", "9.10.0.0"), submit("driver", "driver"));
        // With the server stopped the login fails with the network error, and neither attempt
        // opened a session.
        host.server.stop();
        assertEquals(text(R.string.network_error), submit("driver", "driver"));
        assertTrue(host.server.getData().sessions.isEmpty());
    }

    /** Types the user and password on the login screen, presses GO and returns the error shown. */
    private String submit(String user, String password) {
        // An open error dialog is dismissed with its positive button, leaving the login screen in
        // place; otherwise the app is launched fresh.
        if (host.dialog() != null) {
            host.tap(host.dialog().findViewById(android.R.id.button1));
        } else {
            host.launch();
            host.waitForScreen(JalvovikLoginActivity.class);
        }
        host.type(R.id.userNameEditText, user);
        EditText field = host.type(R.id.passwordEditText, password);
        host.go(field);
        // The fields stay disabled while a login runs, so their re-enabling marks the attempt as
        // over.
        host.waitFor("the fields unlocked", field::isEnabled);
        assertFalse(host.top() instanceof MdmMainMenuActivity);
        return host.dialogMessage();
    }

    /**
     * Scans the server's recorded events in order and returns the first whose eventType equals
     * type, or null.
     */
    private Map<String, String> event(String type) {
        for (Map<String, String> event : host.server.getEvents()) {
            if (type.equals(event.get("eventType"))) {
                return event;
            }
        }
        return null;
    }

    private int accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.jalvovik.mdm.auth").length;
    }

    /**
     * Resolves a string resource so assertions compare against the text the app shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
