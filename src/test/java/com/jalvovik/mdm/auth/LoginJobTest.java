package com.jalvovik.mdm.auth;

import android.accounts.AccountManager;
import android.view.View;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmMainMenuActivity;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 1: log in from the app's start. */
public class LoginJobTest extends MdmHostTest {

    @Test
    public void userWithEveryRoleLandsOnTheMainMenu() {
        MdmMainMenuActivity menu = (MdmMainMenuActivity) host.logIn("super", "super");
        host.waitFor("the role icons", () -> menu.findViewById(R.id.iconWillCall).getVisibility() == View.VISIBLE);
        assertEquals("super", MdmApplication.userName);
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType("com.jalvovik.mdm.auth").length);
    }
}
