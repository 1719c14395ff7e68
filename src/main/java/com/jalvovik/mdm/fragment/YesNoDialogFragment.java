/*
 * Shows a yes/no dialog with a custom layout and an optional cancel button. It reports the choice
 * through a DialogResult callback whose return value lands in processResult. The message, title
 * and scan flag live in the arguments bundle: newInstance or the setters write them and
 * onCreateDialog reads them, so they must be set before the dialog is created. For MdmBaseActivity
 * hosts the scanner is off while the dialog shows. Yes and cancel restore it only when the scan
 * flag is true, while no always restores it.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

public class YesNoDialogFragment extends DialogFragment {
    private static final String INFO_MESSAGE = "warningMessage";
    private static final String TITLE = "title";
    private static final String PROCESS_SCAN = "processScan";
    private static final String IS_SHOW_CANCEL_BUTTON = "isShowCancelButton";
    public static final String  FRAGMENT_TAG = "yesNoDialog";
    /**
     * Yes and no both call it, so it must be set through setDialogResult before either is pressed.
     */
    DialogResult dialogResult;

    /**
     * Holds what the callback returned on the last yes or no press.
     */
    public boolean processResult;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof MdmBaseActivity) {
            MdmApplication.getApplicationInstance().disableScanner();
        }

        String infoMessage = "Warning message is not defined.";
        String title = "Alert";
        // The platform alert title applies only when there are no arguments. With arguments, a
        // missing or empty title becomes "" instead.
        title = getString(android.R.string.dialog_alert_title);
        if (getArguments() != null) {
            infoMessage = getArguments().getString(INFO_MESSAGE);
            title = getArguments().getString(TITLE);

            if (infoMessage == null || infoMessage.isEmpty()) {
                infoMessage = "Warning message is not defined.";
            }

            if (title == null || title.isEmpty()) {
                title = "";
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_yes_no, null);

        View cancelButton = dialogView.findViewById(R.id.cancelButton);
        // Instances from newInstance are not cancelable, so the cancel button stays hidden unless
        // setCancelable(true) is called before the dialog is created.
        if(!isCancelable()) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog without calling dialogResult.
                dismiss();
                if(getActivity() instanceof MdmBaseActivity) {
                    if(getArguments().getBoolean(PROCESS_SCAN)) {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }
            }
        });
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.yesNoMessageTextView);
        messageTextView.setText(infoMessage);

        Button yesButton = (Button) dialogView.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             dismiss();
                                             // Dismisses first, then stores what the callback
                                             // returns for true.
                                             processResult = dialogResult.processResult(true);
                                             if(getActivity() instanceof MdmBaseActivity) {
                                                 if(getArguments().getBoolean(PROCESS_SCAN)) {
                                                     MdmApplication.getApplicationInstance().enableScanner();
                                                 }
                                             }
                                         }
                                     }
        );

        Button noButton = (Button) dialogView.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismiss();
                                            processResult = dialogResult.processResult(false);
                                            // Unlike yes and cancel, no turns the scanner back on
                                            // without checking PROCESS_SCAN.
                                            if (getActivity() instanceof MdmBaseActivity) {
                                                MdmApplication.getApplicationInstance().enableScanner();
                                            }
                                        }
                                    }
        );

        // Create the AlertDialog object and return it
        builder.setView(dialogView);
        builder.setTitle(title);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        //disable dismiss() on back button press.
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Turns off cancelling, which also hides the cancel button. No arguments are set here.
     */
    public static YesNoDialogFragment newInstance() {
        YesNoDialogFragment
                packageDetailPickerDialogFragment = new
                YesNoDialogFragment();


        packageDetailPickerDialogFragment.setCancelable(false);

        return packageDetailPickerDialogFragment;
    }

    /**
     * Sets a fresh bundle holding only the message and the scan flag. With no title in it, the
     * dialog shows an empty title.
     */
    public static YesNoDialogFragment newInstance(String infoMessage, boolean processScan) {
        YesNoDialogFragment warningDialogFragment = YesNoDialogFragment.newInstance();

        Bundle args = new Bundle();
        args.putString(INFO_MESSAGE, infoMessage);
        args.putBoolean(PROCESS_SCAN, processScan);
        warningDialogFragment.setArguments(args);

        return  warningDialogFragment;
    }

    /**
     * Creates the arguments bundle on first use, so the three setters can be called in any order
     * and write into one bundle.
     */
    public void setMessage(String message) {
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(INFO_MESSAGE, message);
    }

    public void setScanFlag(boolean processScan) {
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean(PROCESS_SCAN, processScan);
    }

    public void setTitle(String title) {
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(TITLE, title);
    }

    public interface DialogResult {
        boolean processResult(boolean result);
    }

    public void setDialogResult(DialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

}
