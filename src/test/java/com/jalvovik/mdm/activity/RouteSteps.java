package com.jalvovik.mdm.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHost;

/** What a driver does on the way to a stop visit and inside it, for the stop and route job tests. */
final class RouteSteps {

    /** The page of the stop visit that last came to rest. */
    private static int restingPage;

    private RouteSteps() {
    }

    /** Logs the driver in, starts route R1 on van V1 and reads the route's message on the stop list. */
    static MdmStopListActivity startRouteR1(MdmHost host) {
        host.logIn("driver", "driver");
        host.waitForScreen(MdmStartDeliveryActivity.class);
        host.type(R.id.vehicleEditText, "V1");
        host.go(host.type(R.id.routeCodeEditText, "R1"));
        MdmStopListActivity stops = host.waitForScreen(MdmStopListActivity.class);
        answer(host, R.string.ok);
        return stops;
    }

    /** Waits for a question or message and taps its button with the given text. */
    static void answer(MdmHost host, int buttonTextId) {
        String button = host.top().getString(buttonTextId);
        host.tap(host.waitFor("a dialog with " + button, () -> host.dialog() == null
                || host.dialog() instanceof ProgressDialog ? null : withText(host.dialog().getWindow().getDecorView(), button)));
    }

    /** The texts of the dialog on top once the work behind a progress dialog is done; "" when none. */
    static String dialogText(MdmHost host) {
        host.waitFor("the work to end", () -> !(host.dialog() instanceof ProgressDialog));
        return host.dialog() == null ? "" : texts(host.dialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Waits for the stop visit screen; its pages are followed as they come to rest. */
    static MdmSwipeViewScanActivity visit(MdmHost host) {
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

    /** Taps the button of the page shown with the given text. */
    static void tapButton(MdmHost host, MdmSwipeViewScanActivity visit, int textId) {
        View page = visit.mCollectionPagerAdapter.getItem(visit.mViewPager.getCurrentItem()).getView();
        host.tap(withText(page, visit.getString(textId)));
    }

    /** Taps the card of the stop on the stop list. */
    static void tapStop(MdmHost host, String stopCode) {
        RecyclerView cards = host.top().findViewById(R.id.stop_list_recycler_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView code = cards.getChildAt(i).findViewById(R.id.stopCode);
            if (code.getText().toString().endsWith(" " + stopCode)) {
                host.tap(code);
                return;
            }
        }
        throw new AssertionError("no card for stop " + stopCode);
    }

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
