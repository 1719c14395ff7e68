package com.jalvovik.mdm.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.host.MdmHost;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The steps the delivery job tests share: the driver starts a route, works the stop list, opens a
 * stop visit and moves through its pages, answers the app's dialogs, and reads what the device and
 * the server then hold. Each test picks a screen on which what it reads is laid out (a visit's
 * package list needs more than Robolectric's default screen).
 */
final class DeliveryRoute {

    /** The page of the stop visit that last came to rest. */
    private static int restingPage;

    private DeliveryRoute() {
    }

    /** Logs the driver in, starts the vehicle's route on the start-delivery screen and waits for the stop list. */
    static MdmStopListActivity start(MdmHost host, String vehicle, String route) {
        host.logIn("driver", "driver");
        host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, vehicle);
        host.go(host.type(R.id.routeCodeEditText, route));
        return host.waitForScreen(MdmStopListActivity.class);
    }

    /** Starts route R1 of vehicle V1 and taps OK on its route message. */
    static MdmStopListActivity startR1(MdmHost host) {
        MdmStopListActivity list = start(host, "V1", "R1");
        ok(host, "Road works on Main Street today.");
        return list;
    }

    /**
     * Starts route R1 and scans the stop on the stop list; a stop that is twice on the route is
     * opened at its first instance, from the instance view. Returns the visit (see {@link #visit}).
     */
    static MdmSwipeViewScanActivity openStop(MdmHost host, String stop) {
        startR1(host);
        host.scan(stop);
        String twice = host.top().getString(R.string.multiple_instance_stop_note);
        host.waitFor("the stop visit", () -> host.top() instanceof MdmSwipeViewScanActivity
                || host.dialogText().contains(twice));
        if (host.dialogText().contains(twice)) {
            ok(host);
            RecyclerView stops = host.top().findViewById(R.id.stop_list_recycler_view);
            host.waitFor("the instance view", () -> !stops.isLayoutRequested());
            host.tap(stops.getChildAt(0).findViewById(R.id.stopName));
            host.tap(dialogView(host, R.id.startAction));
        }
        return visit(host);
    }

    /** Types the stop code into the stop list's scan field, presses GO and returns the visit (see {@link #visit}). */
    static MdmSwipeViewScanActivity goToStop(MdmHost host, String stop) {
        host.go(host.type(R.id.scanEditText, stop));
        return visit(host);
    }

    /**
     * Waits for the stop visit screen and for the work behind its progress dialog (the scanner
     * is off while it shows); its pages are followed as they come to rest.
     */
    private static MdmSwipeViewScanActivity visit(MdmHost host) {
        MdmSwipeViewScanActivity visit = host.waitForScreen(MdmSwipeViewScanActivity.class);
        host.waitFor("the visit to open", () -> !(host.dialog() instanceof ProgressDialog));
        restingPage = 0;
        visit.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    restingPage = visit.mViewPager.getCurrentItem();
                }
            }
        });
        return visit;
    }

    /** Taps the forward arrow of a stop visit and waits until the next page has come to rest. */
    static void forward(MdmHost host) {
        int page = restingPage + 1;
        host.tapMenu(R.id.action_accept);
        waitForPage(host, page);
    }

    /** Waits until the stop visit shows the page at rest. */
    static void waitForPage(MdmHost host, int page) {
        host.waitFor("page " + page, () -> restingPage == page);
    }

    /** Taps the button of the visit's page shown with the given text. */
    static void tapButton(MdmHost host, MdmSwipeViewScanActivity visit, int textId) {
        View page = visit.mCollectionPagerAdapter.getItem(visit.mViewPager.getCurrentItem()).getView();
        host.tap(withText(page, visit.getString(textId)));
    }

    /** Waits for a dialog showing the message and taps its view (a button). */
    static void answer(MdmHost host, String message, int viewId) {
        host.tap(host.waitForDialog(message).findViewById(viewId));
    }

    /** Waits for a dialog showing the message and taps its OK button. */
    static void ok(MdmHost host, String message) {
        answer(host, message, android.R.id.button1);
    }

    /** Taps the OK button of the dialog showing, once one with an OK button shows. */
    static void ok(MdmHost host) {
        host.tap(dialogView(host, android.R.id.button1));
    }

    /** Waits until the dialog shown last shows a view with that id; returns the view. */
    static View dialogView(MdmHost host, int viewId) {
        return host.waitFor("a dialog with its view " + viewId, () -> {
            View view = host.dialog() == null ? null : host.dialog().findViewById(viewId);
            return view != null && view.isShown() ? view : null;
        });
    }

    /**
     * Types the code into the visit's scan field and presses GO; waits until the visit shows it
     * as scanned last (the app first asks the server for updates, in the background).
     */
    static void typeScan(MdmHost host, String code) {
        host.go(host.type(R.id.scanEditText, code));
        host.waitFor("the entry of " + code, () -> code.equals(text(host, R.id.lastScannedTrackingNumberTextView)));
    }

    /** Hands in the barcode and waits until the condition holds. */
    static void scan(MdmHost host, String code, Supplier<Boolean> until) {
        host.scan(code);
        host.waitFor("the scan of " + code, until);
    }

    /** The text of the view on the top screen. */
    static String text(MdmHost host, int viewId) {
        return ((TextView) host.top().findViewById(viewId)).getText().toString();
    }

    /** The stop codes of the stop list's cards shown, top first. */
    static List<String> cards(MdmHost host) {
        List<String> codes = new ArrayList<>();
        RecyclerView list = host.top().findViewById(R.id.stop_list_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            String code = ((TextView) list.getChildAt(i).findViewById(R.id.stopCode)).getText().toString();
            codes.add(code.substring(code.lastIndexOf(' ') + 1));
        }
        return codes;
    }

    /** The stop list's card of the stop (the first, if it shows twice). */
    static View card(MdmHost host, String stopCode) {
        int index = cards(host).indexOf(stopCode);
        if (index < 0) {
            throw new AssertionError("no card of " + stopCode);
        }
        return ((RecyclerView) host.top().findViewById(R.id.stop_list_recycler_view)).getChildAt(index);
    }

    /** The card of the package or task (by tracking number or task type) in the visit's list, scrolled into view. */
    static View packageCard(MdmHost host, String label) {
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

    /** The package as the app keeps it. */
    static MdmPackageVo pkg(String trackingNumber) {
        MdmPackageDao dao = new MdmPackageDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getPackage(trackingNumber);
    }

    /** The events the app has saved on the device, in order. */
    static List<MdmEventLogVo> savedEvents() {
        MdmEventLogDao dao = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        return dao.getAllEventLogEntries();
    }

    /** The events of that type the app has saved on the device, in order. */
    static List<MdmEventLogVo> savedEvents(int eventType) {
        List<MdmEventLogVo> events = new ArrayList<>();
        for (MdmEventLogVo event : savedEvents()) {
            if (event.getEventType() == eventType) {
                events.add(event);
            }
        }
        return events;
    }

    /** "type tracking number" of each saved package event (with a tracking number), in order. */
    static List<String> packageEvents() {
        List<String> list = new ArrayList<>();
        for (MdmEventLogVo event : savedEvents()) {
            if (event.getEventTrackingNumber() != null) {
                list.add(event.getEventType() + " " + event.getEventTrackingNumber());
            }
        }
        return list;
    }

    /** The first event of that type the server got whose field has the value, or null. */
    static Map<String, String> serverEvent(MdmHost host, String type, String key, String value) {
        return host.server.getEvents().stream()
                .filter(e -> type.equals(e.get("eventType")) && value.equals(e.get(key)))
                .findFirst().orElse(null);
    }

    /** The view showing the text, in or under the given one, or null. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
