/*
 * Shows a picker dialog for one package with an undo-style action, a view-details action and a
 * cancel button, using arguments that newInstance stores and onCreateDialog reads back. When the
 * swipe scan activity hosts it and the package was delivered or picked up in a previous visit, the
 * undo label, icon and confirmation text switch to drop off or pick up. In reconciliation mode,
 * undo either asks whether to cancel reconciliation of the package's sort area or undoes the
 * reconciliation action. Otherwise it picks between undo by tracking number, undo by sort area, a
 * staging-stop pickup and an error message. Nearly all real work is delegated to
 * MdmSwipeViewScanActivity. The scanner is disabled while the dialog is built and re-enabled on
 * the undo, details, cancel and onCancel exit paths.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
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
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.List;

public class PackageDetailPickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "packageDetailPickerDialog";

    // the fragment initialization parameters
    private static final String DIALOG_TITLE = "dialogTitle";
    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    private static final String TRACKING_NUMBER = "trackingNumber";
    private static final String CURRENT_STOP = "currentStop";
    private static final String IN_RECONCILIATION_PROCESS = "inReconciliationProcess";

    /**
     * Set by newInstance and also kept in the arguments Bundle, so it is restored from the arguments.
     */
    private boolean inReconciliationProcess;
    /**
     * Set only when the host is MdmSwipeViewScanActivity; the click handlers call it for all
     * package lookups and actions.
     */
    private MdmSwipeViewScanActivity mdmSwipeViewScanActivity;
    private String trackingNumber;
    /**
     * Stop passed in by the caller; it is used for the details screen and the current-visit check,
     * separately from the activity's own currentStop.
     */
    private String currentStop;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns the scanner off while the picker is open; each exit path below turns it back on
        // under the same host check.
        if(getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }

        String dialogTitle = "";
        if (getArguments() != null) {
            dialogTitle = getArguments().getString(DIALOG_TITLE);
            trackingNumber = getArguments().getString(TRACKING_NUMBER);
            currentStop = getArguments().getString(CURRENT_STOP);
            // The current field value is the fallback, so a missing key keeps what newInstance
            // set.
            inReconciliationProcess = getArguments().getBoolean(IN_RECONCILIATION_PROCESS, inReconciliationProcess);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.package_detail_picker, null);
        ImageView undoIcon = (ImageView) view.findViewById(R.id.undoIcon);

        // Index 0 is the default undo label and index 1 the details label, so the array needs at
        // least two entries.
        String[] pickerItems = getResources().getStringArray(R.array.package_detail_picker_items);
        String undoLabel = pickerItems[0];
        int undoImage = R.drawable.ic_action_undo;
        int innerMsgId = R.string.want_to_cancel_delivery_sort_area;
        TextView undo = (TextView) view.findViewById(R.id.undo);

        if(getActivity() instanceof MdmSwipeViewScanActivity) {
            mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) getActivity();
            if (mdmSwipeViewScanActivity != null && mdmSwipeViewScanActivity.currentStop != null) {
                MdmPackageVo packageVo = mdmSwipeViewScanActivity.getPackageVo(trackingNumber);
                // Uses the package-id overload of the previous-visits check when the package has
                // an id, and otherwise checks by tracking number alone.
                boolean deliveredOrPickedup = (packageVo != null && packageVo.getPackageId() != null) ? MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(mdmSwipeViewScanActivity, mdmSwipeViewScanActivity.currentStop, trackingNumber, packageVo.getPackageId()) : MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(mdmSwipeViewScanActivity, mdmSwipeViewScanActivity.currentStop, trackingNumber);

                if (deliveredOrPickedup && packageVo != null) {
                    // getOnTruck 1 selects drop off and 0 selects pick up; any other value keeps
                    // the default undo icon, label and cancel-delivery message.
                    if (packageVo.getOnTruck() == 1) {
                        undoImage = R.drawable.last_scanned_delivered_arrow;
                        innerMsgId = R.string.want_to_drop_off_sort_area;
                        undoLabel = getResources().getString(R.string.drop_off);
                    } else if (packageVo.getOnTruck() == 0) {
                        undoImage = R.drawable.last_scanned_pickedup_arrow;
                        innerMsgId = R.string.want_to_pick_up_sort_area;
                        undoLabel = getResources().getString(R.string.pick_up);
                    }
                }
            }
        }

        undoIcon.setImageResource(undoImage);
        undo.setText(undoLabel);
        // innerMsgId is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final int finalInnerMsgId = innerMsgId;

        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then carries out the action through the activity reference kept
                // in the field.
                dismiss();
                if (inReconciliationProcess) {
                    MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getActivity());
                    sortAreaDao.open();
                    List<MdmSortAreaVo> allSortAreas = sortAreaDao.getAllSortAreas();
                    MdmPackageVo packageVo = mdmSwipeViewScanActivity.getPackageVo(trackingNumber);
                    String originalSortArea = "";
                    // Only a package with delivery type 2 can yield a sort area to reconcile; for
                    // any other package originalSortArea stays empty and the reconciliation action
                    // is undone directly.
                    if (packageVo != null && packageVo.getDeliveryType() == 2) {
                        if (packageVo.getOuterSortArea() == null || packageVo.getOuterSortArea().isEmpty()) {
                            // inner package, search through all sort areas to determine whether to reconcile
                            originalSortArea = packageVo.getSortArea();
                            // For an inner package, a matching sort area whose isDelivered is 0
                            // clears the code, so no cancel-reconciliation prompt is shown for it.
                            for(MdmSortAreaVo sortAreaVo : allSortAreas) {
                                if (sortAreaVo.getCode().equals(originalSortArea) && sortAreaVo.getIsDelivered() == 0) {
                                    originalSortArea = "";
                                }
                            }
                        } else {
                            originalSortArea = packageVo.getOuterSortArea();
                        }
                    }

                    if (originalSortArea != null && !originalSortArea.isEmpty()) {
                        // Effectively final copy so the result callback can capture it.
                        String finalSortAreaCode = originalSortArea;
                        YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(
                                getString(R.string.confirm_cancel_reconcillation), false);
                        dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
                            @Override
                            public boolean processResult(boolean result) {
                                // Yes cancels reconciliation of the whole sort area for the
                                // pending packages (flag true); No just undoes the reconciliation
                                // action for this tracking number.
                                if (result) {
                                    List<MdmPackageVo> packagesToBeReconciled = mdmSwipeViewScanActivity.getPackagesToBeReconciled();
                                    // cancel reconciliation
                                    mdmSwipeViewScanActivity.reconcileSortArea(finalSortAreaCode, packagesToBeReconciled, true);
                                }
                                else {
                                    mdmSwipeViewScanActivity.undoReconciliationAction(trackingNumber, false);
                                }

                                return false;
                            }
                        });

                        FragmentManager fm = mdmSwipeViewScanActivity.getFragmentManager();
                        dialog.show(fm, "yesNoDialog");
                    }
                    else {
                        mdmSwipeViewScanActivity.undoReconciliationAction(trackingNumber, false);
                    }
    
                } else {
                    // check app version is greater than 9.2.1
                    // supporting handling for undoing delivery/pickup actions in out of
                    // sequence.
                    if (MdmVersionUtil.isGreaterThan921()) {
                        // First, need to find package VO
                        // It is possible the user did not do any package processing
                        // for this stop.
                        MdmPackageVo packageVo = mdmSwipeViewScanActivity.getPackageVo(
                                trackingNumber);

                        // A null packageVo means the package is not stored on the device, so the
                        // driver task at the activity's stop is looked up instead.
                        if (packageVo != null) {
                            String originalStop = mdmSwipeViewScanActivity.currentStop;
                            // Check whether a package has sort area
                            if ((packageVo.getSortArea() == null)
                                || packageVo.getSortArea().isEmpty()) {
                                // in case the received stop is different to the scanned package
                                // notifies user the package should be delivered to the next stop
                                if ((!originalStop.equalsIgnoreCase(packageVo.getCurrentStop()))
                                        && (!originalStop.equalsIgnoreCase(packageVo.getDestinationStop()))
                                        && (!packageVo.getDestinationStop().isEmpty())
                                        && !mdmSwipeViewScanActivity.isStagingStop) {
                                    mdmSwipeViewScanActivity.
                                            showErrorMessage(String.format(getString(R.string.package_delivered_to_1),
                                                    packageVo.getNextStop()));
                                } else {
                                    mdmSwipeViewScanActivity.undoLastAction(trackingNumber);
                                }
                            } else if (packageVo.getDeliveryType() == 1) {
                                // Delivery type 1 undoes by tracking number even though the
                                // package has a sort area.
                                mdmSwipeViewScanActivity.undoLastAction(trackingNumber);
                            } else if (packageVo.getIsPickup() == 1
                                    && packageVo.getIsPickupCompleted() == 1) {
                                // outer package pickup case:
                                // sort area is the outer sort area if set, otherwise the package sort area
                                String sortAreaCode = packageVo.getOuterSortArea() != null
                                        && !packageVo.getOuterSortArea().isEmpty()
                                        ? packageVo.getOuterSortArea()
                                        : packageVo.getSortArea();

                                // A completed pickup is undone for the whole sort area, preferring
                                // the outer sort area code when it is non-empty.
                                mdmSwipeViewScanActivity.undoLastAction(sortAreaCode, true);
                            } else {
                                String sortAreaCode = packageVo.getSortArea();
                                // Computed before the prompt so the callback can capture it; it
                                // checks the current visit at the fragment's currentStop, not the
                                // activity's.
                                boolean packageDeliveredOrPickedUp =
                                    MdmEventLogUtil.isPackageDeliveredOrPickedUpInCurrentVisits(
                                        getActivity(), currentStop, packageVo.getTrackingNumber(),
                                        packageVo.getPackageId());

                                // The question text is the message chosen earlier: cancel
                                // delivery, drop off or pick up.
                                YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(
                                        getString(finalInnerMsgId), true);
                                dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
                                    @Override
                                    public boolean processResult(boolean result) {
                                        if (result) {
                                            // at a staging stop, either undo the last action
                                            // or process a pickup
                                            if (mdmSwipeViewScanActivity.isStagingStop
                                                    && MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                                                // At a staging stop on 9.7.0 or later, Yes undoes
                                                // the action if the package was already handled in
                                                // this visit and otherwise performs a pickup for the
                                                // sort area.
                                                if (packageDeliveredOrPickedUp) {
                                                    mdmSwipeViewScanActivity.undoLastAction(sortAreaCode);
                                                } else {
                                                    mdmSwipeViewScanActivity.processPickupAction(sortAreaCode);
                                                }
                                            } else {
                                                mdmSwipeViewScanActivity.undoLastAction(sortAreaCode);
                                            }
                                        } else {
                                            // remove the package/consignment from the current Sort Area record
                                            createRemoveFromSortAreaLog(trackingNumber);
                                            // No writes a remove-from-sort-area event log entry
                                            // first and then undoes only this package by tracking
                                            // number.
                                            mdmSwipeViewScanActivity.undoLastAction(trackingNumber);
                                        }

                                        return false;
                                    }
                                });
                                dialog.show(getActivity().getFragmentManager(), "yesNoDialog");
                            }
                        } else {
                            // package is not on device
                            mdmSwipeViewScanActivity.getDriverTaskVoAtStop(trackingNumber, mdmSwipeViewScanActivity.currentStop);
                        }
                    } else {
                        mdmSwipeViewScanActivity.undoLastAction(trackingNumber);
                    }
                }
                // Runs as soon as the undo branch has finished, so when a Yes/No prompt was just
                // shown the scanner is already back on before it is answered.
                if(getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });

        TextView viewPackageDetails = (TextView) view.findViewById(R.id.viewPackageDetails);
        viewPackageDetails.setText(pickerItems[1]);
        viewPackageDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package detail screen gets the tracking number and stop as extras and is
                // started with request code 1000.
                Intent i = new Intent(getActivity().getApplicationContext(), MdmPackageDetailActivity.class);
                i.putExtra("com.jalvovik.mdm.EXTRA_PACKAGE", trackingNumber);
                i.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
                startActivityForResult(i, 1000);
                dismiss();
                if(getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });

        // The negative button re-enables the scanner as well, because it closes the dialog without
        // passing through the other handlers.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if(getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }
            }
        });

        builder.setView(view);
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        dialog.show();
        // Touches outside cannot close the dialog, so apart from the buttons only a back press,
        // handled in onCancel, ends it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press bypasses every click handler, so the scanner has to be re-enabled here too.
        super.onCancel(dialog);
        if(getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().enableScanner();
        }
    }

    private void createRemoveFromSortAreaLog(String trackingNumber) {
        MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(mdmSwipeViewScanActivity);
        mdmEventLogDao.open();

        MdmPackageDao mdmPackageDao = new MdmPackageDao(mdmSwipeViewScanActivity);
        mdmPackageDao.open();
        // Reloads the package from the database by tracking number, and its id, tracking number
        // and sort area go into the event the activity builds.
        MdmPackageVo mdmPackageVo = mdmPackageDao.getPackage(trackingNumber);

        mdmEventLogDao.insertEventLogEntry(mdmSwipeViewScanActivity.buildRemoveFromSortAreaEventLog(mdmPackageVo.getPackageId(), mdmPackageVo.getTrackingNumber(), mdmPackageVo.getSortArea()));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PackageDetailPickerDialogFragment.
     */
    public static PackageDetailPickerDialogFragment newInstance(String dialogTitle, String trackingNumber, boolean inReconciliationProcess, String currentStop) {
        // A null title or tracking number becomes "", while currentStop is stored exactly as given
        // and may be null.
        if (dialogTitle == null) {
            dialogTitle = "";
        }

        if (trackingNumber == null) {
            trackingNumber = "";
        }
        PackageDetailPickerDialogFragment fragment = new PackageDetailPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(TRACKING_NUMBER, trackingNumber);
        args.putString(CURRENT_STOP, currentStop);
        args.putBoolean(IN_RECONCILIATION_PROCESS, inReconciliationProcess);

        fragment.setArguments(args);
        // Also set directly on the instance; onCreateDialog later re-reads it from the arguments
        // with this value as the fallback.
        fragment.inReconciliationProcess = inReconciliationProcess;
        return fragment;
    }
}
