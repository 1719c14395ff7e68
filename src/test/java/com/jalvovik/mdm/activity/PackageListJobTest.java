/*
 * Checks which packages and driver tasks appear behind each counter of the stop list cards and of
 * the stop visit screen, and which events appear behind the end-of-route summary counts. Both
 * tests start route R1 with DeliveryRoute helpers and move between screens with the host's tap,
 * back and waitForScreen. Lists are read through rows() and events(), each of which insists that
 * every adapter item is laid out. Lists whose order the test does not fix are sorted before
 * comparing.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalvovik.mdm.activity.DeliveryRoute.card;
import static com.jalvovik.mdm.activity.DeliveryRoute.goToStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static com.jalvovik.mdm.activity.DeliveryRoute.tapButton;
import static com.jalvovik.mdm.activity.DeliveryRoute.text;
import static com.jalvovik.mdm.activity.DeliveryRoute.typeScan;
import static org.junit.Assert.assertEquals;

/** Job 17: the lists behind the stop visit's and the stop cards' counters, and the event lists. */
@Config(qualifiers = "h3000dp")
public class PackageListJobTest extends MdmHostTest {

    @Test
    public void countersListWhatTheStopHolds() {
        startR1(host);

        host.tap(card(host, "S200").findViewById(R.id.toDeliverPackageCountTextView));
        // S200's to-deliver list holds two packages plus the CNT task row, in adapter order.
        assertEquals(Arrays.asList("P1002", "P1003", "CNT"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        host.back();
        // The stop list must be back on top before its card is looked up again.
        host.waitForScreen(MdmStopListActivity.class);
        host.tap(card(host, "S200").findViewById(R.id.toPickUpPackageCountTextView));
        assertEquals(Arrays.asList("P1101"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        host.back();

        MdmSwipeViewScanActivity visit = goToStop(host, "S200");
        ok(host, "Dog on the premises.");
        host.tap(R.id.deliveredPackageCountTextView);
        // An empty counter shows a toast instead of opening a list.
        assertEquals(visit.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        // Scanning P1002 delivers it and scanning P1101 picks it up, which moves each from its
        // to-do counter to its done counter. To deliver thus shrinks from P1002, P1003, CNT to
        // P1003, CNT.
        typeScan(host, "P1002");
        typeScan(host, "P1101");
        host.tap(R.id.toDeliverPackageCountTextView);
        assertEquals(Arrays.asList("P1003", "CNT"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        host.back();
        host.tap(R.id.deliveredPackageCountTextView);
        assertEquals(Arrays.asList("P1002"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        host.back();
        host.tap(R.id.pickedUpPackageCountTextView);
        assertEquals(Arrays.asList("P1101"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        host.back();
        // Clearing earlier toasts means the check below can only see the toast raised by this tap.
        ShadowToast.reset();
        host.tap(R.id.toPickUpPackageCountTextView);
        assertEquals(visit.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());

        // The price tag drawer row lists every package of the route together with its driver task
        // rows.
        host.tapDrawerRow(R.drawable.price_tag);
        List<String> all = rows(host.waitForScreen(MdmPackageListActivity.class));
        Collections.sort(all);
        // the route's packages beside its driver tasks (PU at S100, CNT at S200, RET at S300)
        assertEquals(Arrays.asList("CNT", "P1001", "P1002", "P1003", "P1004", "P1005", "P1006", "P1101", "P1102", "PU", "RET"), all);
    }

    @Test
    public void endRouteSummaryListsTheRoutesEvents() {
        startR1(host);
        MdmSwipeViewScanActivity visit = goToStop(host, "S300");
        typeScan(host, "P1004");
        typeScan(host, "P1102");
        host.tapMenu(R.id.action_accept);
        tapButton(host, visit, R.string.label_complete_stop);
        host.waitForScreen(MdmStopListActivity.class);

        MdmSwipeViewScanActivity end = goToStop(host, "WH1");
        // Moving the warehouse visit's pager to its last page shows the summary, and settle lets
        // that page lay out.
        end.mViewPager.setCurrentItem(end.mCollectionPagerAdapter.getCount() - 1);
        host.settle();
        // The counts fill in after the page shows, so the test waits for the missing count; it
        // reads 6, matching the six missing entries checked below.
        host.waitFor("the summary counts", () -> "6".equals(text(host, R.id.missingQty)));
        assertEquals("1", text(host, R.id.deliveredQtyR));

        // Each summary image opens an event list titled after its kind.
        host.tap(R.id.deliveredQtyImageR);
        assertEquals(Arrays.asList("P1004 at S300"), events(host.waitForScreen(MdmPackageEventListActivity.class)));
        assertEquals(end.getString(R.string.delivered_package_event), host.top().getTitle().toString());
        host.back();
        host.tap(R.id.pickedUpQtyImageR);
        assertEquals(Arrays.asList("P1102 at S300"), events(host.waitForScreen(MdmPackageEventListActivity.class)));
        host.back();
        host.tap(R.id.missingQtyImage);
        List<String> missing = events(host.waitForScreen(MdmPackageEventListActivity.class));
        // Packages on the vehicle since the start carry an empty stop, so their entries end in "at
        // ".
        Collections.sort(missing);
        // still to be delivered: on the vehicle from the start, and P1102 picked up at S300 for S100
        assertEquals(Arrays.asList("P1001 at ", "P1002 at ", "P1003 at ", "P1005 at ", "P1006 at ", "P1102 at S300"), missing);
    }

    /** What an event list shows: each row's tracking number and stop. */
    static List<String> events(Activity screen) {
        // Each event row is rendered as tracking number, " at ", stop text, and all adapter items
        // must be laid out.
        RecyclerView list = screen.findViewById(R.id.package_list_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.trackingNumberLabel)).getText() + " at "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.stopTextView)).getText());
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    /** What a package list shows: tracking numbers of the package rows, type codes of the task rows. */
    static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.package_list_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Task rows have a type code view and package rows do not, so a null from findViewById
            // falls back to the tracking label. A row with neither would throw.
            TextView task = list.getChildAt(i).findViewById(R.id.driverTaskTypeCode);
            TextView tracking = list.getChildAt(i).findViewById(R.id.trackingNumberLabel);
            rows.add((task != null ? task : tracking).getText().toString());
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }
}
