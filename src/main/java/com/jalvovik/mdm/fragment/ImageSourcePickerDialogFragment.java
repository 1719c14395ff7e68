/*
 * Offers a choice between taking a photo with the camera and picking one from the device's image
 * gallery, then starts the matching activity for result on the host activity. For camera captures
 * it builds a uniquely named JPEG file under JALVOVIK_PATH and gives the host its path before
 * launching. It passes that file as a content URI or a file URI depending on the platform level.
 * Results go to the host activity under PICK_FROM_CAMERA or PICK_FROM_FILE, so the host must
 * handle those request codes. Every action re-enables the scanner and dismisses the dialog.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.DriverTaskDetails;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmPackageDetailActivity;
import com.jalvovik.mdm.activity.MdmStopDetailActivity;

import java.io.File;
import java.util.Calendar;

/**
 * 
 * Displays picker for Image source selection options.
 * 
 */
public class ImageSourcePickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "ImageSourcePickerDialog";
    /**
     * Request codes passed to startActivityForResult on the host activity, which must check for
     * them in its own result handling.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String ARG_STOP_OR_TRACKING_NUMBER = "stopOrTrackingNumber";
    /**
     * Identifier of the stop, package or driver task, embedded in camera file names; it is empty
     * when the factory received null.
     */
    private String taskOrstopOrTrackingNumber;

    /**
     * Create a new instance of ImageSourcePickerDialogFragment Fragment
     */
    public static ImageSourcePickerDialogFragment newInstance(String dialogTitle, String stopOrTrackingNumber) {
        ImageSourcePickerDialogFragment dialogFrag = new ImageSourcePickerDialogFragment();
        // A null title or number becomes an empty string, so a null number yields names such as
        // "stop--<millis>.jpg".
        if (dialogTitle == null) {
            dialogTitle = "";
        }
        if (stopOrTrackingNumber == null) {
            stopOrTrackingNumber = "";
        }
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(ARG_STOP_OR_TRACKING_NUMBER, stopOrTrackingNumber);
        dialogFrag.setArguments(args);

        return dialogFrag;
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dialogTitle = "";
        if (getArguments() != null) {
            dialogTitle = getArguments().getString(DIALOG_TITLE);
            taskOrstopOrTrackingNumber = getArguments().getString(ARG_STOP_OR_TRACKING_NUMBER);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.image_source_picker, null);

        // The first entry labels the camera row and the second labels the gallery row, so the
        // array needs at least two items.
        String[] items = getResources().getStringArray(R.array.image_picker_items);

        TextView fromCamera = (TextView) dialogView.findViewById(R.id.fromCamera);
        fromCamera.setText(items[0]);
        fromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String fileName = "temp";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // mkdir creates only the last path segment, so the parent of JALVOVIK_PATH must
                // already exist.
                File dir = new File(MdmBaseActivity.JALVOVIK_PATH);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                Uri outputFileUri = null;

                // The host type chooses both the file prefix and the setter that receives the
                // path; for any other host no file name is built, outputFileUri stays null and no
                // path is recorded.
                if (getActivity() instanceof MdmStopDetailActivity) {

                    // The name is the prefix, the identifier and the current time in milliseconds;
                    // for example, identifier "S12" gives "stop-S12-<millis>.jpg", so captures
                    // made at different moments get different names.
                    fileName = "stop-" + taskOrstopOrTrackingNumber + "-" + Calendar.getInstance().getTime().getTime()
                        + ".jpg";
                    // The path is recorded on the host before the camera starts, so the host
                    // already knows which file to read when the result arrives.
                    File sdImageMainDirectory = new File(MdmBaseActivity.JALVOVIK_PATH, fileName);
                    // From API 24 on, the file is exposed through FileProvider with the package
                    // name plus ".provider" as authority, which must match a provider declared in
                    // the manifest; passing a file URI to another app on those levels throws
                    // FileUriExposedException.
                    if(Build.VERSION.SDK_INT > 23) {
                        outputFileUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getApplicationContext().getPackageName() + ".provider", sdImageMainDirectory);
                    } else {
                        outputFileUri = Uri.fromFile(sdImageMainDirectory);
                    }

                    // Update the image path with the path of Camera image.
                    ((MdmStopDetailActivity) getActivity()).setImagePathOnStop(sdImageMainDirectory.getPath());
                } else if (getActivity() instanceof MdmPackageDetailActivity) {
                    fileName = "package-" + taskOrstopOrTrackingNumber + "-" + Calendar.getInstance().getTime().getTime()
                        + ".jpg";
                    File sdImageMainDirectory = new File(MdmBaseActivity.JALVOVIK_PATH, fileName);
                    if(Build.VERSION.SDK_INT > 23) {
                        outputFileUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getApplicationContext().getPackageName() + ".provider", sdImageMainDirectory);
                    } else {
                        outputFileUri = Uri.fromFile(sdImageMainDirectory);
                    }

                    // Update the image path with the path of Camera image.
                    ((MdmPackageDetailActivity) getActivity()).setImagePathOnPackage(sdImageMainDirectory.getPath());
                } else if (getActivity() instanceof DriverTaskDetails) {
                    fileName = "drivertask-" + taskOrstopOrTrackingNumber + "-" + Calendar.getInstance().getTime().getTime()
                        + ".jpg";
                    File sdImageMainDirectory = new File(MdmBaseActivity.JALVOVIK_PATH, fileName);
                    if(Build.VERSION.SDK_INT > 23) {
                        outputFileUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getApplicationContext().getPackageName() + ".provider", sdImageMainDirectory);
                    } else {
                        outputFileUri = Uri.fromFile(sdImageMainDirectory);
                    }
                    // Update the image path with the path of Camera image.
                    ((DriverTaskDetails) getActivity()).setImagePathOnTask(sdImageMainDirectory.getPath());
                }
                try {
                    // Grants the camera app read access to the URI, while EXTRA_OUTPUT names where
                    // it should store the picture.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    intent.putExtra("return-data", true);
                    getActivity().startActivityForResult(intent, ImageSourcePickerDialogFragment.PICK_FROM_CAMERA);
                } catch (Exception e) {
                    // A failure, such as no app handling the capture intent, is logged and, for
                    // MdmBaseActivity hosts, shown as an error message; the dialog still closes
                    // afterwards.
                    Log.e("Camera Picker", e.getMessage());
                    if (getActivity() instanceof MdmBaseActivity) {
                        ((MdmBaseActivity) getActivity()).showErrorMessage(e.getMessage());
                    }
                }

                // Enable Scanner once user picks the camera option
                MdmApplication.getApplicationInstance().enableScanner();
                ImageSourcePickerDialogFragment.this.dismiss();
            }
        });
        TextView fromStorage = (TextView) dialogView.findViewById(R.id.fromStorage);
        fromStorage.setText(items[1]);
        fromStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection opens a gallery picker, and the
                // chosen image's URI comes back to the host under PICK_FROM_FILE.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                getActivity().startActivityForResult(i, PICK_FROM_FILE);
                MdmApplication.getApplicationInstance().enableScanner();

                ImageSourcePickerDialogFragment.this.dismiss();
            }
        });
        // Cancel leaves host state untouched and only re-enables the scanner before closing.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enable Scanner once user clicks on Cancel button
                MdmApplication.getApplicationInstance().enableScanner();

                ImageSourcePickerDialogFragment.this.dismiss();

            }
        });

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Shown here before it is returned; touch-outside cancel is turned off afterwards, though
        // the fragment itself stays cancelable.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
