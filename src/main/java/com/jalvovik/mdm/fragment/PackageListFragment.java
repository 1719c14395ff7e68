/*
 * Shows, in a RecyclerView, the packages of one stop chosen by a delivery-status filter. onCreate
 * reads the stop id and the filter code from the host activity's intent, not from the fragment
 * arguments. onCreateView then calls getPackagesListByFilter, which fills packageVoList from a DAO
 * query picked by the filter. It then keeps only packages with no sort areas or with delivery type
 * 1, and hands them to MdmPackageListAdapter. The host activity must implement
 * OnFragmentInteractionListener or attaching fails, and onButtonPressed forwards URIs to it while
 * the fragment is attached.
 */
package com.jalvovik.mdm.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Purpose:
 *   Fragment responsible for displaying packages on given stop.
 */
public class PackageListFragment extends Fragment {

    // ========================================================================
    // Constants
    // ========================================================================
    public static final String EXTRA_VISIT_ID = "visit_id";
    /**
     * Key of the stop id extra, read from the hosting activity's intent in onCreate. When it is
     * absent, currentStop_ stays null and no stop record is loaded.
     */
    public static final String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";
    /**
     * Key of the int extra holding one of the FILTER_ codes below; FILTER_ALL is used when the
     * extra is missing.
     */
    public static final String EXTRA_DELIVERY_STATUS_FILTER = "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER";

    /**
     * Each filter code selects one query in getPackagesListByFilter; FILTER_ALL is the only one
     * that ignores the current stop.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_TO_BE_DELIVERED = 1;
    public static final int FILTER_TO_BE_PICKED_UP = 2;
    public static final int FILTER_DELIVERED = 3;
    public static final int FILTER_PICKED_UP = 4;

    // ========================================================================
    // Data Members
    // ========================================================================
    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private MdmPackageListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Written by getPackagesListByFilter and read right after by onCreateView; it holds the
     * unfiltered query result.
     */
    List<MdmPackageVo> packageVoList;
    /**
     * Stop id from the intent; may be null or empty, in which case the staging-stop lookup is
     * skipped.
     */
    private String currentStop_;
    private int deliveryStatusFilter_;

    /**
     * Instantiate new fragment.
     */
    public static PackageListFragment newInstance()
    {
        // The argument bundle stays empty; all of this fragment's inputs come from the activity
        // intent instead.
        PackageListFragment fragment = new PackageListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // ========================================================================
    // Public Methods
    // ========================================================================

    /**
     * Default constructor
     */
    public PackageListFragment() {
        // Required empty public constructor
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after onAttach in the fragment
        // lifecycle.
        currentStop_ = getActivity().getIntent().getStringExtra(EXTRA_STOP);
        deliveryStatusFilter_ = getActivity().getIntent().getIntExtra(EXTRA_DELIVERY_STATUS_FILTER, FILTER_ALL);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View pkgListView = inflater.inflate(R.layout.fragment_package_list, container, false);
        mRecyclerView = pkgListView.findViewById(R.id.package_list_recycler_view);
        // Tells the RecyclerView that changes to its content never change its own size, so it can
        // skip a full relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(pkgListView.getContext());
        List<MdmPackageVo> mdmPackageVoList = new ArrayList<>();
        ((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run before the loop below, which reads the packageVoList this call assigns.
        getPackagesListByFilter();
        // A package is kept when both sort areas are empty, whatever its delivery type; otherwise
        // only when getDeliveryType() is 1. Example: sort area "A", outer area "", type 2 is
        // dropped; the same with type 1 is kept.
        for (MdmPackageVo pckg : packageVoList) {
            if(pckg.getSortArea().equals("") && pckg.getOuterSortArea().equals("")) {
                mdmPackageVoList.add(pckg);
            } else if (pckg.getDeliveryType() == 1) {
                mdmPackageVoList.add(pckg);
            }
        }
        // Copies the filtered packages into an ArrayList<Object> through the raw constructor,
        // because that is the list type the adapter takes.
        ArrayList<Object> listOfMdmPackageVos = new ArrayList(mdmPackageVoList);
        mAdapter = new MdmPackageListAdapter(getContext(), listOfMdmPackageVos, currentStop_);
        mRecyclerView.setAdapter(mAdapter);

        return pkgListView;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Each fragment needs its own implementation of onButtonPressed() method
     * @param uri
     */
    public void onButtonPressed(Uri uri)
    {
        // Without a listener (before attach or after detach) the call does nothing.
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onAttach(android.content.Context)
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface fails at once with a
        // RuntimeException naming that host.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDetach()
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that onButtonPressed becomes a no-op once the fragment has left its activity.
        mListener = null;
    }

    // ========================================================================
    // Private Methods
    // ========================================================================
    /**
     * Fetch Packages based on the delivery status filter set by the user.
     */
    private void getPackagesListByFilter()
    {
        // Both DAOs are opened before any query below runs.
        MdmPackageDao mdmPackageDao = new MdmPackageDao(this.getContext());
        MdmStopDao mdmStopDao = new MdmStopDao(this.getContext());
        MdmStopVo mdmStopVo = null;

        mdmPackageDao.open();
        mdmStopDao.open();

        // Loads the stop record only for a non-empty id; with no record, the staging-stop branches
        // below are never taken.
        if (null != currentStop_ && !currentStop_.isEmpty())
        {
            mdmStopVo = mdmStopDao.getFirstStop(currentStop_);
        }

        switch(deliveryStatusFilter_)
        {
            // Returns every package from the DAO with no stop filter, so currentStop_ has no
            // effect in this case.
            case FILTER_ALL:
                packageVoList = mdmPackageDao.getAllPackages();
                break;
            case FILTER_TO_BE_DELIVERED:
                packageVoList = mdmPackageDao.getToBeDeliveredPackagesByStop(currentStop_);
                break;
            case FILTER_TO_BE_PICKED_UP:
                packageVoList = mdmPackageDao.getToBePickedUpPackagesByStop(currentStop_);
                break;
            case FILTER_DELIVERED:
                // A stop whose staging flag is the string "1" uses the staging-stop drop-off
                // query; any other flag, or a missing stop record, uses the regular delivered
                // query.
                if (null != mdmStopVo && mdmStopVo.getIsStagingStop().equals("1"))
                {
                    packageVoList = mdmPackageDao.getDropOffPackagesByStagingStop(currentStop_);
                }
                else
                {
                    packageVoList = mdmPackageDao.getDeliveredPackagesByStop(currentStop_);
                }
                break;
            case FILTER_PICKED_UP:
                // Same staging-stop test as for FILTER_DELIVERED, choosing between the staging and
                // regular picked-up queries.
                if (null != mdmStopVo && mdmStopVo.getIsStagingStop().equals("1"))
                {
                    packageVoList = mdmPackageDao.getPickedUpPackagesByStagingStop(currentStop_);
                }
                else
                {
                    packageVoList = mdmPackageDao.getPickedUpPackagesByStop(currentStop_);
                }
                break;
        }
    }
}
