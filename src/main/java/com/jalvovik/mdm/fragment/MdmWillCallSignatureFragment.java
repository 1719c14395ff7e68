/*
 * Captures a recipient's signature and name for a will-call stop. onCreateView inflates the
 * layout, limits and watches the name field, and creates a SignatureView that is added to its
 * container only after layout, when the width is known. The container starts hidden. onTabletMode,
 * onLandscapeMode and onPortraitMode switch between showing the pad with its clear button and
 * showing a rotate prompt whose icon and text depend on whether a signature has been drawn.
 * saveSignature, isSignatureEmpty and clearSignature delegate to the SignatureView and do nothing
 * harmful before it exists. The host is cast to MdmWillCallActivity, and the name field writes
 * decodedData and the swipe state into it.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;
import com.jalvovik.mdm.view.SignatureView;

import java.io.IOException;

public class MdmWillCallSignatureFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    // View load on this fragment
    private View view;
    /**
     * Rotate prompt shown in portrait and hidden in landscape.
     */
    private LinearLayout lblRotateScreenLayout;
    private TextView lblRotateScreen;
    private ImageView btnClearSignature;
    private ImageView rotateScreenIcon;
    private EditText employeeEditText;
    private EditText nameEditText;

    /**
     * Set in onAttach and cleared in onDetach, so casts of it only work while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mCallback;

    private LinearLayout signatureLayout;

    // SignatureView object to record the signature
    SignatureView signatureView = null;

    /**
     * Cached from mCallback in onCreateView and read for tabletSize.
     */
    private MdmWillCallActivity activity;
    public static MdmWillCallSignatureFragment newInstance(String param1) {
        MdmWillCallSignatureFragment fragment = new MdmWillCallSignatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mdm_will_call_signature, container, false);
        
        activity = (MdmWillCallActivity) mCallback;

        // Must follow inflation because it looks up the name and employee fields from view.
        setupEncodedData();


        // Setup Signature Layout
        signatureLayout = (LinearLayout) view.findViewById(R.id.signatureLinearLayout);
        
        // Created with the host activity as its context. It is not yet added to any layout.
        signatureView = new SignatureView((MdmWillCallActivity)mCallback);

        signatureView.setBackgroundColor(Color.LTGRAY);
        
        // Cannot take focus, so touching the pad does not pull focus away from the name field.
        signatureView.setFocusable(false);
        signatureView.setFocusableInTouchMode(false);
        
        rotateScreenIcon = view.findViewById(R.id.rotateScreenIcon);
        lblRotateScreenLayout = view.findViewById(R.id.rotateScreenLblLayout);
        lblRotateScreen = view.findViewById(R.id.rotateScreenLbl);
        

        
        btnClearSignature = view.findViewById(R.id.clearSignatureImageView);
        // The clear button stays hidden until one of the mode methods shows the pad.
        btnClearSignature.setVisibility(View.GONE);

        // This is required because signatureLayout doesn't have a valid width before it is
        // displayed
        view.post(new Runnable() {  
            @Override  
            public void run() {
                // Posted so it runs after layout, when the width is known. Unless layout params were
                // already set, the height is half the width, e.g. 800 px wide gives 400 px tall.
                if (signatureView.getLayoutParams() != null) {
                    signatureLayout.addView(signatureView);
                } else {
                    signatureLayout.addView(signatureView, signatureLayout.getWidth(), signatureLayout.getWidth() / 2);
                }
            }  
        }); 

        // Hidden until onTabletMode or onLandscapeMode makes the pad visible.
        signatureLayout.setVisibility(View.GONE);



        // On tablets the pad is shown right away, without waiting for a rotation.
        if (activity.tabletSize) {
            onTabletMode();
        }
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*
     * Saves the captured signature through SignatureView.
     */
    public void saveSignature(String path, String fileName) throws IOException {
        if (signatureView != null) {
            // Any IOException from writing the file propagates to the caller.
            signatureView.save(path, fileName);
        }
    }

    public boolean isSignatureEmpty() {
        // A missing view or a null path both count as no signature, so callers get a result even
        // before the view exists.
        if (signatureView == null || signatureView.getPath() == null) {
            return true;
        }
        else
            return signatureView.getPath().isEmpty();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            mCallback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Envoke setupEncodedData() method to setup the action listener EditText
     */
    private void setupEncodedData() {
        
        employeeEditText = (EditText) view.findViewById(R.id.employeeEditText);
        // The employee field is always hidden on this screen.
        employeeEditText.setVisibility(View.GONE);
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);

        // setFilters replaces any filters from the layout, and LengthFilter drops characters typed
        // beyond 40.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        
        /**
         * Name length is restricted here to 40 characters.
         */


        
        nameEditText.addTextChangedListener(new TextWatcher() {
            
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 40 sets an error and blocks swiping; anything shorter clears
                // both.
                if(s.length() > 40) {   
                    nameEditText.setError(getString(R.string.entry_exceeds_max_field_length));
                    ((MdmWillCallActivity) mCallback).setSwipeable(false);
                } else {
                    ((MdmWillCallActivity) mCallback).setSwipeable(true);
                    nameEditText.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                MdmWillCallStopVo currentStopVo = ((MdmWillCallActivity)mCallback).currentStopVo;
            }
        });
        
        // Keeps the activity's decodedData pointing at the name field whenever it regains focus.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ((MdmWillCallActivity) mCallback).decodedData = (EditText) v;
                }
            }
        });


    }

    /**
     * Erases the drawn path when the pad exists. The view argument is not read.
     */
    public void clearSignature(View view) {

        if (signatureView != null) {
            signatureView.clearSignaturePath();
        }

    }

    /**
     * The container is centered and as wide as its parent, with wrap-content height. The pad gets
     * a fixed height of 600 pixels, and then the pad and its clear button are shown.
     */
    private void onTabletMode() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout.LayoutParams signViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        signViewLayoutParams.gravity = Gravity.CENTER;

        signatureLayout.setLayoutParams(layoutParams);
        signatureView.setLayoutParams(signViewLayoutParams);

        signatureLayout.setVisibility(View.VISIBLE);
        btnClearSignature.setVisibility(View.VISIBLE);
    }

    public void onLandscapeMode() {
        // Landscape lets both the container and the pad fill their parents and replaces the rotate
        // prompt with the pad.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams signViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        signatureLayout.setLayoutParams(layoutParams);
        signatureView.setLayoutParams(signViewLayoutParams);
        lblRotateScreenLayout.setVisibility(View.GONE);
        signatureLayout.setVisibility(View.VISIBLE);
        btnClearSignature.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hides the pad and its clear button and shows the rotate prompt. An empty signature gets the
     * plain rotate icon and text, and a captured one gets the change-signature variants.
     */
    public void onPortraitMode(){
        signatureLayout.setVisibility(View.GONE);

        if(isSignatureEmpty())
        {
            rotateScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rotate));
            lblRotateScreen.setText(getString(R.string.rotate_screen));
        }
        else
        {
            rotateScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rotate_sig_captured));
            lblRotateScreen.setText(getString(R.string.rotate_to_change));
        }
        lblRotateScreenLayout.setVisibility(View.VISIBLE);
        btnClearSignature.setVisibility(View.GONE);
    }
}
