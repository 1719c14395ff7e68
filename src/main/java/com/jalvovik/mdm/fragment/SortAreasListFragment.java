/*
 * Builds and shows a list of sort areas for one stop, filtered by delivery status. onCreate reads
 * the stop and the filter from the host activity's intent. onCreateView loads every sort area
 * through MdmSortAreaDao and derives outer areas from the outer codes of the inner areas. It then
 * flags codes seen more than once, drops duplicate codes and puts the outer areas last. Finally it
 * gives each area a package count for the filter and an inner-area count, then chooses which rows
 * reach MdmSortAreaListAdapter. The host must implement OnFragmentInteractionListener, which
 * onAttach checks.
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
import com.jalvovik.mdm.adapter.MdmSortAreaListAdapter;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;

import java.util.ArrayList;
import java.util.List;

public class SortAreasListFragment extends Fragment {
	/**
	 * Matched against the int extra EXTRA_DELIVERY_STATUS_FILTER. FILTER_TO_BE_PICKED_UP has no
	 * case in getPackageListByFilterAndSortArea, so under it each area keeps whatever package
	 * count it already holds.
	 */
	public static final int FILTER_ALL               = 0;
	public static final int FILTER_TO_BE_DELIVERED   = 1;
	public static final int FILTER_TO_BE_PICKED_UP   = 2;
	public static final int FILTER_DELIVERED         = 3;
	public static final int FILTER_PICKED_UP         = 4;

	public static final String EXTRA_DELIVERY_STATUS_FILTER = "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER";
	public static final String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";

	private RecyclerView mRecyclerView;
	private MdmSortAreaListAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private String currentStop_;
	private int deliveryStatusFilter_;

	/**
	 * Rebuilt in each onCreateView. After the pipeline it holds the deduplicated areas with the
	 * outer areas at the end, before the filter drops rows.
	 */
	List<MdmSortAreaVo> sortAreaVoList;

	private OnFragmentInteractionListener mListener;

	public SortAreasListFragment() {
	}


	/**
	 * The arguments bundle stays empty, because the stop and the filter come from the activity
	 * intent in onCreate.
	 */
	public static SortAreasListFragment newInstance() {
		SortAreasListFragment fragment = new SortAreasListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the host activity's intent, not from the fragment arguments. When the filter
		// extra is absent, the filter falls back to FILTER_ALL.
		currentStop_ = getActivity().getIntent().getStringExtra(EXTRA_STOP);
		deliveryStatusFilter_ = getActivity().getIntent().getIntExtra(EXTRA_DELIVERY_STATUS_FILTER,
				FILTER_ALL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sort_areas_list, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.package_list_recycler_view);
		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(view.getContext());
		mLayoutManager.setSmoothScrollbarEnabled(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getContext());
		mdmSortAreaDao.open();
		sortAreaVoList = mdmSortAreaDao.getAllSortAreas();

		List<MdmSortAreaVo> mdmOuterSortAreas = getOuterSortAreas(sortAreaVoList);

		// Runs before deduplication, because once duplicates are removed each code appears only
		// once and nothing would be marked. The first entry of each code, which deduplication
		// keeps, carries the mark.
		markSortAreasWithMultipleStops(sortAreaVoList);

		sortAreaVoList = filterOutDuplicateSortAreaCodes(sortAreaVoList);
		mdmOuterSortAreas = filterOutDuplicateSortAreaCodes(mdmOuterSortAreas);
		// Inner entries whose code is also an outer code are removed, and then the outer areas are
		// appended. Example: entries A, B with outer area B become A, then A, B(outer).
		sortAreaVoList = combineOuterSortAreas(sortAreaVoList, mdmOuterSortAreas);
		// Outer areas go last. When the loop below reaches an outer area, its inner areas already
		// hold package counts for the active filter, and getNumberOfInnerSortAreas reads those
		// counts.
		sortAreaVoList.addAll(mdmOuterSortAreas);

		List<MdmSortAreaVo> sortAreaList = new ArrayList<MdmSortAreaVo>();

		// For each area the package count is fetched before the inner count. Every branch skips an
		// area with no packages and no inner areas holding packages. Example: an outer area with 0
		// packages of its own and 2 inner areas holding packages is kept.
		for(MdmSortAreaVo mdmSortAreaVo : sortAreaVoList) {
			getPackageListByFilterAndSortArea(mdmSortAreaVo);
			getNumberOfInnerSortAreas(sortAreaVoList, mdmSortAreaVo);
			// Under FILTER_DELIVERED a row also needs getIsDelivered() equal to 1. Every other
			// filter, FILTER_PICKED_UP included, only gets the non-empty check.
			if(deliveryStatusFilter_ == SortAreasListFragment.FILTER_DELIVERED) {
				if((mdmSortAreaVo.getNumberOfPackages() == 0) && (mdmSortAreaVo.getNumberInnerSortAreas() == 0)) {
					continue;
				} else {
					if(mdmSortAreaVo.getIsDelivered() == 1) { //1 = Delivered
						sortAreaList.add(mdmSortAreaVo);
					}
				}
			} else if(deliveryStatusFilter_ == SortAreasListFragment.FILTER_TO_BE_DELIVERED) {
				if((mdmSortAreaVo.getNumberOfPackages() == 0) && (mdmSortAreaVo.getNumberInnerSortAreas() == 0)){
					continue;
				} else {
					sortAreaList.add(mdmSortAreaVo);
				}
			} else {
				if((mdmSortAreaVo.getNumberOfPackages() == 0) && (mdmSortAreaVo.getNumberInnerSortAreas() == 0)) {
					continue;
				} else {
					sortAreaList.add(mdmSortAreaVo);
				}
			}
		}

		mAdapter = new MdmSortAreaListAdapter(getContext(), sortAreaList, currentStop_);
		mRecyclerView.setAdapter(mAdapter);
		return view;
	}

	/**
	 * In order not to show inner sort areas that end up as outer ones twice in the list
	 * we need to remove them from the list
	 */
	private List<MdmSortAreaVo> combineOuterSortAreas(List<MdmSortAreaVo> mdmSortAreaVoList, List<MdmSortAreaVo> mdmSortAreasWithMultipleStops) {
		List<MdmSortAreaVo> mdmUniqueSortAreas = new ArrayList<MdmSortAreaVo>();
		List<MdmSortAreaVo> mdmUniqueSortAreasForRemoval = new ArrayList<MdmSortAreaVo>();
		for(MdmSortAreaVo mdmSortAreaToAdd : mdmSortAreaVoList) {
			for(MdmSortAreaVo mdmSortAreaVo : mdmSortAreasWithMultipleStops) {
				if(mdmSortAreaToAdd.getCode().equals(mdmSortAreaVo.getCode()))
					mdmUniqueSortAreasForRemoval.add(mdmSortAreaToAdd);
			}
		}
		// Mutates the caller's list in place and returns that same list.
		mdmSortAreaVoList.removeAll(mdmUniqueSortAreasForRemoval);
		return mdmSortAreaVoList;
	}

	/**
	 * Keeps the first entry of each code in input order, using a quadratic scan. Example: codes A,
	 * B, A, C become A, B, C, and an empty input gives an empty list.
	 */
	private List<MdmSortAreaVo> filterOutDuplicateSortAreaCodes(List<MdmSortAreaVo> mdmSortAreaVoList) {
		List<MdmSortAreaVo> uniqueList = new ArrayList<MdmSortAreaVo>();
		int counter = 0;
		for(MdmSortAreaVo mdmSortArea : mdmSortAreaVoList) {
			counter = 0;
			// The first element is added before the scan. The scan then counts it once, so counter
			// is 1 and it is not added a second time.
			if(uniqueList.size() == 0) {
				uniqueList.add(mdmSortArea);
			}
			for(MdmSortAreaVo mdmSortAreaVo : uniqueList) {
				if(mdmSortAreaVo.getCode().equals(mdmSortArea.getCode()))
					counter++;
			}
			if(counter == 0)
				uniqueList.add(mdmSortArea);
		}
		return uniqueList;
	}

	/**
	 * Sets isForMultipleStops to 1 on every entry whose code occurs more than once in the list,
	 * counting the entry itself. Example: codes A, A, B mark both A entries and leave B untouched.
	 */
	private void markSortAreasWithMultipleStops(List<MdmSortAreaVo> mdmSortAreaVoList) {
		MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getContext());
		mdmSortAreaDao.open();
		int counter;
		List<MdmSortAreaVo> uniqueSortAreas = new ArrayList<MdmSortAreaVo>();
		for(MdmSortAreaVo mdmSortAreaToFilter : mdmSortAreaVoList) {
			counter = 0;
			for(MdmSortAreaVo mdmSortAreas : mdmSortAreaVoList) {
				if(mdmSortAreas.getCode().equals(mdmSortAreaToFilter.getCode()))
					counter++;
			}
			if(counter > 1) {
				mdmSortAreaToFilter.setIsForMultipleStops(1);
			}
		}
	}

	/**
	 * Counts the entries whose outer code equals this area's code and whose package count is
	 * non-zero. Every entry's outer code must be non-null; synthesized outer areas get "" for that
	 * reason.
	 */
	private void getNumberOfInnerSortAreas(List<MdmSortAreaVo> mdmSortAreaVoList, MdmSortAreaVo mdmSortAreaVo) {
		String outerCode = mdmSortAreaVo.getCode();
		int numberOfInnerSortAreas = 0;
		for(MdmSortAreaVo mdmCompareSortAreaVo : mdmSortAreaVoList) {
			if(mdmCompareSortAreaVo.getOuterSortAreaCode().equals(outerCode) && mdmCompareSortAreaVo.getNumberOfPackages() != 0)
				numberOfInnerSortAreas++;
		}
		// Stored on the area, not returned. For synthesized outer areas this overwrites the count
		// set in getOuterSortAreas.
		mdmSortAreaVo.setNumberInnerSortAreas(numberOfInnerSortAreas);
	}

	/**
	 * For each entry with a non-empty outer code, builds a new area whose code is that outer code.
	 * The first one gets inner count 1. Each later one is added only when some existing outer area
	 * has a different code, and it takes that area's count plus one. Example: outer codes X, Y, X
	 * give X(1), Y(2), X(3), and X, X gives just X(1).
	 */
	private List<MdmSortAreaVo> getOuterSortAreas(List<MdmSortAreaVo> mdmSortAreaVoList) {
		List<MdmSortAreaVo> mdmSortAreaVos = new ArrayList<MdmSortAreaVo>();
		for(MdmSortAreaVo sortAreaVo : mdmSortAreaVoList) {
			MdmSortAreaVo outerSortArea = new MdmSortAreaVo();
			if(sortAreaVo.getOuterSortAreaCode() != null && !sortAreaVo.getOuterSortAreaCode().isEmpty()) {
				if(mdmSortAreaVos.size() == 0) {
					outerSortArea.setCode(sortAreaVo.getOuterSortAreaCode());
					outerSortArea.setNumberInnerSortAreas(1);
					outerSortArea.setOuterSortAreaCode(
							"");//Hack. SortAreaCode for equality comparison can be null
					mdmSortAreaVos.add(outerSortArea);
				} else {
					for(MdmSortAreaVo mdmSortAreaVo : mdmSortAreaVos) {
						if(mdmSortAreaVo.getCode().equals(sortAreaVo.getOuterSortAreaCode())) {
						} else {
							outerSortArea.setCode(sortAreaVo.getOuterSortAreaCode());
							outerSortArea.setNumberInnerSortAreas(mdmSortAreaVo.getNumberInnerSortAreas() + 1);
							outerSortArea.setOuterSortAreaCode(
									"");//Hack. SortAreaCode for equality comparison can't be null
							mdmSortAreaVos.add(outerSortArea);
							// The list must not be modified while iterating; duplicates are filtered out later
							break;
						}
					}
				}
			}
		}
		return mdmSortAreaVos;
	}

	/**
	 * Sets the area's package count from MdmPackageDao according to the filter. FILTER_ALL counts
	 * by sort area only, without the stop; the other cases count by current stop and sort area. A
	 * filter with no case leaves the count unchanged.
	 */
	private void getPackageListByFilterAndSortArea(MdmSortAreaVo sortAreaVo) {
		String sortArea = sortAreaVo.getCode();
		MdmPackageDao mdmPackageDao = new MdmPackageDao(getContext());
		mdmPackageDao.open();
		switch (deliveryStatusFilter_) {
			case FILTER_DELIVERED:
				int deliveredPackages = mdmPackageDao.getDeliveredPackagesByStopAndSortArea(currentStop_, sortArea);
				sortAreaVo.setNumberOfPackages(deliveredPackages);
				break;
			case FILTER_TO_BE_DELIVERED:
				int toBeDeliveredPackages = mdmPackageDao.getToBeDeliveredPackagesByStopAndSortArea(currentStop_, sortArea);
				sortAreaVo.setNumberOfPackages(toBeDeliveredPackages);
				break;
			case FILTER_PICKED_UP:
				int pickedUpPackages = mdmPackageDao.getPickedUpPackagesByStopAndSortArea(currentStop_, sortArea);
				sortAreaVo.setNumberOfPackages(pickedUpPackages);
				break;
			case FILTER_ALL:
				int allPackages = mdmPackageDao.getNumberOfPackagesBySortArea(sortArea);
				sortAreaVo.setNumberOfPackages(allPackages);
				break;
			default:
				break;
		}
	}

	/**
	 * Forwards to the host listener, and does nothing once onDetach has cleared it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time if the host lacks the interface, so mListener is non-null from
		// attach until onDetach.
		if (context instanceof SortAreasListFragment.OnFragmentInteractionListener) {
			mListener = (SortAreasListFragment.OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
