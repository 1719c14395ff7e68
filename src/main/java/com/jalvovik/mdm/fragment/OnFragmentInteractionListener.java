package com.jalvovik.mdm.fragment;

import androidx.fragment.app.Fragment;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    // Used to communicate back to the Activity
    void onFragmentInteraction(Fragment f);
}
