/*
 * Loads one stop in onCreate, choosing the lookup by whether a route stop sequence came with the
 * intent, fills the text views and photo, and closes at once when no stop is found. Taking a photo
 * runs in three steps: the button opens the image source picker, the picker hands back the camera
 * file through setImagePathOnStop, and onActivityResult saves the photo, stores its path on the
 * stop, calls MdmEventLogUtil.deleteLatestStopPhotoEvent before saving a new stop photo event, and
 * marks the result as modified. stopVo and cameraImagePath are the state these steps share.
 */
package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.ImageSourcePickerDialogFragment;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmPhotoUtil;

/**
 * Shows a stop of the route (extra "com.jalvovik.mdm.Stop": the stop code, optional route stop
 * sequence) with its address, phone, contact, messages and photo, and takes a new photo of it.
 * A new photo is saved on the stop with a stop photo event; the result then carries
 * {@link #IS_STOP_MODIFIED} true.
 */
public class MdmStopDetailActivity extends MdmBaseActivity {
    /**
     * Boolean result extra: true when the stop was changed on this screen.
     */
    public static final String IS_STOP_MODIFIED = "is_stop_modified";
    private static final String EXTRA_STOP_CODE = "com.jalvovik.mdm.Stop";
    /**
     * Both request codes are checked in onActivityResult; any other code there is ignored.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;

    private MdmStopVo stopVo;
    /**
     * Set by the picker before the camera runs and read when its result arrives; it is also passed
     * to savePhoto for a gallery pick.
     */
    private String cameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_stop_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);

        String stopCode = getIntent().getStringExtra(EXTRA_STOP_CODE);
        String routeStopSeq = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ);
        MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
        stopDao.open();
        // An absent or empty sequence looks the stop up by code alone; otherwise the sequence
        // narrows it to one visit on the route.
        if (routeStopSeq == null || routeStopSeq.isEmpty()) {
            stopVo = stopDao.getStop(stopCode);
        } else {
            stopVo = stopDao.getStop(routeStopSeq, stopCode);
        }
        // finish() alone does not stop onCreate, so the return keeps the null stop from being used
        // below.
        if (stopVo == null) {
            finish();
            return;
        }
        setTitle(stopVo.getStopCode());
        setText(R.id.stopNameTextView, stopVo.getAddressName());
        // The inner join builds the city line first, then it is joined with the rest; for example
        // "12 Main St", null, "", "Springfield", "IL", "62701", "US" gives "12 Main St", then
        // "Springfield IL 62701", then "US" on three lines, the blank parts dropped.
        setText(R.id.stopAddressTextView, join("\n", stopVo.getAddress1(), stopVo.getAddress2(), stopVo.getAddress3(),
                join(" ", stopVo.getCity(), stopVo.getStateProvinceCode(), stopVo.getZipPostalCode()),
                stopVo.getCountryCode()));
        setText(R.id.stopPhoneTextView, stopVo.getPhone());
        setText(R.id.stopContactTextView, stopVo.getContact());
        setText(R.id.stopMessagesTextView, join("\n", stopVo.getInfoMessage(), stopVo.getInfoMessage2(),
                stopVo.getWarningMessage(), stopVo.getWarningMessage2()));
        MdmPhotoUtil.showPhoto((ImageView) findViewById(R.id.stopImageView), stopVo.getImagePath());

        findViewById(R.id.takePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourcePicker();
            }
        });
    }

    /**
     * Called by the image source picker with the file the camera will write the photo to.
     *
     * @param path the photo file
     */
    public void setImagePathOnStop(String path) {
        cameraImagePath = path;
    }

    private void showImageSourcePicker() {
        if (isStoragePermissionGranted()) {
            // The scanner is disabled before the picker dialog opens.
            MdmApplication.getApplicationInstance().disableScanner();
            ImageSourcePickerDialogFragment.newInstance(getString(R.string.select_image), stopVo.getStopCode())
                    .show(getFragmentManager(), ImageSourcePickerDialogFragment.FRAGMENT_TAG);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result for another request leaves the stop, its events and the
        // screen result untouched.
        if (resultCode != RESULT_OK || (requestCode != PICK_FROM_CAMERA && requestCode != PICK_FROM_FILE)) {
            return;
        }
        // A gallery pick passes the Uri from data; a camera shot passes null and relies on
        // cameraImagePath; the name part is "stop-" plus the code, for example "stop-A100".
        String path = MdmPhotoUtil.savePhoto(this, requestCode == PICK_FROM_FILE ? data.getData() : null,
                cameraImagePath, "stop-" + stopVo.getStopCode());
        // A null path means no photo was saved, so nothing is stored or logged.
        if (path == null) {
            return;
        }
        stopVo.setImagePath(path);
        MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
        stopDao.open();
        stopDao.updateStop(stopVo);
        // only the latest photo of the stop is sent
        MdmEventLogUtil.deleteLatestStopPhotoEvent(getApplicationContext(), stopVo.getStopCode());
        saveStopEvent(MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_STOP, stopVo.getStopCode(), null, null,
                MdmEventLogVo.EVENT_MSG_STOP_IMAGE_ADDED, path, stopVo.getCurrentVisitId());
        // Set only after a photo is stored; leaving without one keeps the default result, so the
        // caller sees no change.
        setResult(RESULT_OK, new Intent().putExtra(IS_STOP_MODIFIED, true));
        MdmPhotoUtil.showPhoto((ImageView) findViewById(R.id.stopImageView), path);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text == null ? "" : text);
    }

    /**
     * Joins the non-empty parts with the separator.
     */
    static String join(String separator, String... parts) {
        // Parts are trimmed and null or blank ones skipped, with the separator only between kept
        // parts; join(" ", " Springfield ", null, "62701") gives "Springfield 62701", and all
        // blank parts give "".
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part.trim());
            }
        }
        return joined.toString();
    }
}
