/*
 * Drives the package detail screen of a started route through the test host. It opens the screen
 * from a stop card or from the scan screen's picker, then checks the title, destination and item
 * lines, and attaches a photo from the camera or the gallery. In the camera case, the JPEG made by
 * photo() is written to the file named by the capture intent's output uri before the request is
 * answered. In the gallery case, the same bytes are registered with the content resolver under the
 * picked uri. Each photo test then expects the package's image path to point into the reduced
 * folder and exactly one photo event carrying the package's stop.
 */
package com.jalvovik.mdm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.host.MdmHostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalvovik.mdm.activity.DeliveryRoute.card;
import static com.jalvovik.mdm.activity.DeliveryRoute.dialogView;
import static com.jalvovik.mdm.activity.DeliveryRoute.goToStop;
import static com.jalvovik.mdm.activity.DeliveryRoute.ok;
import static com.jalvovik.mdm.activity.DeliveryRoute.pkg;
import static com.jalvovik.mdm.activity.DeliveryRoute.savedEvents;
import static com.jalvovik.mdm.activity.DeliveryRoute.startR1;
import static com.jalvovik.mdm.activity.DeliveryRoute.typeScan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: a package's details, its item lines and its photo. */
@Config(qualifiers = "h2000dp")
public class PackageDetailJobTest extends MdmHostTest {

    @Test
    public void packageCardShowsDetailsItemsAndTakesAPhoto() throws IOException {
        MdmPackageDetailActivity detail = openFromStopCard();
        // The title is the tracking number and the destination view shows the stop code, so P1001
        // opened from S100's card reads "P1001" and "S100".
        assertEquals("P1001", detail.getTitle().toString());
        assertEquals("S100", ((TextView) detail.findViewById(R.id.packageDestinationTextView)).getText().toString());

        // The item lines open in their own activity, and back returns to the same detail instance
        // that the photo steps below keep using.
        host.tap(R.id.packageItemsButton);
        assertEquals(Arrays.asList("HAM-16 2.0 EA Claw hammer", "NAIL-3 10.0 BOX Nails 3in box"),
                items(host.waitForScreen(MdmPackageItemDetailActivity.class)));
        host.back();

        host.tap(R.id.takePhotoButton);
        // dialogView looks the source button up inside the chooser dialog that the photo button
        // opens.
        host.tap(dialogView(host, R.id.fromCamera));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked().intent.getAction());
        // asked() reads the latest request on every call, and both calls here see the capture
        // request because nothing else is started in between.
        Uri output = asked().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo behind the uri: the provider's "jalvovik" path is the photo folder
        assertEquals("jalvovik", output.getPathSegments().get(0));
        // The file is written where the uri's last segment names it under JALVOVIK_PATH, as a
        // camera would leave it, and only then is the request answered.
        try (OutputStream out = new FileOutputStream(new File(MdmBaseActivity.JALVOVIK_PATH, output.getLastPathSegment()))) {
            out.write(photo());
        }
        // The data intent is null because the camera result carries no data here; the photo is
        // found through the output uri given in the request.
        host.answer(asked(), Activity.RESULT_OK, null);

