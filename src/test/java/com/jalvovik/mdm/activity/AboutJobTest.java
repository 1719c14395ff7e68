/*
 * Checks the about screen, which the drawer's info row opens, first from the login screen and then
 * after logging in. The test server's version is set before launch. The app's version reads the
 * same both times, and the server's shows joined by dots only once logged in.
 */
package com.jalvovik.mdm.activity;

import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.auth.JalvovikLoginActivity;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 7: the about screen, from the login screen and from the main menu. */
public class AboutJobTest extends MdmHostTest {

    @Test
    public void aboutShowsTheAppsAndTheServersVersions() {
        host.server.getData().version = new int[] {9, 8, 2, 5};
        host.launch();
        host.waitForScreen(JalvovikLoginActivity.class);
        host.tapDrawerRow(R.drawable.info_icon);
        assertEquals("4.0-20200914-0", text(R.id.appVersionTextView));
        // Before logging in this field stays empty, even though the server already has a version.
        assertEquals("", text(R.id.serverVersionTextView));
        // Going back returns to the login screen, where logInHere then logs in.
        host.back();

        host.logInHere("super", "super");
        host.tapDrawerRow(R.drawable.info_icon);
        assertEquals("4.0-20200914-0", text(R.id.appVersionTextView));
        assertEquals("9.8.2.5", text(R.id.serverVersionTextView));
    }

    private String text(int id) {
        return ((TextView) host.waitForScreen(MdmAboutActivity.class).findViewById(id)).getText().toString();
    }
}
