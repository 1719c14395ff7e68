/*
 * Checks the refusals and warnings of starting and loading a vehicle: tiles that only fill the
 * field in touch mode, an unknown vehicle or barcode, a declined off-route warning, and the
 * close-vehicle question. The tests log in as super or loader and reach
 * MdmStartLoadVehicleActivity through openLoading or LoadVehicleJobTest.startLoading. Outcomes are
 * read from dialogs, the last-scanned text, a toast and the fake server's data, using the helpers
 * in LoadVehicleJobTest.
 */
package com.jalvovik.mdm.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.jalvovik.mdm.activity.LoadVehicleJobTest.lastScanned;
import static com.jalvovik.mdm.activity.LoadVehicleJobTest.ok;
import static com.jalvovik.mdm.activity.StartSortJobTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of jobs 19 and 20: touch mode, server errors and warnings, closing the vehicle. */
public class LoadVehicleRulesTest extends MdmHostTest {

    @Test
    public void tilesNeedTouchModeAndTheServerMessageShowsForAnUnknownVehicle() {
        host.logIn("super", "super");
        MdmStartLoadVehicleActivity start = openLoading();
        RecyclerView tiles = start.findViewById(R.id.vehicle_list_recycler_view);
        // For the super user, tapping the V1 tile leaves the vehicle field empty, since this user
        // does not have the touch mode the tiles need.
        host.tap(host.waitFor("the V1 tile", () -> tile(tiles, "V1")).findViewById(R.id.contentLayout));
        assertEquals("", LoadVehicleJobTest.text(start, R.id.vehicleEditText));

        LoadVehicleJobTest.typeVehicle(host, "V9", "R1");
        // The server's message for the unknown vehicle V9 is shown, and the start screen stays on
        // top.
        ok(host, host.waitForDialog("Vehicle V9 is not known."));
        assertSame(start, host.top());
    }

    @Test
    public void aDeclinedWarningAndAnUnknownBarcodeLoadNothing() {
        MdmLoadVehicleActivity load = LoadVehicleJobTest.startLoading(host, "V2", "R2");
        host.scan("P2004");
        host.tap(host.waitForDialog("Do you want to continue?").findViewById(R.id.noButton));
        // Declining the warning logs "No action performed", and P2004 gets no vehicle code.
        host.waitFor("no action", () -> lastScanned(load).equals("P2004 (No action performed)"));
        assertNull(host.server.getData().pkg("P2004").vehicleCode);
        assertEquals("0", LoadVehicleJobTest.text(load, R.id.unsortedPackageCount));

        host.scan("X1");
        ok(host, host.waitForDialog("X1 is not a known package or sort area."));
        // An unknown barcode shows the same message in the dialog and in the last-scanned text.
        assertEquals("X1 (X1 is not a known package or sort area.)", lastScanned(load));
    }

    @Test
    public void closingAskedNoKeepsTheVehicleOpenYesClosesItForGood() {
        host.logIn("super", "super");
        openLoading();
        loadV2();
        host.tap(R.id.doneButton);
        // Answering no leaves V2 open on the server but still returns to the start screen, so
        // loadV2 can open it again.
        host.tap(host.waitForDialog("Do you want to close the vehicle?").findViewById(R.id.noButton));
        host.waitForScreen(MdmStartLoadVehicleActivity.class);
        assertFalse(host.server.getData().vehicle("V2").closed);

        loadV2();
        host.tap(R.id.doneButton);
        host.tap(host.waitForDialog("Do you want to close the vehicle?").findViewById(R.id.yesButton));
        host.waitFor("the toast", () -> "The vehicle was closed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.getData().vehicle("V2").closed);

        // the main menu it opens goes on to loading, as the saved user state (OnLoadStart) says
        host.waitForScreen(MdmStartLoadVehicleActivity.class);
        LoadVehicleJobTest.typeVehicle(host, "V2", "R2");
        // A closed vehicle is refused when it is typed again on the start screen.
        ok(host, host.waitForDialog("Vehicle V2 is closed."));
    }

    /** Opens loading from the main menu of the user with every role (touch mode 0). */
    private MdmStartLoadVehicleActivity openLoading() {
        MdmMainMenuActivity menu = host.waitForScreen(MdmMainMenuActivity.class);
        // The load icon is tapped only once it is shown.
        host.waitFor("the load icon", () -> menu.findViewById(R.id.iconLoad).isShown());
        host.tap(R.id.iconLoad);
        return host.waitForScreen(MdmStartLoadVehicleActivity.class);
    }

    private void loadV2() {
        LoadVehicleJobTest.typeVehicle(host, "V2", "R2");
        host.waitForScreen(MdmLoadVehicleActivity.class);
    }
}
