package com.jalvovik.mdm.auth;

import android.accounts.AccountManager;
import android.view.View;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmMainMenuActivity;
import com.jalvovik.mdm.host.MdmHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 1: log in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private MdmHost host;

    @Before
    public void start() throws Exception {
        host = new MdmHost();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void userWithEveryRoleLandsOnTheMainMenu() {
        host.launch();
        host.waitForScreen(JalvovikLoginActivity.class);
        host.type(R.id.userNameEditText, "super");
        host.go(host.type(R.id.passwordEditText, "super"));
        MdmMainMenuActivity menu = host.waitForScreen(MdmMainMenuActivity.class);
        host.waitFor("the session", () -> MdmApplication.sessionId);
        host.waitFor("the role icons", () -> menu.findViewById(R.id.iconWillCall).getVisibility() == View.VISIBLE);
        assertEquals("super", MdmApplication.userName);
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.jalvovik.mdm.auth").length);
    }
}
