/*
 * Walks a driver through stop S100's detail screen, a camera photo, and the dial, map, info and
 * calendar buttons on the stop cards. Intents aimed at other apps are read back from host.outside
 * instead of being run. The camera step stands in for the camera app by writing a small JPEG where
 * the app asked for it. A tall screen qualifier gives the stop list room to lay out the cards the
 * test taps.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.jalvovik.mdm.activity.DeliveryRoute.card;
import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static com.jalvovik.mdm.activity.DeliveryRoute.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: look up and contact a stop. */
@Config(qualifiers = "h2000dp")
public class StopDetailJobTest extends MdmHostTest {

    @Test
    public void driverLooksUpPhotographsCallsAndFindsAStop() throws Exception {
        // Logs in and opens the stop list for route R1; the cards used below are S100, S200 and
        // WH1.
        MdmStopListActivity list = startR1(host);

        host.tap(card(host, "S100").findViewById(R.id.stopName));
        MdmStopDetailActivity detail = host.waitForScreen(MdmStopDetailActivity.class);
        assertEquals("Acme Hardware", text(host, R.id.stopNameTextView));
        assertEquals("12 Main Street\nSpringfield IL 62701\nUS", text(host, R.id.stopAddressTextView));
        assertEquals("217-555-0112", text(host, R.id.stopPhoneTextView));
        assertEquals("Ann Acme", text(host, R.id.stopContactTextView));
        assertEquals("Use the loading dock at the back.", text(host, R.id.stopMessagesTextView));

        // a photo of the stop, taken with the camera app
        host.tap(R.id.takePhotoButton);
        host.tap(dialogView(host, R.id.fromCamera));
        // The last recorded intent-for-result is the one the camera choice just sent out.
        ShadowActivity.IntentForResult camera = host.outside.get(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chooses the photo's destination itself and passes it as EXTRA_OUTPUT.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 JPEG is written under the app's folder with the URI's file name, because no
        // camera app runs to fill it.
        try (OutputStream out = new FileOutputStream(new File(MdmBaseActivity.JALVOVIK_PATH, photo.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result is OK with no data, since the photo was already written to the given
        // file.
        host.answer(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stopImageView).getVisibility());
        MdmStopDao stops = new MdmStopDao(RuntimeEnvironment.getApplication());
        stops.open();
        // The stop row in the database now points to a real image file.
        String saved = stops.getFirstStop("S100").getImagePath();
        assertTrue(new File(saved).isFile());
        assertEquals("S100", savedEvents(MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_STOP).get(0).getEventStop());
        detail.onBackPressed();
        host.waitForScreen(MdmStopListActivity.class);

        host.tap(card(host, "S100").findViewById(R.id.phoneButton));
        // Dial and map requests go out as plain intents; lastOutside reads the newest one.
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:217-555-0112", lastOutside().getDataString());
        host.tap(card(host, "S100").findViewById(R.id.mapButton));
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        // S100's map query is a latitude,longitude pair, URI-encoded.
        assertEquals("geo:0,0?q=" + Uri.encode("39.8017,-89.6437"), lastOutside().getDataString());
        host.tap(card(host, "S200").findViewById(R.id.mapButton));
        // S200's map query is its full street address instead.
        assertEquals("geo:0,0?q=" + Uri.encode("40 Oak Avenue, Suite 2, Springfield, IL, US 62703"),
                lastOutside().getDataString());

        // The info dialog shows S200's note; Cancel closes it before the calendar button is tried.
        host.tap(card(host, "S200").findViewById(R.id.infoButton));
        assertTrue(host.dialogText().contains("Dog on the premises."));
        host.tap(dialogView(host, R.id.cancelButton));
        host.tap(card(host, "S200").findViewById(R.id.calendarButton));
        // The calendar dialog lists the visit days, starting with Monday through Friday.
        assertTrue(host.dialogText().startsWith("Days to visit:\n\nMonday\nTuesday\nWednesday\nThursday\nFriday"));
        ok(host);

        // WH1 has nothing to deliver, so tapping its count gives the empty-list toast and not a
        // package list.
        host.tap(card(host, "WH1").findViewById(R.id.toDeliverPackageCountTextView));
        assertEquals(list.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Newest intent sent to another app, whether or not a result was expected.
     */
    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1).intent;
    }
}
