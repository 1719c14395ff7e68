package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.fragment.ImageSourcePickerDialogFragment;
import com.jalvovik.mdm.util.MdmPhotoUtil;

/**
 * Shows a package of the route (extra "com.jalvovik.mdm.EXTRA_PACKAGE": the tracking number;
 * "com.jalvovik.mdm.EXTRA_STOP": the stop it is looked at from) with its details, notes and photo,
 * takes a new photo of it and opens the list of its items. A new photo is saved on the package
 * with a package photo event.
 */
public class MdmPackageDetailActivity extends MdmBaseActivity {
    private static final String EXTRA_PACKAGE = "com.jalvovik.mdm.EXTRA_PACKAGE";
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;

    /**
     * The tracking number of the package shown.
     */
    public String trackingNumber;
    private MdmPackageVo packageVo;
    private String cameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_package_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);

        // the package list hands the tracking number over as the text of a TextView
        CharSequence extra = getIntent().getCharSequenceExtra(EXTRA_PACKAGE);
        trackingNumber = extra == null ? null : extra.toString();
        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        packageDao.open();
        packageVo = trackingNumber == null ? null : packageDao.getPackage(trackingNumber);
        if (packageVo == null) {
            finish();
            return;
        }
        setTitle(trackingNumber);
        setText(R.id.packageReferenceTextView, packageVo.getReferenceNumber());
        setText(R.id.packageDestinationTextView, packageVo.getDestinationStop());
        setText(R.id.packageWeightTextView, String.valueOf(packageVo.getWeight()));
        setText(R.id.packageNotesTextView, packageVo.getNotes());
        MdmPhotoUtil.showPhoto((ImageView) findViewById(R.id.packageImageView), packageVo.getImagePath());

        findViewById(R.id.takePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourcePicker(trackingNumber);
            }
        });
        findViewById(R.id.packageItemsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MdmPackageDetailActivity.this, MdmPackageItemDetailActivity.class)
                        .putExtra(EXTRA_PACKAGE, trackingNumber));
            }
        });
    }

    /**
     * Opens the camera / gallery picker for a photo of the package, or asks for the storage
     * permission first (the base activity opens the picker once it is granted).
     *
     * @param trackingNumber the tracking number, part of the photo's file name
     */
    public void showImageSourcePicker(String trackingNumber) {
        if (isStoragePermissionGranted()) {
            MdmApplication.getApplicationInstance().disableScanner();
            ImageSourcePickerDialogFragment.newInstance(getString(R.string.select_image), trackingNumber)
                    .show(getFragmentManager(), ImageSourcePickerDialogFragment.FRAGMENT_TAG);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Called by the image source picker with the file the camera will write the photo to.
     *
     * @param path the photo file
     */
    public void setImagePathOnPackage(String path) {
        cameraImagePath = path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || (requestCode != PICK_FROM_CAMERA && requestCode != PICK_FROM_FILE)) {
            return;
        }
        String path = MdmPhotoUtil.savePhoto(this, requestCode == PICK_FROM_FILE ? data.getData() : null,
                cameraImagePath, "package-" + trackingNumber);
        if (path == null) {
            return;
        }
        packageVo.setImagePath(path);
        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        packageDao.open();
        packageDao.updatePackage(packageVo);

        MdmEventLogVo eventLogVo = new MdmEventLogVo();
        eventLogVo.setEventType(MdmEventLogVo.EVENT_TYPE_PHOTO_FOR_PACKAGE);
        eventLogVo.setEventTrackingNumber(trackingNumber);
        eventLogVo.setPackageId(packageVo.getPackageId());
        eventLogVo.setEventStop(getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP));
        eventLogVo.setEventMessage(MdmEventLogVo.EVENT_MSG_PACKAGE_IMAGE_ADDED);
        eventLogVo.setImageData(path);
        savePackageEvent(eventLogVo);
        MdmPhotoUtil.showPhoto((ImageView) findViewById(R.id.packageImageView), path);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text == null ? "" : text);
    }
}
