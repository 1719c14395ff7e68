/*
 * Shows a two-row picker for one will-call package: undo its last action or open its details.
 * newInstance puts the title, tracking number and stop into the arguments, and onCreateDialog
 * reads them back. The undo row works through the host MdmWillCallActivity, and the details row
 * launches MdmPackageDetailActivity. For MdmBaseActivity hosts the app scanner is off while the
 * dialog is up; the two rows, the cancel button and onCancel each turn it back on.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmPackageDetailActivity;
import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

public class WillCallPackageDetailPickerDialogFragment extends DialogFragment {
    private static final String DIALOG_TITLE = "dialogTitle";

    public static final String FRAGMENT_TAG = "packageDetailPickerDialog";

    /**
     * Set only when the host is an MdmWillCallActivity. The undo row dereferences it, so undo
     * requires that host.
     */
    private MdmWillCallActivity mdmWillCallActivity;

    private String trackingNumber;

    /**
     * True if the user entering dialog from reconciliation activity
     * False otherwise
     */
    private boolean inReconciliationProcess;
    private static final String TRACKING_NUMBER = "trackingNumber";
    private String currentStop;
    private static final String CURRENT_STOP = "currentStop";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }

        String title = "";
        if(getArguments() != null) {
            title = getArguments().getString(DIALOG_TITLE);
            trackingNumber = getArguments().getString(TRACKING_NUMBER);
            currentStop = getArguments().getString(CURRENT_STOP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.package_detail_picker, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.undoIcon);

        // The array must hold at least two items: index 0 labels the undo row and index 1 the
        // details row.
        String[] titles = getResources().getStringArray(R.array.package_detail_picker_items);

        final int undoIconId = R.drawable.ic_action_undo;
        final int resId = R.string.want_to_cancel_delivery_sort_area;

        TextView textDetailOne = (TextView) view.findViewById(R.id.undo);

        if (getActivity() instanceof MdmWillCallActivity) {
            mdmWillCallActivity = (MdmWillCallActivity) getActivity();
        }

        imageView.setImageResource(undoIconId);
        textDetailOne.setText(titles[0]);
        textDetailOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // When MdmVersionUtil.isGreaterThan921() holds, undo goes through the checks
                // below; otherwise it runs unconditionally.
                if(MdmVersionUtil.isGreaterThan921()) {
                    MdmPackageVo mdmPackageVo = mdmWillCallActivity.getPackageVo(trackingNumber);
                    // The checks run only for packages with no sort area. A package that has a
                    // sort area gets neither an undo nor a message from this row.
                    if ((mdmPackageVo.getSortArea() == null) || (mdmPackageVo.getSortArea().isEmpty())) {
                        // Uses the activity's current stop, which shadows the fragment field of
                        // the same name read from the arguments.
                        String currentStop = mdmWillCallActivity.currentStop;
                        // Compares case-insensitively. Example: activity at S1, package current
                        // stop S2 and destination S3 gives the message; destination S1 gives the
                        // undo.
                        if (!currentStop.equalsIgnoreCase(mdmPackageVo.getCurrentStop())
                                && !currentStop.equalsIgnoreCase(mdmPackageVo.getDestinationStop())
                                && !mdmPackageVo.getDestinationStop().isEmpty()) {
                            // The message names the package's next stop, not its destination.
                            String message = String.format(getString(R.string.package_delivered_to_1),
                                    mdmPackageVo.getNextStop());

                            mdmWillCallActivity.showErrorMessage(message);
                        } else {
                            mdmWillCallActivity.undoLastAction(trackingNumber);
                        }
                    }
                } else {
                    mdmWillCallActivity.undoLastAction(trackingNumber);
                }

                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });
        TextView textDetailTwo = (TextView) view.findViewById(R.id.viewPackageDetails);
        textDetailTwo.setText(titles[1]);
        textDetailTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the tracking number and the stop from the arguments. Request code 1000 is
                // sent through the fragment, so the result returns to this fragment.
                Intent intent = new Intent(getActivity().getApplicationContext(), MdmPackageDetailActivity.class);
                intent.putExtra("com.jalvovik.mdm.EXTRA_PACKAGE", trackingNumber);
                intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
                intent.putExtra("originating_module", 1);
                startActivityForResult(intent, 1000);

                dismiss();

                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back-button cancellation arrives here instead of at a button listener, so the scanner is
        // restored here as well.
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().enableScanner();
        }
    }



    /**
     * Null title and tracking number become empty strings. The stop is stored as given.
     */
    public static WillCallPackageDetailPickerDialogFragment newInstance(String title, String
            trackingNumber, boolean inReconciliationProcess, String currentStop) {
        WillCallPackageDetailPickerDialogFragment
                packageDetailPickerDialogFragment = new
                WillCallPackageDetailPickerDialogFragment();

        if(title == null) {
            title = "";
        }

        if(trackingNumber == null) {
            trackingNumber = "";
        }

        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putString(TRACKING_NUMBER, trackingNumber);
        args.putString(CURRENT_STOP, currentStop);
        packageDetailPickerDialogFragment.setArguments(args);
        // Kept on the instance, not in the arguments bundle.
        packageDetailPickerDialogFragment.inReconciliationProcess = inReconciliationProcess;

        return packageDetailPickerDialogFragment;
    }

}
