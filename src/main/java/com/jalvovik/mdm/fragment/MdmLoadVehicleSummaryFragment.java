package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmLoadVehicleActivity;

/**
 * Summary page of the vehicle being loaded: shows its vehicle and route; Done closes the vehicle.
 * The host must implement OnFragmentInteractionListener and be an MdmLoadVehicleActivity.
 */
public class MdmLoadVehicleSummaryFragment extends Fragment {
    private MdmLoadVehicleActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.activity = (MdmLoadVehicleActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mdm_load_vehicle_summary, container, false);
        ((TextView) view.findViewById(R.id.summaryVehicleTextView)).setText(
                activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_EQUIPMENT_CODE, ""));
        ((TextView) view.findViewById(R.id.summaryRouteTextView)).setText(
                activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_CODE, ""));
        return view;
    }

    /**
     * Done on the summary: asks whether to close the vehicle.
     */
    public void doneButtonClicked() {
        activity.closeVehicle();
    }

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * @param text a message from the summary
         */
        void onLoadVehicleSummaryFragmentInteraction(String text);
    }
}
