/*
 * Checks what the sort jobs refuse. An unknown location keeps the start screen, and a declined
 * off-assignment warning leaves the package unsorted. An unknown barcode puts its message in the
 * last-scanned line without counting, and a blank scan is ignored with no dialog or change.
 */
package com.jalvovik.mdm.activity;

import android.widget.EditText;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;

import static com.jalvovik.mdm.activity.LoadVehicleJobTest.ok;
import static com.jalvovik.mdm.activity.SortJobTest.lastScanned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of jobs 21 and 22: unknown places and barcodes, blank scans, declined warnings. */
public class SortRulesTest extends MdmHostTest {

    @Test
    public void unknownPlacesAndBarcodesBlankScansAndDeclinedWarningsSortNothing() {
        host.logIn("sorter", "sorter");
        MdmStartSortActivity start = host.waitForScreen(MdmStartSortActivity.class);
        SortJobTest.typeLocation(host, "NOPE");
        ok(host, host.waitForDialog("NOPE is not a sort area or staging location."));
        // assertSame shows the very same start screen stays on top; no new one was opened.
        assertSame(start, host.top());

        SortJobTest.typeLocation(host, "BAG-1");
        MdmSortActivity sort = host.waitForScreen(MdmSortActivity.class);
        host.scan("P2001");
        // The no button declines the off-assignment warning, so the server keeps no sort area for
        // P2001.
        host.tap(host.waitForDialog("which is not assigned to BAG-1.").findViewById(R.id.noButton));
        host.waitFor("no action", () -> lastScanned(sort).equals("P2001 (No action performed)"));
        assertNull(host.server.getData().pkg("P2001").sortArea);

        host.scan("X1");
        ok(host, host.waitForDialog("X1 is not a known package or sort area."));
        // The message is shown in parentheses after the barcode, including its trailing space.
        assertEquals("X1 (X1 is not a known package or sort area. )", lastScanned(sort));
        assertEquals("0", LoadVehicleJobTest.text(sort, R.id.sortingPackageCount));

        // A scan of only spaces opens no dialog, leaves the field enabled and keeps the previous
        // last-scanned line.
        EditText field = host.type(R.id.sortScanEditText, "  ");
        host.go(field);
        assertTrue(field.isEnabled());
        assertNull(host.dialog());
        assertEquals("X1 (X1 is not a known package or sort area. )", lastScanned(sort));
    }
}
