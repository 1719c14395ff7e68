package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

/**
 * 
 * Displays Confirmation DialogFragment with Custom message.
 * 
 */
public class CustomConfirmDialog extends DialogFragment {

    /**
     * Tag under which callers add this fragment; the spelling is used as is and must match
     * wherever the fragment is looked up.
     */
    public static final String FRAGMENT_TAG = "customDailog";
    private static final String CUSTOM_MESSAGE = "customMessage";
    /**
     * Must be assigned through setDialogResult before Before or After is clicked, because both
     * handlers call it directly. It is held only as a field, not in the arguments bundle.
     */
    DialogResult dialogResult;

    /**
     * The first argument is true for both Before and After. businessTimeSelection is true for
     * Before and false for After. Cancel makes no callback.
     */
    public interface DialogResult {
        void processResult(boolean value, boolean businessTimeSelection);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The scanner stays disabled while the dialog is up. Each of the three buttons re-enables
        // it, and they are the only way out because back and outside touches are blocked below.
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }
        String message = "";
        // newInstance always sets arguments, so the placeholder text only appears when the
        // fragment is built some other way.
        if (getArguments() != null) {
            message = getArguments().getString(CUSTOM_MESSAGE);
        } else {
            message = "Custom message is not defined.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(android.R.string.dialog_alert_title)
            .setMessage(message)
            .setPositiveButton(R.string.before, new DialogInterface.OnClickListener() {
                /* Executed when the user clicks Before */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the callback runs, so a callback that shows
                    // another dialog does not stack it on this one.
                    dialog.dismiss();
                    /* Execute callback method */
                    dialogResult.processResult(true, true);
                    // Enable Scanner once user clicks on Before button
                    if (getActivity() instanceof MdmBaseActivity) {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }
            }).setNegativeButton(R.string.after, new DialogInterface.OnClickListener() {
                /* Executed when the user clicks After */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    /* Execute callback method */
                    dialogResult.processResult(true, false);
                    // Enable Scanner once user clicks on After button
                    if (getActivity() instanceof MdmBaseActivity) {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }
            }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                /* Executed when the user clicks Cancel */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes with cancel() instead of dismiss() and never reaches
                    // dialogResult.
                    dialog.cancel();
                    // Enable Scanner once user clicks on Cancel button
                    if (getActivity() instanceof MdmBaseActivity) {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }
            });

        /* Create the AlertDialog object and return it */
        AlertDialog returnDialogBox = builder.create();
        // Both settings are needed: one blocks touches outside, the other blocks back, so a button
        // is the only exit and the scanner is always re-enabled.
        returnDialogBox.setCanceledOnTouchOutside(false);
        returnDialogBox.setCancelable(false);
        return returnDialogBox;
    }

    /**
     * Create a new instance of CustomConfirmDialog with custom message
     */
    public static CustomConfirmDialog newInstance(String customMessage) {
        CustomConfirmDialog dialogFrag = new CustomConfirmDialog();

        Bundle args = new Bundle();
        args.putString(CUSTOM_MESSAGE, customMessage);
        dialogFrag.setArguments(args);
        // Also marks the fragment itself non-cancelable, matching the dialog settings.
        dialogFrag.setCancelable(false);

        return dialogFrag;
    }

    /**
     * Assign callback method invoked when the user picks Before or After.
     */
    public void setDialogResult(DialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }
}