        String path = pkg("P1001").getImagePath();
        // The path is the failure message so a mismatch shows it, and only the "package-P1001-"
        // prefix is checked since a suffix follows it.
        assertTrue(path, path.contains("/JALVOVIK/reduced/package-P1001-"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.packageImageView).getVisibility());
        // photoEvent fails by itself if a second photo event exists for the package.
        MdmEventLogVo event = photoEvent("P1001");
        assertEquals("S100", event.getEventStop());
        assertEquals(path, event.getImageData());
    }

    @Test
    public void detailPickerOpensTheDetailsAndAPhotoFromTheGallery() throws IOException {
        startR1(host);
        goToStop(host, "S200");
        // The stop's note must be acknowledged before scanning at S200.
        ok(host, "Dog on the premises.");
        typeScan(host, "P1002");
        // Entering P1002 again after it was scanned brings up the dialog that offers the package
        // details.
        host.go(host.type(R.id.scanEditText, "P1002"));
        host.tap(dialogView(host, R.id.viewPackageDetails));
        MdmPackageDetailActivity detail = host.waitForScreen(MdmPackageDetailActivity.class);
        assertEquals("P1002", detail.getTitle().toString());
        host.tap(R.id.packageItemsButton);
        assertEquals(Arrays.asList("GLV-M 5.0 BOX Gloves medium"), items(host.waitForScreen(MdmPackageItemDetailActivity.class)));
        host.back();

        host.tap(R.id.takePhotoButton);
        host.tap(dialogView(host, R.id.fromStorage));
        assertEquals(Intent.ACTION_PICK, asked().intent.getAction());
        // The gallery pick must target external images, the collection the picked uri below
        // belongs to.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked().intent.getData());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The uri's number is arbitrary; registering the stream lets the activity's content
        // resolver read the JPEG bytes when the result names this uri.
        shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        host.answer(asked(), Activity.RESULT_OK, new Intent().setData(picked));

        String path = pkg("P1002").getImagePath();
        assertTrue(path, path.contains("/JALVOVIK/reduced/package-P1002-"));
        // The event stop is S200 because the details were opened during the S200 visit, not from
        // S100's card.
        assertEquals("S200", photoEvent("P1002").getEventStop());
    }

    @Test
    public void photoWaitsForTheStoragePermissionAndACancelledPhotoChangesNothing() {
        // Denying storage before the screen opens makes the photo button ask for the permission
        // instead of showing the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MdmPackageDetailActivity detail = openFromStopCard();

        host.tap(R.id.takePhotoButton);
        assertEquals(null, host.dialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set in the shadow and the result is delivered to the activity by hand, then
        // settle runs the posted work so the chooser dialog appears.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();

        host.tap(dialogView(host, R.id.fromCamera));
        // A cancelled capture writes no file, so the path stays null, no event is saved and the
        // image view stays GONE.
        host.answer(asked(), Activity.RESULT_CANCELED, null);
        assertEquals(null, pkg("P1001").getImagePath());
        assertEquals(null, photoEvent("P1001"));
        assertEquals(View.GONE, detail.findViewById(R.id.packageImageView).getVisibility());
    }

    /** Starts the route and opens P1001's details from S100's to-deliver list (its first card). */
    private MdmPackageDetailActivity openFromStopCard() {
        startR1(host);
        host.tap(card(host, "S100").findViewById(R.id.toDeliverPackageCountTextView));
        RecyclerView rows = host.waitForScreen(MdmPackageListActivity.class).findViewById(R.id.package_list_recycler_view);
        host.tap(rows.getChildAt(0).findViewById(R.id.card_view));
        return host.waitForScreen(MdmPackageDetailActivity.class);
    }

    /** The package photo event saved for the package. */
    private static MdmEventLogVo photoEvent(String trackingNumber) {
        // The assertion inside the loop fails on a second match, so the result is either null when
        // nothing matched or the single matching event.
        MdmEventLogVo photo = null;
        for (MdmEventLogVo event : savedEvents(MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_PACKAGE)) {
            if (trackingNumber.equals(event.getEventTrackingNumber())) {
                assertEquals("one photo event", null, photo);
                photo = event;
            }
        }
        return photo;
    }

    /** A photo as the camera writes it. */
    static byte[] photo() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 40×30 ARGB bitmap compressed as JPEG at quality 90 gives real decodable JPEG
        // bytes, used by both the camera and the gallery paths.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** What the item list shows: item, quantity, unit and description of each line. */
    static List<String> items(Activity screen) {
        // Only laid-out rows are read, so every line must fit on screen; the tall screen set by
        // the class qualifier leaves room for that.
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.itemNumberTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.itemQuantityTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.itemUomTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.itemDescriptionTextView)).getText());
        }
        // This fails if the adapter holds rows that were never laid out, rather than silently
        // returning a shorter list.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    /** What the app asked another app (camera, gallery) last. */
    private ShadowActivity.IntentForResult asked() {
        // host.outside keeps the for-result requests in order, so the last entry is the latest; on
        // an empty list the index is -1 and get throws.
        return host.outside.get(host.outside.size() - 1);
    }
}
