/*
 * Shows a dialog for one stop with three choices: start it, view its details, or cancel.
 * newInstance puts the stop code and route sequence into the arguments, turning null into "", and
 * onCreateDialog reads them back and wires each choice. Starting first checks a stop-visit limit,
 * then loads the stop through MdmStopDao, stamps a visit id, saves the stop, logs a start event
 * and launches MdmSwipeViewScanActivity for a result. The host must be an MdmBaseActivity. Every
 * choice dismisses the dialog; the limit path turns the scanner off, and the other paths turn it
 * on.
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
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.activity.MdmStopDetailActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

public class MdmStopActionPickerDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "stopActionPickerDialog";

    private static final String STOP_CODE_PARAM = "stop_code_param";
    private static final String ROUTE_STOP_SEQ_PARAM = "route_stop_seq_param";
    private String stopCode;
    private String routeStopSeq;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments both fields stay null and are passed on as null extras.
        if (getArguments() != null) {
            stopCode = getArguments().getString(STOP_CODE_PARAM);
            routeStopSeq = getArguments().getString(ROUTE_STOP_SEQ_PARAM);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.select_action));

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdm_stop_action_picker, null);

        // Index 0 labels the start choice and index 1 labels the details choice, so the array
        // needs at least two entries.
        String[] stopActionPickerItems = getResources().getStringArray(R.array.stop_action_picker_items);

        TextView startAction = (TextView) dialogView.findViewById(R.id.startAction);
        startAction.setText(stopActionPickerItems[0]);
        startAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MdmBaseActivity mdmBaseActivity = (MdmBaseActivity) getActivity();
                mdmBaseActivity.saveBoolPreferences("showMultipleInstanceStop", false);

                Intent intent = new Intent(getActivity(), MdmSwipeViewScanActivity.class);
                intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopCode);
                intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, routeStopSeq);

                if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                    // The preference is stored as a string; the default "-1" parses to -1, and a
                    // non-numeric value makes parseInt throw NumberFormatException.
                    int stopCount = Integer.parseInt(mdmBaseActivity.getStringPreferences("stopVisitCount", "-1"));
                    // A count of exactly 9999 on a stop that is not the last one ends the click
                    // here: the dialog closes, the scanner is turned off, and a message is shown.
                    // No visit id is set, no event is logged and no activity starts.
                    if (stopCount == 9999 && !mdmBaseActivity.isLastStop(stopCode)) {
                        dismiss();
                        MdmApplication.getApplicationInstance().disableScanner();
                        mdmBaseActivity.showInformationMessage(getString(R.string.attention), getString(R.string.stop_limit_exceed));
                        return;
                    }
                }

                // For the last stop, the extras flag the end-route process and pass the stop code
                // along as the scanned code.
                if (mdmBaseActivity.isLastStop(stopCode)) {
                    intent.putExtra("end_route_process", true);
                    intent.putExtra("scanned_code", stopCode);
                }
                mdmBaseActivity.dataEntryMethod = MdmBaseActivity.DATA_ENTRY_METHOD_TOUCH;

                // Newer versions take the visit id from stopVisitId; older ones use the current
                // time in milliseconds as a string.
                String id = MdmVersionUtil.isGreaterThanOrEqualTo960() ? mdmBaseActivity.stopVisitId() : Long.toString(System.currentTimeMillis());
                MdmStopVo stopVo = getMdmStopVo(routeStopSeq, stopCode);
                stopVo.setCurrentVisitId(id);

                MdmStopDao mdmStopDao = new MdmStopDao(mdmBaseActivity.getApplicationContext());
                mdmStopDao.open();
                mdmStopDao.updateStop(stopVo);

                // The event is logged with the same visit id that was just saved on the stop, so
                // the log entry and the stop record share it.
                mdmBaseActivity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopCode, "", "0", "", null, stopVo.getCurrentVisitId());

                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }

                // Request code 1 identifies this launch to the host's onActivityResult.
                dismiss();
                mdmBaseActivity.startActivityForResult(intent, 1);
            }
        });


        TextView viewStopDetails = (TextView) dialogView.findViewById(R.id.viewStopDetails);
        viewStopDetails.setText(stopActionPickerItems[1]);
        viewStopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop code goes under a literal key, and the route sequence goes under the
                // shared extra constant.
                Intent i = new Intent(getActivity(), MdmStopDetailActivity.class);
                i.putExtra("com.jalvovik.mdm.Stop", stopCode);
                i.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, routeStopSeq);
                startActivity(i);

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

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Tapping outside does not close the dialog, so it only closes through one of its
        // handlers.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * @param stopCode The code of the stop for which this dialog will route to the appropriate actions
     * @return a new instance of MdmStopActionPickerDialogFragment.
     */
    public static MdmStopActionPickerDialogFragment newInstance(String stopCode, String routeStopSeq) {
        // Nulls become "" so that both argument strings are stored as non-null values.
        stopCode = stopCode == null ? "" : stopCode;
        routeStopSeq = routeStopSeq == null ? "" : routeStopSeq;

        MdmStopActionPickerDialogFragment fragment = new MdmStopActionPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(STOP_CODE_PARAM, stopCode);
        args.putString(ROUTE_STOP_SEQ_PARAM, routeStopSeq);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens its own DAO and looks up the stop by route sequence and stop code.
     */
    private MdmStopVo getMdmStopVo(String routeStopSeq, String stopCode) {
        MdmStopDao mdmStopDao = new MdmStopDao(getActivity().getApplicationContext());
        MdmStopVo mdmStopVo;
        mdmStopDao.open();

        mdmStopVo = mdmStopDao.getStop(routeStopSeq, stopCode);
        return mdmStopVo;
    }

}
