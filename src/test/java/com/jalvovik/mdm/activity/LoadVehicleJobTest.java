/*
 * Covers the loader's whole run on vehicle V2 for route R2. The loader loads a package, answers
 * the off-route warning, loads a sort area, and scans a package again to unload it. The loader
 * then opens the unsorted list popup, prints the manifest and closes the vehicle. Each step is
 * checked on the screen and in the fake server's data through host.server.getData(). The static
 * helpers log in, type the vehicle and route, and read texts and dialogs; LoadVehicleRulesTest
 * reuses them, so their waits and pauses apply to both classes.
 */
package com.jalvovik.mdm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHost;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;


import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 20: load packages and sort areas, print the manifest, close the vehicle. */
public class LoadVehicleJobTest extends MdmHostTest {

    @Test
    public void loaderLoadsUnloadsPrintsAndClosesTheVehicle() {
        MdmLoadVehicleActivity load = startLoading(host, "V2", "R2");

        host.scan("P2001");
        // The last-scanned field reports the outcome in parentheses, and loading is awaited
        // through that text.
        host.waitFor("P2001 loaded", () -> lastScanned(load).equals("P2001 (Loaded onto vehicle)"));
        assertEquals("V2", host.server.getData().pkg("P2001").vehicleCode);
        assertEquals("1", text(load, R.id.unsortedPackageCount));

        host.scan("P2004");
        // P2004 is not on route R2, so a warning asks before loading, and yes loads it anyway.
        host.tap(host.waitForDialog("which is not on route R2.\nDo you want to continue?").findViewById(R.id.yesButton));
        host.waitFor("P2004 loaded", () -> lastScanned(load).equals("P2004 (Loaded onto vehicle)"));

        host.scan("SA-R2");
        host.waitFor("SA-R2 loaded", () -> text(load, R.id.sortAreaCount).equals("1"));
        // Loading sort area SA-R2 also sets vehicle V2 on package P2002.
        assertEquals("V2", host.server.getData().pkg("P2002").vehicleCode);

        // Scanning a loaded package again unloads it and clears its vehicle code on the server.
        host.scan("P2001");
        host.waitFor("P2001 unloaded", () -> lastScanned(load).equals("P2001 (Removed from vehicle)"));
        assertNull(host.server.getData().pkg("P2001").vehicleCode);
        // The unsorted count stays at 1 because P2004 is still loaded after P2001 left.
        assertEquals("1", text(load, R.id.unsortedPackageCount));

        host.tap(R.id.unsortedPackageCount);
        // The lambda returns null until the popup is showing, and then returns its text, which the
        // assertion below inspects.
        String list = host.waitFor("the package list", () -> MdmBaseActivity.mPopupWindow != null
                && MdmBaseActivity.mPopupWindow.isShowing() ? texts(MdmBaseActivity.mPopupWindow.getContentView()) : null);
        assertTrue(list, list.startsWith("Packages\n") && list.contains("P2004\n") && !list.contains("P2001"));
        host.tap(MdmBaseActivity.mPopupWindow.getContentView().findViewById(R.id.ib_close));

        host.tapDrawerRow(R.drawable.printer_icon);
        ok(host, host.waitForDialog("The print manifest request was sent."));
        // The first print request the server received names route R2.
        assertEquals("R2", host.server.getData().prints.get(0).get("routeCode"));

        // From 9.7.0 on the Done button is hidden; with the field empty it is the close of the vehicle.
        host.tap(R.id.doneButton);
        host.tap(host.waitForDialog("Do you want to close the vehicle?").findViewById(R.id.yesButton));
        MdmStartLoadVehicleActivity start = host.waitForScreen(MdmStartLoadVehicleActivity.class);
        assertTrue(host.server.getData().vehicle("V2").closed);
        host.waitFor("the tiles", () -> texts(start.findViewById(R.id.vehicle_list_recycler_view)).contains("V1"));
        // Once V2 is closed, it no longer appears among the start screen's vehicle tiles, while V1
        // does.
        assertFalse(texts(start.findViewById(R.id.vehicle_list_recycler_view)).contains("V2"));
    }

    /** Logs the loader in and starts loading the vehicle typed with its route. */
    static MdmLoadVehicleActivity startLoading(MdmHost host, String vehicle, String route) {
        host.logIn("loader", "loader");
        host.waitForScreen(MdmStartLoadVehicleActivity.class);
        typeVehicle(host, vehicle, route);
        return host.waitForScreen(MdmLoadVehicleActivity.class);
    }

    /** Once the start screen has its tiles, types the vehicle and the route and presses GO. */
    static void typeVehicle(MdmHost host, String vehicle, String route) {
        // Typing is started only after the progress bar is gone, with a further one-second pause,
        // so the fields are filled on a loaded screen.
        host.waitFor("the tiles", () -> host.top().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.pause(1000);
        host.type(R.id.vehicleEditText, vehicle);
        // host.go on the route field submits the form, which then opens MdmLoadVehicleActivity.
        host.go(host.type(R.id.routeCodeEditText, route));
    }

    static String lastScanned(MdmLoadVehicleActivity load) {
        return text(load, R.id.lastScannedBarcode);
    }

    static String text(android.app.Activity screen, int id) {
        // The id must name a TextView on the given screen, or the cast and the getText call fail.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's OK button. */
    static void ok(MdmHost host, android.app.Dialog dialog) {
        // The dialog must be an AlertDialog, because its positive button is looked up through that
        // type.
        host.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
