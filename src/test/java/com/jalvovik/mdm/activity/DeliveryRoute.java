package com.jalvovik.mdm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.host.MdmHost;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the delivery job tests share: starting a route as the driver and reading the stop cards.
 * The tests run on a tall screen (h2000dp), so that every card of a route is laid out.
 */
final class DeliveryRoute {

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
        host.waitFor("the route message", () -> host.dialogText().contains("Road works on Main Street today."));
        ok(host);
        return list;
    }

    /** Taps the positive button of the dialog on top. */
    static void ok(MdmHost host) {
        host.tap(host.dialog().findViewById(android.R.id.button1));
    }

    /** The stop codes of the cards shown, top first. */
    static List<String> cards(MdmHost host) {
        List<String> codes = new ArrayList<>();
        RecyclerView list = host.top().findViewById(R.id.stop_list_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            String code = ((TextView) list.getChildAt(i).findViewById(R.id.stopCode)).getText().toString();
            codes.add(code.substring(code.lastIndexOf(' ') + 1));
        }
        return codes;
    }

    /** The card of the stop, or null when none shows it. */
    static View card(MdmHost host, String stopCode) {
        RecyclerView list = host.top().findViewById(R.id.stop_list_recycler_view);
        int index = cards(host).indexOf(stopCode);
        return index < 0 ? null : list.getChildAt(index);
    }

    /** The events of that type the app has saved on the device. */
    static List<MdmEventLogVo> savedEvents(int eventType) {
        MdmEventLogDao dao = new MdmEventLogDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<MdmEventLogVo> events = new ArrayList<>();
        for (MdmEventLogVo event : dao.getAllEventLogEntries()) {
            if (event.getEventType() == eventType) {
                events.add(event);
            }
        }
        return events;
    }
}
