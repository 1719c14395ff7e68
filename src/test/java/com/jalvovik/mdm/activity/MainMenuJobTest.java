/*
 * Checks that the main menu opens each work mode's start screen and that back returns to the menu.
 * It also checks that a restart reopens the mode, or the route's stop list, that was open before.
 * The last test stops the fake server and runs the resource task directly, expecting the
 * no-response dialog on the menu. The open helper and the first test wait one second before each
 * icon tap.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.os.SystemClock;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.task.SetMdmResourcesTask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 3: the main menu opens each work mode and reopens the one a restart interrupted. */
public class MainMenuJobTest extends MdmHostTest {

    @Test
    public void mainMenuOpensEachWorkMode() {
        host.logIn("super", "super");
        MdmMainMenuActivity menu = host.top(MdmMainMenuActivity.class);
        open(R.id.iconLoad, MdmStartLoadVehicleActivity.class);
        open(R.id.iconSort, MdmStartSortActivity.class);
        open(R.id.iconDeliver, MdmStartDeliveryActivity.class);
        open(R.id.iconWillCall, MdmStartWillCallActivity.class);

        SystemClock.sleep(1000);
        host.tap(menu.findViewById(R.id.iconSort));
        // Two quick taps on the sort icon open a single sort screen, so one back returns to the
        // menu.
        host.tap(menu.findViewById(R.id.iconSort));
        host.waitForScreen(MdmStartSortActivity.class);
        host.back();
        assertEquals(menu, host.top());
    }

    @Test
    public void restartReopensTheInterruptedMode() {
        host.logIn("super", "super");
        host.tap(R.id.iconSort);
        host.waitForScreen(MdmStartSortActivity.class);
        host.restart();
        host.waitForScreen(MdmStartSortActivity.class);
        // After the restart the user name is set again without logging in.
        assertEquals("super", MdmApplication.userName);
    }

    @Test
    public void restartInTheMiddleOfARouteReopensItsStopList() {
        DeliveryRoute.startR1(host);
        host.restart();
        host.waitForScreen(MdmStopListActivity.class);
        // The reopened stop list carries vehicle V1 in its EXTRA_VEHICLE extra.
        assertEquals("V1", host.top().getIntent().getStringExtra(MdmMainMenuActivity.EXTRA_VEHICLE));
    }

    /** The menu says so when its permissions cannot be fetched, instead of staying blank. */
    @Test
    public void menuSaysSoWhenThePermissionsCannotBeFetched() {
        host.logIn("super", "super");
        MdmMainMenuActivity menu = host.top(MdmMainMenuActivity.class);
        host.server.stop();
        // With the server stopped, the fetch fails, and the menu must show the no-response dialog.
        SetMdmResourcesTask.runMdmResourceTask(menu);
        host.waitForDialog(menu.getString(R.string.no_response));
    }

    private void open(int icon, Class<? extends Activity> mode) {
        SystemClock.sleep(1000);
        // Each mode is opened from a fresh menu, which is awaited again after going back.
        host.tap(icon);
        host.waitForScreen(mode);
        host.back();
        host.waitForScreen(MdmMainMenuActivity.class);
    }
}
