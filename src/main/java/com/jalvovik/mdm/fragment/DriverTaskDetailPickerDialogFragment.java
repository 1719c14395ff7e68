/*
 * Builds a picker dialog for one driver task. Undo and View details rows are wired only when the
 * host is MdmSwipeViewScanActivity with a non-null currentStop, and a Cancel button is added for
 * every host. newInstance packs the title, task id and stop into the arguments Bundle, and
 * onCreateDialog reads them back into fields that the click listeners use later. The scanner is
 * disabled while the dialog is built, and each of the three actions re-enables it when the host is
 * an MdmBaseActivity.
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
import com.jalvovik.mdm.activity.DriverTaskDetails;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

/**
 * 
 * Displays picker for DriverTaskDetailPickerDialogFragment options.
 * 
 */
public class DriverTaskDetailPickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "driverTaskDetailPickerDialog";
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String DRIVER_TASK_ID = "driverTaskId";
    private static final String CURRENT_STOP = "currentStop";
    /**
     * Filled from the arguments in onCreateDialog; the Undo row looks the task up by it, and View
     * details parses it as an int.
     */
    private String driverTaskId;
    private String driverTaskTypeCode;
    private String currentStop;
    /**
     * Cached host activity, so the Undo listener can still reach its currentStop field and
     * undoDriverTaskCompletion after the dialog has been dismissed.
     */
    private MdmSwipeViewScanActivity mdmSwipeViewScanActivity;
    /**
     * Set directly by newInstance rather than through the Bundle, so unlike the other values it is
     * not carried over if the framework recreates the fragment from its arguments.
     */
    private boolean inReconciliationProcess;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }
        // Stays empty when there are no arguments; the title is then blank, and driverTaskId and
        // currentStop remain null.
        String dialogTitle = "";
        if (getArguments() != null) {
            dialogTitle = getArguments().getString(DIALOG_TITLE);
            driverTaskId = getArguments().getString(DRIVER_TASK_ID);
            currentStop = getArguments().getString(CURRENT_STOP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.driver_task_detail_picker, null);

        ImageView undoIcon = (ImageView) dialogView.findViewById(R.id.undoIcon);
        // The array's first entry labels the Undo row and its second labels View details, so it
        // must hold at least two items.
        String[] items = getResources().getStringArray(R.array.driver_task_detail_picker_items);
        String undoString = items[0];
        int undoId = R.drawable.ic_action_undo;

        // For any other host the Undo and View details rows get no text or listeners here, which
        // leaves Cancel as the only action this code wires.
        if (getActivity() instanceof MdmSwipeViewScanActivity) {

            mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) getActivity();
            if (mdmSwipeViewScanActivity != null) {
                if (mdmSwipeViewScanActivity.currentStop != null) {
                    TextView undo = (TextView) dialogView.findViewById(R.id.undo);
                    undoIcon.setImageResource(undoId);
                    undo.setText(undoString);
                    undo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Dismisses first; the undo below runs only when the version check
                            // passes and the stored task exists.
                            DriverTaskDetailPickerDialogFragment.this.dismiss();
                            if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                                MdmDriverTaskDao mdmDriverTaskdao = new MdmDriverTaskDao(
                                    getActivity().getApplicationContext());
                                mdmDriverTaskdao.open();
                                MdmDriverTaskVo driverTaskVo = mdmDriverTaskdao.getDriverTask(driverTaskId);
                                if (driverTaskVo != null) {
                                    // Undo applies only when the task originated at the stop the
                                    // activity currently shows, compared ignoring case; for
                                    // example, currentStop "s12" matches originating code "S12",
                                    // while a task from "S13" is left unchanged.
                                    if (mdmSwipeViewScanActivity.currentStop.equalsIgnoreCase(driverTaskVo.getOriginatingStopCode())) {
                                        mdmSwipeViewScanActivity.undoDriverTaskCompletion(driverTaskVo.getId());
                                    }
                                }
                            }
                            if (getActivity() instanceof MdmBaseActivity) {
                                MdmApplication.getApplicationInstance().enableScanner();
                            }
                        }
                    });
                    TextView viewDriverTaskDetails = (TextView) dialogView.findViewById(R.id.viewDriverTaskDetails);
                    viewDriverTaskDetails.setText(items[1]);
                    viewDriverTaskDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent driverTaskDetailsIntent = new Intent(getActivity().getApplicationContext(), DriverTaskDetails.class);
                            // The extra is sent as an int, so driverTaskId must be numeric text;
                            // the result returns to this fragment under the request code given
                            // here.
                            driverTaskDetailsIntent.putExtra("DriverTaskId", Integer.parseInt(driverTaskId));
                            startActivityForResult(driverTaskDetailsIntent, 1001);
                            DriverTaskDetailPickerDialogFragment.this.dismiss();
                            if (getActivity() instanceof MdmBaseActivity) {
                                MdmApplication.getApplicationInstance().enableScanner();
                            }

                        }
                    });
                }
            }
        }
        // Cancel only dismisses and re-enables the scanner; no task data is touched.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DriverTaskDetailPickerDialogFragment.this.dismiss();
                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // The dialog is shown here before it is returned, and touch-outside cancel is turned off
        // afterwards.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Create a new instance of DriverTaskDetailPickerDialogFragment Fragment
     */
    public static DriverTaskDetailPickerDialogFragment newInstance(String dialogTitle, String driverTaskId, boolean inReconciliationProcess, String currentStop) {
        DriverTaskDetailPickerDialogFragment dialogFrag = new DriverTaskDetailPickerDialogFragment();
        // A null title or id becomes an empty string; currentStop is stored as given and may be
        // null.
        if (dialogTitle == null) {
            dialogTitle = "";
        }
        if (driverTaskId == null) {
            driverTaskId = "";
        }
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(DRIVER_TASK_ID, driverTaskId);
        args.putString(CURRENT_STOP, currentStop);
        dialogFrag.setArguments(args);
        dialogFrag.inReconciliationProcess = inReconciliationProcess;
        return dialogFrag;
    }
}
