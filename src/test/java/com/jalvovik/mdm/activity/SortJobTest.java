/*
 * Logs the sorter in, starts sorting into area BAG-1 and scans packages, checking after each scan
 * the last-scanned line, the sorted count and the server's sort area. A second scan of a sorted
 * package unsorts it. A package bound for a stop not assigned to the area is sorted only after a
 * yes to a warning. The static helpers are also used by SortRulesTest.
 */
package com.jalvovik.mdm.activity;

import android.view.View;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHost;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;


import static com.jalvovik.mdm.activity.LoadVehicleJobTest.ok;
import static com.jalvovik.mdm.activity.LoadVehicleJobTest.text;
import static com.jalvovik.mdm.host.MdmHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: sort packages into a sort area. */
public class SortJobTest extends MdmHostTest {

    @Test
    public void sorterSortsAndUnsortsPackages() {
        MdmSortActivity sort = startSorting(host, "BAG-1");
        host.tap(R.id.sortingAssignmentsTextView);
        // The assignments dialog lists the stops assigned to BAG-1, here only S100.
        ok(host, host.waitForDialog("Assignments:\nS100"));

        host.scan("P2004");
        host.waitFor("P2004 sorted", () -> lastScanned(sort).equals("P2004 (Sorted)"));
        assertEquals("BAG-1", host.server.getData().pkg("P2004").sortArea);
        assertEquals("1", text(sort, R.id.sortingPackageCount));

        host.scan("P2001");
        // P2001 goes to S300, outside the area's assignments, so it is sorted only after the yes
        // button; the count goes from 1 to 2.
        host.tap(host.waitForDialog("Package P2001 goes to stop S300, which is not assigned to BAG-1.")
                .findViewById(R.id.yesButton));
        host.waitFor("P2001 sorted", () -> lastScanned(sort).equals("P2001 (Sorted)"));
        assertEquals("2", text(sort, R.id.sortingPackageCount));

        // Scanning an already sorted package unsorts it, clearing its sort area and taking the
        // count from 2 back to 1.
        host.scan("P2004");
        host.waitFor("P2004 unsorted", () -> lastScanned(sort).equals("P2004 (Unsorted)"));
        assertNull(host.server.getData().pkg("P2004").sortArea);
        assertEquals("1", text(sort, R.id.sortingPackageCount));

        host.tap(R.id.sortingPackageCount);
        // The package list is a popup held in a static field; the lambda returns null until it
        // shows, which keeps waitFor polling, then returns its text.
        String list = host.waitFor("the package list", () -> MdmBaseActivity.mPopupWindow != null
                && MdmBaseActivity.mPopupWindow.isShowing() ? texts(MdmBaseActivity.mPopupWindow.getContentView()) : null);
        assertTrue(list, list.startsWith("Packages\n") && list.contains("P2001\n") && !list.contains("P2004"));
    }

    /** Logs the sorter in and starts sorting into the sort area or location typed. */
    static MdmSortActivity startSorting(MdmHost host, String code) {
        host.logIn("sorter", "sorter");
        host.waitForScreen(MdmStartSortActivity.class);
        typeLocation(host, code);
        return host.waitForScreen(MdmSortActivity.class);
    }

    /** Once the start screen has its tiles, types the sort area or location and presses GO. */
    static void typeLocation(MdmHost host, String code) {
        // The location is typed only after the start screen's progress bar is gone, once its tiles
        // have loaded.
        host.waitFor("the tiles", () -> host.top().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.pause(1000);
        host.go(host.type(R.id.sortAreaStagingLocationEditText, code));
    }

    static String lastScanned(MdmSortActivity sort) {
        return text(sort, R.id.lastScannedBarcode);
    }
}
