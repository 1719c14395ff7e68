package com.jalvovik.mdm.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.host.MdmHostTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stop visit job tests: the driver starts route R1 on van V1 and opens a stop. The
 * device is a handheld of 360 x 640 dp (Robolectric's default screen leaves the stop's list no room).
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class StopVisitTest extends MdmHostTest {

    /** Logs in as the driver, starts route R1 on van V1 and scans the stop on the stop list. */
    protected MdmSwipeViewScanActivity openStop(String stop) {
        host.logIn("driver", "driver");
        host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, "V1");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        host.waitForScreen(MdmStopListActivity.class);
        host.waitFor("the route message", () -> shownText().contains("Road works"));
        tap(android.R.id.button1);
        host.scan(stop);
        String twice = host.top().getString(R.string.multiple_instance_stop_note);
        host.waitFor("the stop visit", () -> host.top() instanceof MdmSwipeViewScanActivity
                || shownText().contains(twice));
        if (shownText().contains(twice)) {
            // the stop is twice on the route: its first instance, from the instance view
            tap(android.R.id.button1);
            RecyclerView stops = host.top().findViewById(R.id.stop_list_recycler_view);
            host.waitFor("the instance view", () -> !stops.isLayoutRequested());
            host.tap(stops.getChildAt(0).findViewById(R.id.stopName));
            host.waitFor("the stop action picker", () -> shown() != null
                    && shown().findViewById(R.id.startAction) != null);
            tap(R.id.startAction);
        }
        MdmSwipeViewScanActivity visit = host.waitForScreen(MdmSwipeViewScanActivity.class);
        host.waitFor("the stop's start to be sent", () -> shown() != null || ShadowDialog.getShownDialogs()
                .stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        return visit;
    }

    /** The dialog shown last that is still showing, progress dialogs left aside. */
    protected Dialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof ProgressDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    protected String shownText() {
        Dialog dialog = shown();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the view of the dialog shown last. */
    protected void tap(int viewId) {
        host.tap(shown().findViewById(viewId));
    }

    /** Scans the code and waits until the condition holds. */
    protected void scan(String code, java.util.function.Supplier<Boolean> until) {
        host.scan(code);
        host.waitFor("the scan of " + code, until);
    }

    /** The card of the package or task (by tracking number or task type), scrolled into view. */
    protected View card(String label) {
        RecyclerView list = host.top().findViewById(R.id.package_list_recycler_view);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            host.waitFor("the list's layout", () -> !list.isLayoutRequested());
            View row = list.getLayoutManager().findViewByPosition(position);
            for (int id : new int[] {R.id.trackingNumberLabel, R.id.driverTaskTypeCode}) {
                TextView field = row == null ? null : row.findViewById(id);
                if (field != null && label.contentEquals(field.getText())) {
                    return row.findViewById(R.id.card_view);
                }
            }
        }
        throw new AssertionError("no card " + label + " in the stop's list");
    }

    /** Turns touch mode on in the input settings the drawer opens. */
    protected void touchModeOn() {
        host.tapDrawerRow(R.drawable.bluetooth_icon);
        ((android.widget.RadioButton) shown().findViewById(R.id.touchEnabled)).setChecked(true);
        tap(android.R.id.button1);
    }

    /** The text of the view on the top screen. */
    protected String text(int viewId) {
        return ((TextView) host.top().findViewById(viewId)).getText().toString();
    }

    /** The events the app logged, in order. */
    protected List<MdmEventLogVo> events() {
        MdmEventLogDao dao = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getAllEventLogEntries();
    }

    /** "type tracking number" of each logged package event (with a tracking number), in order. */
    protected List<String> packageEvents() {
        List<String> list = new ArrayList<>();
        for (MdmEventLogVo event : events()) {
            if (event.getEventTrackingNumber() != null) {
                list.add(event.getEventType() + " " + event.getEventTrackingNumber());
            }
        }
        return list;
    }

    /** The package as the app keeps it. */
    protected MdmPackageVo pkg(String trackingNumber) {
        MdmPackageDao dao = new MdmPackageDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getPackage(trackingNumber);
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
