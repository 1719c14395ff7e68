/*
 * Hosts a signature pad and two text fields, capped at 40 characters, inside
 * MdmSwipeViewScanActivity, and keeps that activity's current stop in sync with what is typed.
 * onAttach stores the host in mCallback, and onCreateView casts it to the scan activity, so the
 * host must be that activity and onAttach must come first. Each field edit is written into
 * currentStopVo and saved through updateStop, and an over-length entry blocks swiping. The pad
 * starts hidden; the public onLandscapeMode and onPortraitMode show it full size or swap it for a
 * rotate hint, and saveSignature and isSignatureEmpty let the host save or query the drawing.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.view.SignatureView;

import java.io.IOException;

public class MdmSignatureFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private View view;
    private MdmSwipeViewScanActivity activity;
    /**
     * Stays null until onCreateView runs, which is why saveSignature, isSignatureEmpty and
     * clearSignature each check it for null before use.
     */
    SignatureView signatureView = null;
    /**
     * Set in onAttach and cleared in onDetach; the code casts it to MdmSwipeViewScanActivity to
     * reach the current stop, swipe control and the scan target field.
     */
    private OnFragmentInteractionListener mCallback;
    private LinearLayout signatureLayout;
    private EditText employeeEditText;
    private EditText nameEditText;
    private ImageView rotateScreenIcon;
    private LinearLayout lblRotateScreenLayout;
    private TextView lblRotateScreen;
    private ImageView btnClearSignature;

    public static MdmSignatureFragment newInstance(String param1) {
        MdmSignatureFragment fragment = new MdmSignatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public MdmSignatureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mdm_signature, container, false);

        // Must be assigned before setupEncodedData runs, because that method reads
        // signatureRequired and badgeRequired from it.
        activity = (MdmSwipeViewScanActivity) mCallback;
        setupEncodedData();
        signatureLayout = (LinearLayout) view.findViewById(R.id.signatureLinearLayout);
        // Built in code with the host as context rather than inflated; making it non-focusable
        // means touching the pad does not take focus away from the text fields.
        signatureView = new SignatureView((MdmSwipeViewScanActivity) mCallback);
        signatureView.setBackgroundColor(Color.LTGRAY);
        signatureView.setFocusable(false);
        signatureView.setFocusableInTouchMode(false);

        rotateScreenIcon = (ImageView) view.findViewById(R.id.rotateScreenIcon);
        lblRotateScreenLayout = (LinearLayout) view.findViewById(R.id.rotateScreenLblLayout);
        lblRotateScreen = (TextView) view.findViewById(R.id.rotateScreenLbl);
        btnClearSignature = (ImageView) view.findViewById(R.id.clearSignatureImageView);
        btnClearSignature.setVisibility(View.GONE);

        // The rotate hint is only meaningful when a signature is required, so it is hidden
        // otherwise.
        if (!activity.signatureRequired) {
            lblRotateScreenLayout.setVisibility(View.GONE);
        }

        // Adding the pad is deferred with post so it runs after this method returns; it is sized
        // to the layout's width by half that width, e.g. a width of 600 gives a 600×300 pad, until
        // onLandscapeMode replaces its params.
        view.post(new Runnable() {
            @Override
            public void run() {
                signatureLayout.addView(signatureView, signatureLayout.getWidth(), signatureLayout.getWidth() / 2);
            }
        });

        // The pad starts hidden, as in portrait mode, until onLandscapeMode reveals it.
        signatureLayout.setVisibility(View.GONE);
        return view;
    }

    /**
     * Delegates to SignatureView.save; nothing is written if the view was never created, and any
     * IOException passes to the caller.
     */
    public void saveSignature(String path, String fileName) throws IOException {
        if (signatureView != null) {
            signatureView.save(path, fileName);
        }
    }

    /**
     * A missing view or a null path both count as empty; otherwise the path itself decides.
     * onPortraitMode uses this to choose which hint to show.
     */
    public boolean isSignatureEmpty() {
        if (signatureView != null && signatureView.getPath() != null) {
            return signatureView.getPath().isEmpty();
        }

        return true;
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Binds both fields, limits them to 40 characters, hides each one according to the host's
     * flags, prefills them from the current stop, and then attaches the watchers and focus
     * listeners.
     */
    private void setupEncodedData() {
        employeeEditText = (EditText) view.findViewById(R.id.employeeEditText);
        employeeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        if (!activity.signatureRequired) {
            nameEditText.setVisibility(View.GONE);
        }

        if (!activity.badgeRequired) {
            employeeEditText.setVisibility(View.GONE);
        }

        // Prefilling happens before the watchers are added, so these setText calls do not trigger
        // afterTextChanged and write the same values back to the stop.
        if (((MdmSwipeViewScanActivity) mCallback).currentStopVo != null) {
            employeeEditText.setText((((MdmSwipeViewScanActivity) mCallback).currentStopVo.getCustomerCode()));
            nameEditText.setText((((MdmSwipeViewScanActivity) mCallback).currentStopVo.getCustomerName()));
        }

        employeeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An entry over 40 characters shows an error and turns swiping off. Any other
                // length turns swiping back on and clears the error.
                if (s.length() > 40) {
                    (employeeEditText).setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                } else {
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    ((EditText) view.findViewById(R.id.employeeEditText)).setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change writes the whole text into the stop's customer code and saves the
                // stop at once. Nothing is saved when no current stop is set.
                MdmSwipeViewScanActivity mParent = ((MdmSwipeViewScanActivity) mCallback);
                if (mParent.currentStopVo != null) {
                    mParent.currentStopVo.setCustomerCode(s.toString());
                    mParent.updateStop(mParent.currentStopVo);
                }
            }
        });

        // Only gaining focus reassigns decodedData, so the field focused most recently remains the
        // scan target even after focus moves elsewhere.
        final EditText itemDescriptionET = (EditText) view.findViewById(R.id.employeeEditText);
        itemDescriptionET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // the focused field receives decoded scan data
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                }
            }
        });

        // Works the same way as the employee watcher, but for the name field, and stores the text
        // as the stop's customer name.
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 40) {
                    (nameEditText).setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                } else {
                    ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                    ((EditText) view.findViewById(R.id.nameEditText)).setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MdmSwipeViewScanActivity mParent = ((MdmSwipeViewScanActivity) mCallback);
                if (mParent.currentStopVo != null) {
                    mParent.currentStopVo.setCustomerName(s.toString());
                    mParent.updateStop(mParent.currentStopVo);
                }
            }
        });

        // Gives the name field the same focus rule as the employee field, so a scan fills
        // whichever of the two was focused last.
        final EditText customerNameET = (EditText) view.findViewById(R.id.nameEditText);
        customerNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // the focused field receives decoded scan data
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) view;
                }
            }
        });
    }

    public void clearSignature(View view) {
        if (signatureView != null) {
            signatureView.clearSignaturePath();
        }
    }

    /**
     * The two kinds of params match the two containers: signatureLayout sits in a RelativeLayout,
     * and the pad sits in a LinearLayout. Both are stretched to fill, and the clear button is
     * shown.
     */
    public void onLandscapeMode() {
        signatureLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        signatureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lblRotateScreenLayout.setVisibility(View.GONE);
        signatureLayout.setVisibility(View.VISIBLE);
        btnClearSignature.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pad and swaps the hint. An empty signature gets the plain rotate prompt; a
     * captured one gets the captured icon with "rotate to change" text.
     */
    public void onPortraitMode() {
        signatureLayout.setVisibility(View.GONE);
        if (isSignatureEmpty()) {
            rotateScreenIcon.setImageDrawable((ContextCompat.getDrawable(getContext(), R.drawable.rotate)));
            lblRotateScreen.setText(getString(R.string.rotate_screen));

        } else {
            rotateScreenIcon.setImageDrawable((ContextCompat.getDrawable(getContext(), R.drawable.rotate_sig_captured)));
            lblRotateScreen.setText(getString(R.string.rotate_to_change));
        }
        lblRotateScreenLayout.setVisibility(View.VISIBLE);
        btnClearSignature.setVisibility(View.GONE);
    }
}
