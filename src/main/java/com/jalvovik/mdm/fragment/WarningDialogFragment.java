/*
 * Shows a non-cancelable warning alert with yes and no buttons, built from a message argument.
 * newInstance stores the message and turns off cancelling. For MdmBaseActivity hosts,
 * onCreateDialog pauses the app scanner while the alert is up, and either button turns it back on.
 * Only the yes button reports back, through the DialogResult given to setDialogResult.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

public class WarningDialogFragment extends DialogFragment {
    private static final String WARNING_MESSAGE = "warningMessage";
    public static final String FRAGMENT_TAG = "warningDialog";

    DialogResult dialogResult;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }

        // Used only when the fragment has no arguments. newInstance always sets arguments, so a
        // message passed to it, even null, replaces this text.
        String warningMessage = "Warning message is not defined.";
        if (getArguments() != null) {
            warningMessage = getArguments().getString(WARNING_MESSAGE);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIconAttribute(android.R.attr.alertDialogIcon)
               .setTitle(android.R.string.dialog_alert_title)
               .setMessage(warningMessage)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       // dialogResult has to be set through setDialogResult before the user can
                       // press yes, because this line calls it directly.
                       dialogResult.processResult(true);

                       if (getActivity() instanceof MdmBaseActivity) {
                           MdmApplication.getApplicationInstance().enableScanner();
                       }
                   }
               });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling reports nothing to dialogResult; it only restores the scanner.
                dialog.cancel();

                if (getActivity() instanceof MdmBaseActivity) {
                    MdmApplication.getApplicationInstance().enableScanner();
                }

            }
        });

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        // With setCancelable(false) here and in newInstance, the dialog can close only through its
        // two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        //disable dismiss() on back button press.
        alertDialog.setCancelable(false);
        return alertDialog;
    }


    public static WarningDialogFragment newInstance(String warningMessage) {
        WarningDialogFragment warningDialogFragment = new WarningDialogFragment();

        Bundle args = new Bundle();
        args.putString(WARNING_MESSAGE, warningMessage);
        warningDialogFragment.setArguments(args);
        //disable dismiss() on back button press
        warningDialogFragment.setCancelable(false);
        return  warningDialogFragment;
    }

    public interface DialogResult {
        void processResult(boolean result);
    }

    public void setDialogResult(DialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }
}
