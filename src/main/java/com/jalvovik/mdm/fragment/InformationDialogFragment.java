package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;

    /**
     * Modal alert with a single OK button. Its arguments are expected to come from newInstance,
     * which also makes it non-cancelable.
     */
    public class InformationDialogFragment extends DialogFragment {

        public static final String FRAGMENT_TAG = "informationDialog";
        private static final String INFORMATION_MESSAGE = "informationMessage";
        private static final String INFORMATION_TITLE = "informationTitle";
        private static final String INFORMATION_CODE = "informationCode";
        private static final String HANDLE_SCANNNER = "handleScanner";

        /**
         * Create new dialog with text of class fields.
         * @param savedInstanceState Not used.
         * @return Dialog to use.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            //Get the arguments passed in
            String title = "";
            String message = "";
            // With no arguments, message and title both stay empty strings.
            if(getArguments() != null) {
                message = getArguments().getString(INFORMATION_MESSAGE);

                if(getArguments().getString(INFORMATION_TITLE) != null
                        && !getArguments().getString(INFORMATION_TITLE).isEmpty()) {
                    title = getArguments().getString(INFORMATION_TITLE);

                } else {
                    title = getString(android.R.string.dialog_alert_title);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Dialogs requiring user interaction should not be dismissed by the user touching the screen
            // outside of the dialog.
            builder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Only an MdmBaseActivity host gets the scanner re-enabled, the input
                        // fields broadcast and the progress bar dismissed. Any other host just
                        // closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                            if (getActivity() instanceof MdmBaseActivity) {
                                // A missing flag reads as false, so the scanner is left as it is.
                                if (getArguments().getBoolean(HANDLE_SCANNNER)) {
                                    MdmApplication.getApplicationInstance().enableScanner();
                                }

                                // re enable text fields when dialog is dismissed
                                getActivity().sendBroadcast(new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS));

                                // dismiss progress dialog when OK button is clicked
                                ((MdmBaseActivity) getActivity()).dismissProgressBar();
                            }

                            dialog.dismiss();
                        }
                    });

            Dialog returnDialog = builder.create();
            // Taps outside the dialog and the back key are both blocked, so OK is the only way out
            // and its cleanup always runs.
            returnDialog.setCanceledOnTouchOutside(false);
            returnDialog.setCancelable(false);

            return returnDialog;
        }


        /**
         * Factory method
         * @param message Message text to display.
         * @param title Title to display.
         * @param doHandleScanner Whether the scanner is re-enabled when OK is clicked.
         * @return New instance of this class.
         */
        public static InformationDialogFragment newInstance(
                String message, String title, boolean doHandleScanner) {

            InformationDialogFragment frag = new InformationDialogFragment();
            Bundle args = new Bundle();
            args.putString(INFORMATION_MESSAGE, message);
            args.putString(INFORMATION_TITLE, title);
            args.putBoolean(HANDLE_SCANNNER, doHandleScanner);

            frag.setArguments(args);
            // Set on the fragment as well, because DialogFragment copies its own cancelable flag
            // onto the dialog it manages.
            frag.setCancelable(false);

            return frag;
        }
}
