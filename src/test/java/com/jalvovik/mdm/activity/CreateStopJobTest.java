/*
 * Checks adding a stop to route R1 with the stop list's add button. A code in the scan field adds
 * that known stop, and an empty field opens the create-stop form. Saving the form must create the
 * stop on the server, add its card, keep its reference address on the device and save an event of
 * type 36 with its code. The other tests check the refusals: a stop already on the route, a form
 * without a name, and an unknown state code, with or without a field typed after it. Each refusal
 * leaves the server without new stops and the form on top.
 */
package com.jalvovik.mdm.activity;

import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.server.MdmServerData;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.jalvovik.mdm.activity.DeliveryRoute.card;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: add a stop to the route. */
@Config(qualifiers = "h2000dp")
public class CreateStopJobTest extends MdmHostTest {

    @Test
    public void driverAddsAKnownStopAndCreatesANewOne() {
        startR1(host);
        host.type(R.id.scanEditText, "S400");
        // With a code in the scan field, the button adds that stop to the list without opening the
        // form.
        host.tap(R.id.createStopFab);
        assertEquals("Delta Clinic", ((TextView) card(host, "S400").findViewById(R.id.stopName)).getText());

        // The scan field is now empty, so the same button opens the form.
        host.tap(R.id.createStopFab);
        host.waitForScreen(MdmCreateStopActivity.class);
        host.type(R.id.addressNameEditText, "Fox Garage");
        host.type(R.id.address1EditText, "1 Fox Road");
        host.type(R.id.cityEditText, "Springfield");
        host.type(R.id.stateProvCodeEditText, "IL");
        host.type(R.id.zipPostalCodeEditText, "62701");
        host.type(R.id.phoneEditText, "2175550199");
        host.tapMenu(R.id.action_save);
        host.waitForScreen(MdmStopListActivity.class);

        // The new stop's code is not typed, so it is looked up as the first stop the server
        // recorded as created.
        MdmServerData.Stop created = host.server.getData().stop(host.server.getData().createdStops.get(0));
        assertEquals("Fox Garage", created.addressName);
        assertEquals("IL", created.stateProvinceCode);
        assertEquals("Fox Garage", ((TextView) card(host, created.stopCode).findViewById(R.id.stopName)).getText());
        // The device's reference copy of the stop must hold the typed address line.
        MdmReferenceStopVo reference = MdmReferenceStopUtil.getReferenceStopByStopCodeOnly(
                RuntimeEnvironment.getApplication(), created.stopCode);
        assertEquals("1 Fox Road", reference.getAddress1());
        // The first saved event of type 36 carries the new stop's code.
        assertEquals(created.stopCode, savedEvents(36).get(0).getEventStop());
    }

    @Test
    public void stopOnTheRouteNamelessStopAndUnknownStateAreRefused() {
        MdmStopListActivity list = startR1(host);
        host.type(R.id.scanEditText, "S200");
        host.tap(R.id.createStopFab);
        // S200 is already on R1, so the button shows a message instead of adding it.
        assertTrue(host.dialogText().contains(list.getString(R.string.stop_exists_current_route)));
        ok(host);

        host.type(R.id.scanEditText, "");
        host.tap(R.id.createStopFab);
        MdmCreateStopActivity form = host.waitForScreen(MdmCreateStopActivity.class);
        host.type(R.id.address1EditText, "1 Fox Road");
        host.tapMenu(R.id.action_save);
        // Saving with an address but no name is refused with a dialog; OK leaves the form open for
        // more typing.
        assertTrue(host.dialogText().contains(form.getString(R.string.stop_name_require)));
        ok(host);

        host.type(R.id.addressNameEditText, "Fox Garage");
        host.type(R.id.stateProvCodeEditText, "ZZ");
        host.type(R.id.zipPostalCodeEditText, "62701");
        // The state field already shows its error here, before save is tapped.
        assertEquals(form.getString(R.string.state_prov_code_invalid),
                ((TextView) form.findViewById(R.id.stateProvCodeEditText)).getError());
        host.tapMenu(R.id.action_save);
        assertTrue(host.dialogText().contains(form.getString(R.string.state_prov_code_invalid)));
        // The refused save sent nothing, and the form stays on top.
        assertTrue(host.server.getData().createdStops.isEmpty());
        assertTrue(host.top() instanceof MdmCreateStopActivity);
    }

    @Test
    public void unknownStateStillBeingTypedIsRefusedOnSave() {
        startR1(host);
        host.type(R.id.scanEditText, "");
        host.tap(R.id.createStopFab);
        MdmCreateStopActivity form = host.waitForScreen(MdmCreateStopActivity.class);
        host.type(R.id.addressNameEditText, "Fox Garage");
        // Unlike the test above, no field is typed after the state, so save is the first thing to
        // meet ZZ.
        host.type(R.id.stateProvCodeEditText, "ZZ");
        host.tapMenu(R.id.action_save);
        assertTrue(host.dialogText().contains(form.getString(R.string.state_prov_code_invalid)));
        assertTrue(host.server.getData().createdStops.isEmpty());
        assertTrue(host.top() instanceof MdmCreateStopActivity);
    }
}
