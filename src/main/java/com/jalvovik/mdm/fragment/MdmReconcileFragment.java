/*
 * Runs the package reconciliation screen for one stop, taking a barcode from the scanner or the
 * keyboard and deciding whether it names a sort area or a package. processScan routes the code to
 * processSortArea or processPackage; processPackage writes reconciliation records and numbered
 * package events through the host activity, then updates or inserts the package row and calls
 * refreshReconcileListView to rebuild the list. Most state lives on the host
 * MdmSwipeViewScanActivity (currentStop, currentStopVo, packageToBeReconciledList,
 * dataEntryMethod, stopWarningShown), reached through mCallback, so onAttach must run before any
 * other method. onCreateView loads the stop first, and the RecyclerView only gets an adapter once
 * SetupReconciliationScreenTask finishes.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The Class MdmReconcileFragment
 *
 */
public class MdmReconcileFragment extends Fragment {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
    }

    /**
     * Inflated root of the fragment; the click, text and editor listeners look up their views
     * through it, so it must be set before setupEncodedData installs them.
     */
    private View view;
    private RecyclerView.Adapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Host activity, stored as the listener interface in onAttach and set to null in onDetach;
     * every method casts it to MdmSwipeViewScanActivity to reach the shared stop and package
     * state.
     */
    private OnFragmentInteractionListener mCallback;
    /**
     * Host activity as stored by processSortArea, so the undo dialog callback there can reach it
     * after the method has returned.
     */
    private MdmSwipeViewScanActivity activity;
    /**
     * Whether the last code handed to processSortArea is an outer sort area code, as reported by
     * the activity.
     */
    private boolean isOuterSortArea;
    private TextView lastScannedLabel, lastScannedCode;

    public MdmReconcileFragment() {
        // Required empty public constructor
    }

    
    /**
     * Bundle key that newInstance uses to store its single string argument.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key used to keep the activity's stopWarningShown flag across recreation, so the stop
     * warning popup is not shown again after a rotation.
     */
    public static final String STOP_WARNING_SHOWN = "stopWarningShown";
    
    
    /**
     * Builds the fragment through the required empty constructor and passes param1 in the
     * arguments bundle rather than in a field, so the value survives the system recreating the
     * fragment.
     */
    public static MdmReconcileFragment newInstance(String param1) {
    	MdmReconcileFragment fragment = new MdmReconcileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mdm_reconcile, container, false);
        // Relies on onAttach having already set mCallback; this local shadows the activity field,
        // which stays unset until processSortArea runs.
        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity)mCallback;

        recyclerView = (RecyclerView) view.findViewById(R.id.reconcilePackagesRecyclerView);
        
        // Scanning is enabled on entry; processScan turns it off while a code is handled and
        // refreshReconcileListView turns it back on.
        MdmApplication.getApplicationInstance().enableScanner();
        
        //set properties
        recyclerView.setHasFixedSize(true);
        
        //use linear layout manager
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        
        //use default animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // Restored before setUpScreensForNewStop, because showStopWarningAndInfo reads this flag
        // to decide whether the warning popup has already been shown.
        if (savedInstanceState != null){
        		activity.stopWarningShown = savedInstanceState.getBoolean(STOP_WARNING_SHOWN);
        }
        
        // The scanned_code extra is treated as the stop code; this call sets currentStopVo and
        // currentStop, which the following lines read.
        setUpScreensForNewStop(activity.getIntent().getStringExtra("scanned_code"), activity);
        
        // Loads the list off the main thread; the adapter is attached only in the task's
        // onPostExecute, so getAdapter returns null until then.
        new SetupReconciliationScreenTask(activity, this).execute();
        
        // Copies the stop's destination group onto the activity now that currentStopVo is loaded.
        activity.currentDestinationGroup = activity.currentStopVo.getDestinationGroup();
        
        
        String stopLabel = activity.currentStopVo.getAddressName();
        
        //set stop label
        TextView stopTextView = (TextView)activity.findViewById(R.id.stopTextView);
        // The stop label lives in the activity's layout, not this fragment's, so it may be absent
        // and is checked for null.
        if (stopTextView != null){
        	stopTextView.setText(stopLabel);
        }
        
        //get the layout items for last scanned events
        lastScannedLabel = (TextView)view.findViewById(R.id.lastScannedLabel);
        lastScannedCode = (TextView)view.findViewById(R.id.lastScannedBarcode);
        
        // Must run after view is inflated, since it wires the listeners on the scan entry field
        // inside view.
        setupEncodedData();
        
        // The scheduled and scanned bars are shown only once a stop code is set.
        if (!activity.currentStop.isEmpty()){
    		activity.showScheduledAndScannedBars(true);
    	}
        
        if (activity.findViewById(R.id.createStopFab) != null){
            activity.findViewById(R.id.createStopFab).setVisibility(View.INVISIBLE);
        }
        
        //this toggles the info/warning message panel and sets up the arrow
        TextView informationAndWarningLabelTextView = (TextView)view.findViewById(R.id.informationAndWarningLabelTextView);
    	// Toggles the message panel: a visible panel is hidden and gets the info_arrow icon, a
    	// hidden panel is shown and gets info_arrow_expand.
    	informationAndWarningLabelTextView.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		TextView ibTxt = (TextView)view.findViewById(R.id.informationAndWarningLabelTextView);
        		RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.infoMessageRelativeLayout);
        		if (infoLayout.getVisibility() == View.VISIBLE){
        			int iconId = R.drawable.info_arrow;
        			ibTxt.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        			infoLayout.setVisibility(View.GONE);
        		} else {
        			infoLayout.setVisibility(View.VISIBLE);
        			int iconId = R.drawable.info_arrow_expand;
        			ibTxt.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        		}
        			
        	}
        });
    	
    	//check if we are in recovery process of the scan activity
    	if (MdmBaseActivity.recoveryProcess == true) {
    		// Restores the last scanned code that processScan saved to preferences; the static
    		// flag is then cleared so the restore happens only once per recovery.
    		String lastScanned = activity.getStringPreferences("LastScannedItem", "");
    		
    		if (lastScanned != null && !lastScanned.equals("")){
    			//set up the last scanned package info
    			setLastScanView(true, lastScanned);
    		}
    			
    		//process is finish set the flag to false
    		MdmBaseActivity.recoveryProcess = false;	
    		
    	}
    	return view;
    }

    /**
     * Copies the activity's package list into an ArrayList of Object for the adapter, so later
     * changes to the activity's list do not reach the adapter until setDataset is called again.
     */
    private void setupAdapter(MdmSwipeViewScanActivity activity) {
        ArrayList<Object> packageToBeReconciledList = new ArrayList<Object>(activity.packageToBeReconciledList);
        recyclerViewAdapter = new MdmPackageListAdapter(activity, packageToBeReconciledList, activity.currentStop);
        recyclerView.setAdapter(recyclerViewAdapter);
    }
	    
    /**
     * Fails fast with a clear message when the host activity does not implement
     * OnFragmentInteractionListener, since every later cast depends on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the activity's flag under STOP_WARNING_SHOWN; onCreateView reads it back.
        outState.putBoolean(STOP_WARNING_SHOWN, ((MdmSwipeViewScanActivity) mCallback).stopWarningShown);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }
    
    /**
     * Reconcile Page 1
     * 
     * Setup data box to take data entry (manual entry and barcode scan) and call processScan to display packages to be
     * reconciled
     */
	
	private void setupEncodedData() {
		// Entry is forced to upper case as it is typed, and the field takes focus so scanner input
		// lands in it.
		final EditText decodedData = (EditText)view.findViewById(R.id.reconcileScanEditText);
		decodedData.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		decodedData.requestFocus();
		// The activity keeps a pointer to the entry field, and the focus listener below updates
		// that pointer whenever the field regains focus.
		final MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity)mCallback;
		((MdmSwipeViewScanActivity)activity).decodedData = decodedData;
	
		//keep the activity pointed at the focused entry field
		decodedData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (hasFocus) {
					((MdmSwipeViewScanActivity)mCallback).decodedData = (EditText)v;
				}
			}
		});
		
		decodedData.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	        		int after) {
	        }
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            TextView txt = (TextView)view.findViewById(R.id.reconcileScanLabelTextView);
	            // The floating label is shown only while the field holds text.
	            if(s.length() > 0) {
	            	txt.setVisibility(View.VISIBLE);
	            } else {
	            	txt.setVisibility(View.INVISIBLE);
	            }
	            
	            // Input over 40 characters sets an error on the field and stops swiping between
	            // pages; because the editor action below submits only when getError is null, an
	            // oversized entry cannot be processed until shortened.
	            if (s.length() > 40) {
	            	EditText trackingEdit = (EditText) view.findViewById(R.id.reconcileScanEditText);
	            	trackingEdit.setError(getString(R.string.entry_exceeds_max_field_length));
	            	((MdmSwipeViewScanActivity)mCallback).setSwipeable(false);
	            }
	        	else {
	            	((MdmSwipeViewScanActivity)mCallback).setSwipeable(true);
	            	EditText trackingEdit = (EditText) view.findViewById(R.id.reconcileScanEditText);
	            	trackingEdit.setError(null);
	        	}
	        }
	        
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
		
		//- Capture manual entry and enter tracking number
		decodedData.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        EditText trackingEdit = (EditText) view.findViewById(R.id.reconcileScanEditText);
		        CharSequence inputText = trackingEdit.getError();
				String trackingNumber = trackingEdit.getText().toString().trim();
		        // Submits only with no field error, non-blank text, and either the IME Go action
		        // or an Enter key release; checking ACTION_UP means an Enter key press and release
		        // are handled once, not twice.
		        if (   inputText == null 
		        	&& ! trackingNumber.isEmpty() 
					&& (actionId == EditorInfo.IME_ACTION_GO 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP))
		        	){ 
		        	
	        	    	MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
	        	    	int touchMode = activity.getTouchModeInSharedPreferences();
	        	    	// In touch mode 1 manual entry always sets dataEntryMethod to "2";
	        	    	// otherwise only the value "0" is replaced by "2" and any other value is
	        	    	// kept.
	        	    	if (touchMode == 1 ){
	        	    		activity.dataEntryMethod = "2";
	        	    	} else {
	        	    		if (activity.dataEntryMethod.equals("0")){
	        	    			activity.dataEntryMethod = "2";
	        	    		}
	        	    	}
		        		// Passes the untrimmed text; processScan trims and upper-cases it, and the
		        		// field is cleared for the next entry.
		        		processScan(v.getText().toString());
		        		v.setText("");
		        }
		        
		        // Always reports the action as handled, including when the input was rejected, so
		        // the keyboard does not act on it further.
		        return true;
			}
			
		});	
	}
	
	/**
	 * processScan
	 * Process a scanned or entered code (sort area or package)
	 * @return None
	 */
	public void processScan(String barcode){
		
		//disable scanner
		MdmApplication.getApplicationInstance().disableScanner();
		
		// Reloads all sort areas on every scan and stores them on the activity, because the
		// delivered check below loops over that list.
		MdmSwipeViewScanActivity asa = (MdmSwipeViewScanActivity) mCallback;
        MdmSortAreaDao sortAreaDao =  new MdmSortAreaDao(asa);
		sortAreaDao.open();
		List<MdmSortAreaVo> sortAreas = sortAreaDao.getAllSortAreas();
		asa.allSortAreas = sortAreas;
        
		if (barcode != null) {
			
			barcode = barcode.trim();
			barcode = barcode.toUpperCase();
			String trackingNumber = barcode;
			String sortAreaCode = "";
			
			// Tracking numbers already selected for reconciliation; a scan of one of them opens
			// its detail picker instead of reconciling it again.
			ArrayList<String> trackingNumberList = asa.getReconciliationSelectedTrackingNumbers(null);
			
			// Only newer app versions look for sort areas; older versions treat every code as a
			// package.
			if (MdmVersionUtil.isGreaterThan921()){
				//get package info from table
				if (asa.isSortAreaCode(trackingNumber)){
					processSortArea(trackingNumber);
				} else {
					MdmPackageVo pkg = asa.getPackageVo(trackingNumber);
					
					//get sort area if it exists
					if (pkg != null && pkg.getOuterSortArea() != null && !pkg.getOuterSortArea().isEmpty()) {
						sortAreaCode = pkg.getOuterSortArea();
					} else if (pkg != null && pkg.getDeliveryType() != 1){
						sortAreaCode = pkg.getSortArea();
						
						boolean sortAreaNotDelivered = false;
						
						for (MdmSortAreaVo sa : asa.allSortAreas) {
							
							//look for a matching sort area that is not delivered yet
							if (sa.getCode().equals(sortAreaCode) && sa.getIsDelivered() == 0) {
								sortAreaNotDelivered = true;
								break;
							}
						}
						
						if (!sortAreaNotDelivered) {
							sortAreaCode = "";
						}
						
					}
					
					//verify if we have the package in the auto-recon scan activity
					if (trackingNumberList.contains(trackingNumber)){
						asa.showPackageDetailPicker(trackingNumber, true);
						return;
					}
					else {
						//verify package has a pkg with the same sort area
						if (sortAreaCode != null && !sortAreaCode.isEmpty()){
							//prompt user to ask if they want to reconcile sort area or package
							boolean showTestFlag = false;
							final String finalSortAreaCode = sortAreaCode;
							final MdmPackageVo finalPkg = pkg;
					        YesNoDialogFragment yndf = YesNoDialogFragment.newInstance(getString(R.string.want_to_reconcile_sort_area), showTestFlag);

					         //set callback result
					        yndf.setDialogResult(new YesNoDialogFragment.DialogResult() {   
					        @Override
					        public boolean processResult(boolean result) {
					               if(result == true) {
					               	processSortArea(finalSortAreaCode);
					               } else {
					               	   //scanned barcode is a package, so move forward
					            	   processPackage(finalPkg.getTrackingNumber(), false);
					               }
					               // The dialog callback returns false on both answers.
					               return false;
					            }
					        }); //end 
					        yndf.show(asa.getFragmentManager(), "yesNoDialog");	
						}
						else {
							 //scanned barcode is a package, so move forward
			                 processPackage(trackingNumber, false);
						}
					}
				}
			} else {
				//scanned barcode is a package, so move forward
	             processPackage(trackingNumber, false);
			}
		}
		
		// Shows the handled code and saves it as LastScannedItem, the value onCreateView restores
		// during recovery.
		setLastScanView(true, barcode);
		
		//Save last scanned item
		asa.saveStringPreferences("LastScannedItem", barcode);
		
	}
	
	/**
	 * showLabels controls only the visibility of both views; the code text is set either way.
	 */
	public void setLastScanView(boolean showLabels, String lastScannedCodeText) {
			if (showLabels) {
				lastScannedLabel.setVisibility(View.VISIBLE);
				lastScannedCode.setVisibility(View.VISIBLE);
			} else {
				lastScannedLabel.setVisibility(View.GONE);
				lastScannedCode.setVisibility(View.GONE);
			}
	
			lastScannedCode.setText(lastScannedCodeText);
	}
		
		
	/**
	 * processPackage
	 * Once the package is scanned, verify whether its been scanned in or not,
	 * process accordingly, and create reconciliation record.
	 * @return None
	 */
	private void processPackage(String trackingNumber, boolean addedFromSortArea) {
		
		String currentSortArea = "";
		String currentOuterSortArea = "";

		MdmSwipeViewScanActivity asa = (MdmSwipeViewScanActivity) mCallback;

		if (trackingNumber != null) {
			trackingNumber = trackingNumber.trim();
			trackingNumber = trackingNumber.toUpperCase();
			boolean packageFound = false;
			
			//update for staging
			boolean isStaging = false;
			// At a staging stop every reconciled package is recorded with event 21 instead of
			// event 1 or 8.
			if (asa.currentStopVo != null && "1".equals(asa.currentStopVo.getIsStagingStop())){
				isStaging = true;
			}

			// Scans the expected list for the first package whose tracking number matches,
			// ignoring case; the break after a match means at most one entry is handled.
			if (asa.packageToBeReconciledList != null) {
				for (int i = 0; i < asa.packageToBeReconciledList.size(); i++) {
					MdmPackageVo pkgVo = asa.packageToBeReconciledList.get(i);

					if (addedFromSortArea && pkgVo.getSortArea()  != null) {
						currentSortArea = pkgVo.getSortArea();
					} else {
						currentSortArea = "";
					}
					
					if (addedFromSortArea && pkgVo.getOuterSortArea()  != null) {
						currentOuterSortArea = pkgVo.getOuterSortArea();
					} else {
						currentOuterSortArea = "";
					}
					
					if (trackingNumber.equalsIgnoreCase(pkgVo.getTrackingNumber())) {
						// Non-pickups and unrequested pickups are new at this stop. Event 1 is
						// used when the destination stop is this stop, otherwise event 8; for
						// example, destination S2 scanned at stop S1 off staging gives event 8.
						if (pkgVo.getIsPickup() == 0
								|| (pkgVo.getIsPickup() == 1 && pkgVo.getIsRequested() == 0)) {
							// Add reconciliation record. This is a new package.
						    if (isStaging) {
						    	asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
						    	asa.saveReconciliationPackageEvent(21, pkgVo.getPackageId(), trackingNumber,
									asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
						    } else {
						    	if (pkgVo.getDestinationStop() != null 
										&& pkgVo.getDestinationStop().equalsIgnoreCase(asa.currentStop)) {
									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									asa.saveReconciliationPackageEvent(1,
											pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
								}else {			
									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									//prefer the outer sort area for the reconciled event when there is one
									if (!currentOuterSortArea.isEmpty()) {
										asa.saveReconciliationPackageEvent(8,
												pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentOuterSortArea, asa.currentStopVo.getCurrentVisitId());
									} else {
										asa.saveReconciliationPackageEvent(8,
												pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
									}
								}
						    }
						    packageFound = true;
						
						} else if (pkgVo.getIsRequested() == 1 && pkgVo.getIsPickup() == 1) {
							// Add reconciliation record. This is an existing pickup package.
							if (pkgVo.getOnTruck() == 1) {
								
								//update for staging
						        if (isStaging) {
						        	asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
						        	asa.saveReconciliationPackageEvent(21, pkgVo.getPackageId(), trackingNumber,
						        			asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
						        }
						        else if (pkgVo.getDestinationStop() != null
										&& pkgVo.getDestinationStop().equalsIgnoreCase(asa.currentStop)) {
									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									asa.saveReconciliationPackageEvent(1,
											pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
								}
								else {
									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									asa.saveReconciliationPackageEvent(8,
											pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
								}
								packageFound = true;

							} else if (pkgVo.getOnTruck() == 0) {
								// A requested pickup that is off the truck at its originating stop
								// first gets a pickup event 7 at that stop, then a reconciliation
								// and event 8 at the current stop.
								if (pkgVo.getOriginatingStop().equalsIgnoreCase(pkgVo.getCurrentStop())) {
									// Record a pickup event at the originating stop, then reconcile at the current stop.
									String dataEntryMethod = asa.dataEntryMethod;
									asa.saveReconciliationPackageEvent(7, pkgVo.getPackageId(),
											trackingNumber, pkgVo.getOriginatingStop(), currentSortArea, asa.currentStopVo.getCurrentVisitId());
									// dataEntryMethod is copied before the event 7 call and put
									// back after it, so the event 8 that follows uses the value it
									// had before.
									asa.dataEntryMethod = dataEntryMethod;

									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									asa.saveReconciliationPackageEvent(8, 
											pkgVo.getPackageId(), trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
									packageFound = true;

								}
								else if (pkgVo.getNextStop().equalsIgnoreCase(pkgVo.getCurrentStop())) {
									// Tell the user where it was delivered, record a pickup event at that stop, then reconcile at the current stop.
									String message = String.format(getString(R.string.package_delivered_to_1), pkgVo.getNextStop());
									if (addedFromSortArea){
										message = String.format(getString(R.string.sort_area_delivered_to_1) + " " + 
												getString(R.string.reconcile_package_individually), pkgVo.getNextStop());
									}
									asa.showErrorMessage(message, "Do Not Process Scanner"); // GUI update.
	
									String dataEntryMethod = asa.dataEntryMethod;
									asa.saveReconciliationPackageEvent(7, pkgVo.getPackageId(), 
											trackingNumber, pkgVo.getNextStop(), currentSortArea, asa.currentStopVo.getCurrentVisitId());
									asa.dataEntryMethod = dataEntryMethod;

									asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
									asa.saveReconciliationPackageEvent(8, pkgVo.getPackageId(), 
											trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
									packageFound = true;

								}
							}
						}
					}
                    
					if (packageFound) {
						// In touch mode 0 a handled package is taken out of the in-memory list; in
						// touch mode 1 it stays, because the rebuilt list then shows scanned
						// packages as well.
						if (asa.getTouchModeInSharedPreferences()==0) {
							asa.packageToBeReconciledList.remove(i);
						}
						break;
					}
				}
            
				// A code not in the expected list is still reconciled: with the stored row's sort
				// areas when the package exists in the database, otherwise with empty sort areas,
				// a null sort area in the event and a null package id.
				if (!packageFound) {
					// Scanned package is not in the list
					MdmPackageVo pkgVo = getPackage(trackingNumber);
					if (pkgVo != null) {
						//package exists in delivery screen
						if (addedFromSortArea && pkgVo.getSortArea()  != null) {
							currentSortArea = pkgVo.getSortArea();
						} else {
							currentSortArea = "";
						}
						
						if (addedFromSortArea && pkgVo.getOuterSortArea()  != null) {
							currentOuterSortArea = pkgVo.getOuterSortArea();
						} else {
							currentOuterSortArea = "";
						}
						
						asa.addReconciliationRecord(trackingNumber, currentSortArea, currentOuterSortArea);
					} else {
						//package is neither in the delivery screen, nor in reconcile screen
						currentSortArea = null;
						asa.addReconciliationRecord(trackingNumber, "", "");
					}
					String dataEntryMethod = asa.dataEntryMethod;

					//update for staging
					if (isStaging) {
						// The event is 21 at a staging stop and 8 otherwise; dataEntryMethod is
						// restored afterwards, as above.
						asa.saveReconciliationPackageEvent(21, 
								pkgVo==null ? null : pkgVo.getPackageId(),
								trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
					} else {
						asa.saveReconciliationPackageEvent(8, 
								pkgVo==null ? null : pkgVo.getPackageId(),
								trackingNumber, asa.currentStop, currentSortArea, asa.currentStopVo.getCurrentVisitId());
					}
					asa.dataEntryMethod = dataEntryMethod;

				}
			}
			
			//Update the existing record in the mdm_package table to mark as delivered
			//and update current visit Id, last scanned Stop, last scanned event, last scanned date/time
			//find the package
			MdmPackageVo pkgVo = getPackage(trackingNumber);
			
			
			// An existing package is marked delivered, with delivery type 2 when reached through a
			// sort area and 1 otherwise; it is taken off the truck and stamped with this stop,
			// visit and time.
			if (pkgVo != null){
				pkgVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
				pkgVo.setDeliveryType(addedFromSortArea ? 2 : 1); //delivered
				pkgVo.setOnTruck(0);  // false
				pkgVo.setLastScannedStop(asa.currentStop);
				pkgVo.setLastScannedEvent(asa.getLastScannedEventAtDelivery(pkgVo));
				pkgVo.setLastScannedVisitId(asa.currentVisitId);
				pkgVo.setCurrentStop(asa.currentStop);
				
				//update the package record
				updatePackage(pkgVo);
			} else {
				//create the package and set deliver status
				pkgVo = new MdmPackageVo();
				pkgVo.setTrackingNumber(trackingNumber);
				pkgVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
				pkgVo.setLastScannedStop(asa.currentStop);
				pkgVo.setLastScannedEvent(asa.getLastScannedEventAtDelivery(pkgVo));
				pkgVo.setLastScannedVisitId(asa.currentVisitId);
				pkgVo.setOnTruck(0);  // false
				pkgVo.setIsPickup(1);
				pkgVo.setIsRequested(0); //false
				pkgVo.setOriginatingStop(asa.currentStop);
				pkgVo.setCurrentStop(asa.currentStop);
				pkgVo.setNextStop(asa.currentStop);
				pkgVo.setDestinationStop(asa.currentStop);
				
				insertPackage(pkgVo);
			}
			
		}

		// The list is rebuilt even when trackingNumber is null.
		refreshReconcileListView(asa);
	}
	
	public void refreshReconcileListView(MdmSwipeViewScanActivity activity) {
		final MdmSwipeViewScanActivity asa = activity;
		// The work is posted to the UI thread because it updates the adapter.
		asa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	//enable scanner
           	 if (getActivity() instanceof MdmBaseActivity){
                 // The scanner is turned back on only while the fragment is attached to an
                 // MdmBaseActivity; after detach getActivity returns null and the check fails.
                 MdmApplication.getApplicationInstance().enableScanner();
           	 }
            	
            	final WeakReference<MdmSwipeViewScanActivity> activityRef = new WeakReference<MdmSwipeViewScanActivity>(asa);
            	final WeakReference<MdmReconcileFragment> fragmentRef = new WeakReference<MdmReconcileFragment>(MdmReconcileFragment.this);
	            			
        		// The activity's list is replaced by a fresh rebuild, then copied into the
        		// adapter's Object list and redrawn.
        		asa.packageToBeReconciledList =  rebuildPackageToBeReconciledList(activityRef, fragmentRef);
	            
				ArrayList<Object> packageToBeReconciledList = new ArrayList<Object>(asa.packageToBeReconciledList);
				((MdmPackageListAdapter) recyclerViewAdapter).setDataset(packageToBeReconciledList);
				recyclerViewAdapter.notifyDataSetChanged();
            }
       });

	}

	/**
	 * processSortArea
	 * Process sort area scan event
	 * @return None
	 */
	private void processSortArea(String trackingNumber) {
		
		// The expected package list is read from the database each time, so the sort area is
		// reconciled against current data.
		List<MdmPackageVo> packageToBeReconciledList = getPackagesToBeReconciled();
		
		activity = (MdmSwipeViewScanActivity) mCallback;
		isOuterSortArea = activity.isOuterSortAreaCode(trackingNumber);
		MdmSortAreaDao dao = new MdmSortAreaDao(activity);
		dao.open();
		final MdmSortAreaVo sa = dao.getSortArea(trackingNumber);
		
		
		// An inner sort area is rejected with a message asking for its outer sort area.
		if (sa.getIsInnerSortArea() == 1) {
			activity.showErrorMessage(getString(R.string.err_msg_need_to_reconcile_by_outer_sortare), "Do Not Process Scanner"); // GUI update.
		} else if (sa.getIsDelivered() != 1){
			// A sort area not yet delivered is reconciled with the last argument false; the undo
			// path below passes true.
			activity.reconcileSortArea(trackingNumber, packageToBeReconciledList, false);
        } else {
        	//we need to verify if a sort area has already been delivered
			if (sa.getCurrentStop().equals(activity.currentStop)){
				
				final List<MdmPackageVo> finalPackageToBeReconciledList = packageToBeReconciledList;
		        YesNoDialogFragment yndf = YesNoDialogFragment.newInstance(getString(R.string.want_to_undo_reconcile_sort_area), false);

		         //set callback result
		        yndf.setDialogResult(new YesNoDialogFragment.DialogResult() {   
		        @Override
		        public boolean processResult(boolean result) {
		               if(result == true) {
		            	activity.reconcileSortArea(sa.getCode(), finalPackageToBeReconciledList, true);
		               } 
		               return false;
		            }
		        }); //end 
		        yndf.show(activity.getFragmentManager(), "yesNoDialog");	
			} else {
				//sort area is already delivered
				String message = String.format(getString(R.string.sort_area_delivered_to_1) + " " + 
						getString(R.string.reconcile_package_individually), sa.getCurrentStop());
				activity.showErrorMessage(message);
				// This early return skips setPackageCounts, which the other branches run,
				// including the dialog branch before the user has answered.
				return;
				
			}
        }
		
		activity.setPackageCounts();
	}
	
	/**
	 * Count inventory is offered only when the stop is flagged and has an empty destination group.
	 */
	private void setUpScreensForNewStop(String stopCode, MdmSwipeViewScanActivity activity){
		
		// Loads the stop and sets currentStop before the warnings and the page set are built,
		// since both read the stop.
		activity.setTitle(R.string.scan_package);
		
		activity.currentStopVo = getMdmStopVo(stopCode);
    	activity.currentStop = activity.currentStopVo.getStopCode();
    	
    	
    	//shows the warning for the stop as this is a new stop
    	showStopWarningAndInfo();
    	
    	boolean additionalInfoRequired = activity.currentStopVo.getAdditionalInfoRequired() == 1;
    	int signatureRequired = activity.currentStopVo.getSignatureRequired();
    	// For example, isCountInventory "1" with destination group "" enables the option, while
    	// "1" with group "G1" does not.
    	boolean countInventoryOption = "1".equals(activity.currentStopVo.getIsCountInventory())
				&& activity.currentStopVo.getDestinationGroup().isEmpty();
    	
    	// The activity adjusts its pages from these three values: additional info, the signature
    	// mode and count inventory.
    	activity.updateCollectionPagerAdapter(additionalInfoRequired, signatureRequired, countInventoryOption);

	}
	
	/**
	 * Builds the warning text and the info text for the current stop and sets which labels and
	 * message views show.
	 */
	public void showStopWarningAndInfo(){
		MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
		
		//create a message StringBuilder
        StringBuilder displayMessage = new StringBuilder();
        
        // Two non-empty warnings are joined by a blank line; for example, "A" and "B" give "A", a
        // blank line, then "B", while "A" with an empty second warning gives "A".
        if (activity.currentStopVo.getWarningMessage() != null 
        		&& !activity.currentStopVo.getWarningMessage().isEmpty()){
			displayMessage.append(activity.currentStopVo.getWarningMessage());
        }
        
        if (activity.currentStopVo.getWarningMessage2() != null 
        		&& !activity.currentStopVo.getWarningMessage2().isEmpty()){
        	if (displayMessage.length() > 0){
        		displayMessage.append("\n\n");
        	}
			displayMessage.append(activity.currentStopVo.getWarningMessage2());
        }

        // The popup appears only the first time warnings exist for the stop; stopWarningShown is
        // then set and saved across recreation by onSaveInstanceState.
        if (displayMessage.length() > 0 && !activity.stopWarningShown){
			activity.stopWarningShown = true;
			activity.showErrorMessage(displayMessage.toString(), "Check_for_url");
        }
        
        // Recorded now because displayMessage is reused below for the info text.
        boolean isAlertMessage =displayMessage.length() > 0;
        
        
        TextView infoMessageTextView = (TextView) view.findViewById(R.id.infoMessageTextView);
        TextView warningMessageTextView = (TextView) view.findViewById(R.id.warningMessageTextView);
        RelativeLayout reconcileScanRelativeLayout = (RelativeLayout) view.findViewById(R.id.reconcileScanRelativeLayout);
        
        
        if (displayMessage.length() == 0) {
        	TextView txt = (TextView)view.findViewById(R.id.warningLabelTextView);
        	txt.setVisibility(View.GONE);
            warningMessageTextView.setVisibility(View.GONE);
        } else {
        	TextView txt = (TextView)view.findViewById(R.id.warningLabelTextView);
        	txt.setVisibility(View.VISIBLE);
        	warningMessageTextView.setVisibility(View.VISIBLE);
        	warningMessageTextView.setText(displayMessage.toString());
        }
        
      //build the info message	
        displayMessage = new StringBuilder();

        // Info messages are joined by a blank line in the same way as the warnings.
        if (activity.currentStopVo.getInfoMessage() != null && activity.currentStopVo.getInfoMessage().isEmpty() == false){
			displayMessage.append(activity.currentStopVo.getInfoMessage());
		}
		
		if (activity.currentStopVo.getInfoMessage2() != null && activity.currentStopVo.getInfoMessage2().isEmpty() == false){
			if (displayMessage.length() > 0){
        		displayMessage.append("\n\n");
        	}
			displayMessage.append(activity.currentStopVo.getInfoMessage2());
        }
		
		
	
		if (displayMessage.length() == 0){
			TextView txt = (TextView)view.findViewById(R.id.infoLabelTextView);
			txt.setVisibility(View.GONE);
			infoMessageTextView.setVisibility(View.GONE);
		}else {
			TextView txt = (TextView)view.findViewById(R.id.infoLabelTextView);
			txt.setVisibility(View.VISIBLE);
			infoMessageTextView.setVisibility(View.VISIBLE);
			infoMessageTextView.setText(displayMessage.toString());
		}
		
		/* Set up Message label */
    	TextView txt = (TextView)view.findViewById(R.id.informationAndWarningLabelTextView);

		//set up the message
    	if (isAlertMessage && displayMessage.length() > 0){
        	txt.setVisibility(View.VISIBLE);
        } else if (isAlertMessage){
        	txt.setText(R.string.warning_message);
        	txt.setVisibility(View.VISIBLE);
        } else if (displayMessage.length() > 0){
        	txt.setText(R.string.info_message);
        	txt.setVisibility(View.VISIBLE);
        }else {
        	txt.setVisibility(View.GONE);
        }
		
	}
	
	/**
	 * Called by setUpScreensForNewStop with the stop code; a new DAO is opened and the first stop
	 * matching the code is returned.
	 */
	private MdmStopVo getMdmStopVo(String trackingNumber) {
		
		MdmStopVo vo;
		
		MdmStopDao dao = new MdmStopDao(((MdmSwipeViewScanActivity)mCallback).getApplicationContext());
		dao.open();
		
		vo = dao.getFirstStop(trackingNumber);
		
		return vo;
	}
	
	/**
	 * getPackagesToBeReconciled
	 * Get the list of packages to be reconciled
	 */
	private List<MdmPackageVo> getPackagesToBeReconciled() {
		
		List<MdmPackageVo> list;
		
		MdmPackageDao dao = new MdmPackageDao(((MdmSwipeViewScanActivity)mCallback).getApplicationContext());
		dao.open();
		
		list = dao.getPackagesToBeReconciled();
		
		return list;
		
	}
	
	/**
	 * getPackage
	 * returns package based on the tracking number
	 */
	private MdmPackageVo getPackage(String trackingNumber) {
		
		MdmPackageVo vo;
		
		MdmPackageDao dao = new MdmPackageDao(((MdmSwipeViewScanActivity)mCallback).getApplicationContext());
		dao.open();
		
		vo = dao.getPackage(trackingNumber);
		
		return vo;
	}

	/**
	 * Null until SetupReconciliationScreenTask has finished and setupAdapter has run.
	 */
	public RecyclerView.Adapter getAdapter(){
		return recyclerViewAdapter;
	}

    /**
     * Static and reached through weak references, so both the background task and the UI thread
     * can call it without holding the activity or fragment.
     */
    public static ArrayList<MdmPackageVo> rebuildPackageToBeReconciledList(
            final WeakReference<MdmSwipeViewScanActivity> activityRef,
            final WeakReference<MdmReconcileFragment> fragmentRef)
    {
        ArrayList<MdmPackageVo> resultList = new ArrayList<MdmPackageVo>();
        int touchMode = activityRef.get().getTouchModeInSharedPreferences();
        
        // The user wants to reconcile all the packages in single page, there is no scan limit.
        if (touchMode == 1) {

        	List<MdmPackageVo> packageToBeReconciledList = activityRef.get().getPackagesToBeReconciled();

        	ArrayList<MdmPackageVo> originalTrackingList = new ArrayList<MdmPackageVo>();

        	//get list of tracking numbers to check which packages are already scanned
        	ArrayList<String> trackingNumberList = activityRef.get().getReconciliationSelectedTrackingNumbers(null);
        	
        	int currentIndex = -1;
        	for (String mergeTrackingNumber : trackingNumberList) {
        		
        		//check to see if we already have the packages with full info
        		currentIndex = -1;
        		if (packageToBeReconciledList != null) {
        			for (int i = 0; i < packageToBeReconciledList.size(); i++) {
        				MdmPackageVo pkg = packageToBeReconciledList.get(i);
        				
        				if (mergeTrackingNumber.equalsIgnoreCase(pkg.getTrackingNumber())){
        					currentIndex = i;
                			break;
        				}
        			} 
        		}
        		
    			//remove the tracking number from the expected list.
        		if (currentIndex > -1) {
        			packageToBeReconciledList.remove(currentIndex);
        		}
    				
				
				
				//get the saved info about the package
				MdmPackageVo pkg = fragmentRef.get().getPackage(mergeTrackingNumber);

				//check if we were able to get the package if not create it from the original list				
				if (pkg != null) {
					originalTrackingList.add(pkg);
					continue;
				} else {
					pkg = new MdmPackageVo();
					pkg.setTrackingNumber(mergeTrackingNumber);
					
        			pkg.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        			pkg.setLastScannedStop(activityRef.get().currentStop);
	        		pkg.setLastScannedEvent(activityRef.get().getLastScannedEventAtDelivery(pkg));
        			pkg.setLastScannedVisitId(activityRef.get().currentVisitId);
        			pkg.setOnTruck(0);  // false
        			pkg.setIsPickup(1);
        			pkg.setIsRequested(0); //false
		        	pkg.setOriginatingStop(activityRef.get().currentStop);
		        	pkg.setCurrentStop(activityRef.get().currentStop);
		        	pkg.setNextStop(activityRef.get().currentStop);
		        	pkg.setDestinationStop(activityRef.get().currentStop);
			
		        	originalTrackingList.add(pkg);
				}
				
			}				
					
        	//add the expected tracking numbers
			resultList.addAll(packageToBeReconciledList);
			resultList.addAll(originalTrackingList);
		} else {
			// In any other touch mode only expected packages not yet scanned are kept; this check
			// uses List.contains, so matching is by exact string, not ignoring case.
			List<MdmPackageVo> packageToBeReconciledList = fragmentRef.get().getPackagesToBeReconciled();

	        //get list of tracking numbers to check which packages are already scanned
	        ArrayList<String> trackingNumberList = activityRef.get().getReconciliationSelectedTrackingNumbers(null);
		        if (packageToBeReconciledList != null) {
	           	for (int i = 0; i < packageToBeReconciledList.size(); i++) {
	           		MdmPackageVo pkg = packageToBeReconciledList.get(i);
	
		        	//keep only the packages that are not scanned yet
		        	if (trackingNumberList.contains(pkg.getTrackingNumber()) == false){
		        		resultList.add(pkg);		        		
		        	}
	           	} 
	        }		
		}
				

		return resultList;
	}
	
	/**
	 * Update the package in the DB
	 */
	private void updatePackage(MdmPackageVo vo) {
		
		MdmPackageDao dao = new MdmPackageDao(((MdmSwipeViewScanActivity)mCallback).getApplicationContext());
		dao.open();
		
		dao.updatePackage(vo);
	}
	
	/**
	 * Insert a package into the DB
	 */
	private void insertPackage(MdmPackageVo vo) {
		
		MdmPackageDao dao = new MdmPackageDao(((MdmSwipeViewScanActivity)mCallback).getApplicationContext());
		dao.open();
		
		dao.insertPackage(vo);
	}
	
	/**
	 * Prepares the reconciliation screen off the main thread: it shows a spinner, unlinks inner
	 * sort areas, rebuilds the package list, then attaches the adapter. Weak references keep the
	 * task from holding the activity or fragment alive.
	 */
	private static class SetupReconciliationScreenTask extends AsyncTask<Void, Void, Void>{
		
    	WeakReference<MdmSwipeViewScanActivity> activityRef;
        private final WeakReference<MdmReconcileFragment> fragmentRef;
        
        SetupReconciliationScreenTask(MdmSwipeViewScanActivity activity, MdmReconcileFragment fragment){
        	activityRef = new WeakReference<MdmSwipeViewScanActivity>(activity);
            fragmentRef = new WeakReference<MdmReconcileFragment>(fragment);
        }
        
        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinner();
        }

		@Override
		protected Void doInBackground(Void... params) {
			List<MdmSortAreaVo> sortAreaList = activityRef.get().getAllSortAreasFromSortAreaTable();
			//detach every inner sort area from its outer sort area
			for(MdmSortAreaVo innerVo : sortAreaList){
				// Each inner sort area of every outer sort area has its outer code cleared and its
				// inner flag reset, so the screen starts with no sort areas linked.
				if(innerVo.getIsOuterSortArea() == 1){
					ArrayList<String> innerSortAreas = activityRef.get().getInnerSortAreas(innerVo.getCode(), false, "");
					for(String sortArea : innerSortAreas){
						MdmSortAreaVo innerVoUpdate = activityRef.get().getSortArea(sortArea);
                        innerVoUpdate.setOuterSortAreaCode("");
                        innerVoUpdate.setIsInnerSortArea(0);
                        activityRef.get().updateSortAreaWithVo(innerVoUpdate);
					}
                }
			}
            // The list is rebuilt here, off the main thread, before onPostExecute gives it to the
            // adapter.
            activityRef.get().packageToBeReconciledList =  rebuildPackageToBeReconciledList(activityRef, fragmentRef);
			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is attached and the spinner closed only when both the activity and the
            // fragment still exist.
            if(activityRef != null && activityRef.get() != null && fragmentRef != null && fragmentRef.get() != null){
            	fragmentRef.get().setupAdapter(activityRef.get());
                activityRef.get().closeSpinner();
            }
        }
        
    }
	
}
