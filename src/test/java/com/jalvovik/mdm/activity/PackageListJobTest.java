package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHost;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the lists behind the stop visit's and the stop cards' counters, and the event lists. */
@Config(qualifiers = "h3000dp")
public class PackageListJobTest extends MdmHostTest {

    @Test
    public void countersListWhatTheStopHolds() {
        MdmStopListActivity stops = startRoute(host);

        host.tap(card(stops, "S200").findViewById(R.id.toDeliverPackageCountTextView));
        assertEquals(Arrays.asList("P1002", "P1003", "CNT"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        back(host);
        host.tap(card(host.waitForScreen(MdmStopListActivity.class), "S200").findViewById(R.id.toPickUpPackageCountTextView));
        assertEquals(Arrays.asList("P1101"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        back(host);

        MdmSwipeViewScanActivity visit = startVisit(host, "S200");
        ok(host, "Dog on the premises.");
        host.tap(R.id.deliveredPackageCountTextView);
        assertEquals(visit.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        host.go(host.type(R.id.scanEditText, "P1002"));
        host.go(host.type(R.id.scanEditText, "P1101"));
        host.tap(R.id.toDeliverPackageCountTextView);
        assertEquals(Arrays.asList("P1003", "CNT"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        back(host);
        host.tap(R.id.deliveredPackageCountTextView);
        assertEquals(Arrays.asList("P1002"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        back(host);
        host.tap(R.id.pickedUpPackageCountTextView);
        assertEquals(Arrays.asList("P1101"), rows(host.waitForScreen(MdmPackageListActivity.class)));
        back(host);
        ShadowToast.reset();
        host.tap(R.id.toPickUpPackageCountTextView);
        assertEquals(visit.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());

        host.tapDrawerRow(R.drawable.price_tag);
        List<String> all = rows(host.waitForScreen(MdmPackageListActivity.class));
        Collections.sort(all);
        // the task table's getAllTasks is not written (it gives null), so all lists packages only
        assertEquals(Arrays.asList("P1001", "P1002", "P1003", "P1004", "P1005", "P1006", "P1101", "P1102"), all);
    }

    @Test
    public void endRouteSummaryListsTheRoutesEvents() {
        startRoute(host);
        MdmSwipeViewScanActivity visit = startVisit(host, "S300");
        host.go(host.type(R.id.scanEditText, "P1004"));
        host.go(host.type(R.id.scanEditText, "P1102"));
        shadowOf(visit).clickMenuItem(R.id.action_accept);
        host.tap(find(visit.getWindow().getDecorView(), visit.getString(R.string.label_complete_stop)));
        host.waitForScreen(MdmStopListActivity.class);

        MdmSwipeViewScanActivity end = startVisit(host, "WH1");
        end.mViewPager.setCurrentItem(end.mCollectionPagerAdapter.getCount() - 1);
        host.settle();
        host.waitFor("the summary counts", () -> "6".equals(((TextView) end.findViewById(R.id.missingQty)).getText().toString()));
        assertEquals("1", ((TextView) end.findViewById(R.id.deliveredQtyR)).getText().toString());

        host.tap(R.id.deliveredQtyImageR);
        assertEquals(Arrays.asList("P1004 at S300"), events(host.waitForScreen(MdmPackageEventListActivity.class)));
        assertEquals(end.getString(R.string.delivered_package_event), host.top().getTitle().toString());
        back(host);
        host.tap(R.id.pickedUpQtyImageR);
        assertEquals(Arrays.asList("P1102 at S300"), events(host.waitForScreen(MdmPackageEventListActivity.class)));
        back(host);
        host.tap(R.id.missingQtyImage);
        List<String> missing = events(host.waitForScreen(MdmPackageEventListActivity.class));
        Collections.sort(missing);
        // still to be delivered: on the vehicle from the start, and P1102 picked up at S300 for S100
        assertEquals(Arrays.asList("P1001 at ", "P1002 at ", "P1003 at ", "P1005 at ", "P1006 at ", "P1102 at S300"), missing);
    }

    /** What an event list shows: each row's tracking number and stop. */
    static List<String> events(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.package_list_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.trackingNumberLabel)).getText() + " at "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.stopTextView)).getText());
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    /** The shown view in or under the given one that shows the text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the back key on the top screen. */
    static void back(MdmHost host) {
        host.top().onBackPressed();
        host.settle();
    }

    /** Logs the driver in and starts route R1 on vehicle V1; returns the stop list. */
    static MdmStopListActivity startRoute(MdmHost host) {
        host.logIn("driver", "driver");
        host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, "V1");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        MdmStopListActivity stops = host.waitForScreen(MdmStopListActivity.class);
        ok(host, "Road works on Main Street today.");
        return stops;
    }

    /** Starts the visit of a stop from the stop list (its scan field and GO). */
    static MdmSwipeViewScanActivity startVisit(MdmHost host, String stop) {
        host.go(host.type(R.id.scanEditText, stop));
        return host.waitForScreen(MdmSwipeViewScanActivity.class);
    }

    /** Reads the message shown and taps its OK button. */
    static void ok(MdmHost host, String message) {
        AlertDialog dialog = host.waitFor("the message " + message, () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && find(shown.getWindow().getDecorView(), message) != null) {
                    return (AlertDialog) shown;
                }
            }
            return null;
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** The stop list's card of a stop. */
    static View card(MdmStopListActivity stops, String stop) {
        RecyclerView list = stops.findViewById(R.id.stop_list_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.stopCode);
            if (code.getText().toString().endsWith(" " + stop)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card of " + stop);
    }

    /** What a package list shows: tracking numbers of the package rows, type codes of the task rows. */
    static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.package_list_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView task = list.getChildAt(i).findViewById(R.id.driverTaskTypeCode);
            TextView tracking = list.getChildAt(i).findViewById(R.id.trackingNumberLabel);
            rows.add((task != null ? task : tracking).getText().toString());
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }
}
