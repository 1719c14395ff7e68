/*
 * Builds a dialog that shows up to two warning messages and two info messages, all passed in
 * through the arguments Bundle that newInstance fills and onCreateDialog reads back. Any message
 * that is null or empty has its view hidden. A section title is hidden when both messages of its
 * kind are empty, and the divider appears only when both kinds have text. The cancel icon and the
 * OK button both just dismiss the dialog.
 */
package com.jalvovik.mdm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovik.mdm.R;

/**
 * Fragment for presenting a dialog with warning and info messages.
 */
public class MessagesDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "messageDialog";

    // the fragment initialization parameters
    private static final String WARNING_MESSAGE = "warningMessage";
    /**
     * Argument keys; newInstance and onCreateDialog must use the same keys, or the values read
     * back are null.
     */
    private static final String WARNING_MESSAGE2 = "warningMessage2";
    private static final String INFO_MESSAGE = "infoMessage";
    private static final String INFO_MESSAGE2 = "infoMessage2";

    /**
     * Filled from the arguments when the dialog is created; they stay null if the fragment has no
     * arguments.
     */
    private String warningMessage;
    private String warningMessage2;
    private String infoMessage;
    private String infoMessage2;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MessagesDialogFragment.
     */
    public static MessagesDialogFragment newInstance(String warningMessage,
            String warningMessage2, String infoMessage, String infoMessage2) {
        MessagesDialogFragment fragment = new MessagesDialogFragment();

        // Storing the messages as arguments rather than fields lets the fragment framework restore
        // them when the fragment is recreated.
        Bundle args = new Bundle();
        args.putString(WARNING_MESSAGE, warningMessage);
        args.putString(WARNING_MESSAGE2, warningMessage2);
        args.putString(INFO_MESSAGE, infoMessage);
        args.putString(INFO_MESSAGE2, infoMessage2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments every message is null, so every message view and both titles end up
        // hidden.
        if (getArguments() != null) {
            warningMessage = getArguments().getString(WARNING_MESSAGE);
            warningMessage2 = getArguments().getString(WARNING_MESSAGE2);
            infoMessage = getArguments().getString(INFO_MESSAGE);
            infoMessage2 = getArguments().getString(INFO_MESSAGE2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.messages_dialog, null);

        // Show only if warning message is set
        if (warningMessage != null && !warningMessage.isEmpty()) {
            TextView warningMessageBodyTxt1 = (TextView) view.findViewById(
                    R.id.warningMessageBodyTxt1);
            warningMessageBodyTxt1.setText(warningMessage);
        } else {
            // Null or empty hides the whole first warning row, for example warningMessage "" hides
            // warning_message_1_layout.
            view.findViewById(R.id.warning_message_1_layout).setVisibility(View.GONE);
        }

        if (warningMessage2 != null && !warningMessage2.isEmpty()) {
            TextView warningMessageBodyTxt2 = (TextView) view.findViewById(
                R.id.warningMessageBodyTxt2);
            warningMessageBodyTxt2.setText(warningMessage2);
        } else {
            view.findViewById(R.id.warning_message_2_layout).setVisibility(View.GONE);
        }

        // Show only if info message is set
        if (infoMessage != null && !infoMessage.isEmpty()) {
            // The info title is made visible only here, so when only infoMessage2 has text the
            // title keeps whatever visibility the layout gives it.
            view.findViewById(R.id.infoMessageTitleTxt).setVisibility(View.VISIBLE);
            TextView infoMessageBodyTxt1 = (TextView) view.findViewById(R.id.infoMessageBodyTxt1);
            infoMessageBodyTxt1.setText(infoMessage);
        } else {
            // Unlike the warnings, only the body TextView is hidden here, not a surrounding
            // layout.
            view.findViewById(R.id.infoMessageBodyTxt1).setVisibility(View.GONE);
        }

        if (infoMessage2 != null && !infoMessage2.isEmpty()) {
            TextView infoMessageBodyTxt2 = (TextView) view.findViewById(R.id.infoMessageBodyTxt2);
            infoMessageBodyTxt2.setText(infoMessage2);
        } else {
            view.findViewById(R.id.infoMessageBodyTxt2).setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, matching the manual checks above.
        if (TextUtils.isEmpty(warningMessage) && TextUtils.isEmpty(warningMessage2)) {
            view.findViewById(R.id.warning_title_layout).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(infoMessage) && TextUtils.isEmpty(infoMessage2)) {
            view.findViewById(R.id.infoMessageTitleTxt).setVisibility(View.GONE);
        }

        // Example: warningMessage "a", infoMessage "", infoMessage2 "b" gives true on both sides,
        // so divider2 is shown.
        if ((!TextUtils.isEmpty(warningMessage) || !TextUtils.isEmpty(warningMessage2))
            && (!TextUtils.isEmpty(infoMessage) || !TextUtils.isEmpty(infoMessage2))) {
            view.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        // Show cancel & ok button.
        ImageButton button = (ImageButton) view.findViewById(R.id.cancelButton);
        // Both buttons only dismiss, so nothing tells the host which one was pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        dialog.getLayoutInflater();
        // Touches outside the dialog do not close it, so only the two buttons or a back press do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
