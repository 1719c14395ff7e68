/*
 * Shows a live summary screen for either one stop or, in "pdc" mode, a whole route. It lists
 * actual and required arrival and departure times, the differences between them, package counts
 * and a running duration. onCreateView inflates the layout, binds the views for the chosen mode,
 * reads the start time and starts a background thread that posts a UI update every second. onStart
 * refreshes counts and required-time differences through updateSummaryInfo and restarts the timer
 * if onStop had stopped it. The host is cast to MdmSwipeViewScanActivity, whose current stop, stop
 * value object and required dates feed every calculation.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmEventLogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The timer thread and the main thread share stopTimer, view, arrivalTime and stopVo; every UI
 * write is posted to the main thread, while the loop itself only reads stopTimer.
 */
public class MdmSummaryFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the summary mode and the visit id, read back in
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_VISIT_ID = "visitId";
    /**
     * Restored from the arguments bundle for each instance; the "pdc" value switches every method
     * to the route summary.
     */
    private String summaryFor;
    /**
     * countDepartureTime starts the timer only when this is non-null, and in stop mode uses it to
     * look up the stop's start time.
     */
    private String visitId;
    /**
     * Set in onCreateView by casting mCallback, so countDepartureTime and setScannedPackageCounts
     * work only after the view has been created.
     */
    private MdmSwipeViewScanActivity activity;
    private TextView arrivalTimeLabel;
    private TextView departureTimeLabel;
    private TextView toBePickedUpQty;
    private TextView toBeDeliveredQty;
    private TextView deliveredQty;
    private TextView pickedUpQty;
    private TextView actualArrivalTime;
    private TextView actualDepartureTime;
    private TextView departureTimeDiff;
    /**
     * Actual arrival: the route start time in "pdc" mode, otherwise the stop's start event time.
     * It may stay null, and the timer tick and updateSummaryInfo retry loading it from the stop
     * start event time.
     */
    private Date arrivalTime;
    /**
     * Label patterns picked on each tick for singular, plural or hidden units, then used as format
     * strings with the number.
     */
    private String hoursStr;
    private String minutesStr;
    private String secondsStr;
    private TextView durationTxt;
    private TextView durationTxtHours;
    private TextView durationTxtMinutes;
    private TextView durationTxtSeconds;

    /**
     * Containers for the stop quantity row and the route quantity row; exactly one is visible,
     * depending on the mode.
     */
    private RelativeLayout stopActivityView;
    private RelativeLayout routeActivityView;

    //routes
    private TextView routeDeliveredQty;
    private TextView routePickedUpQty;
    private TextView missingQty;

    private TextView durationLabel;

    /**
     * Host set in onAttach and cleared in onDetach; updateSummaryInfo does nothing while it is
     * null.
     */
    private OnFragmentInteractionListener mCallback;

    /**
     * Root of the inflated layout; every findViewById in this class goes through it.
     */
    private View view;
    /**
     * Start of the stop or route in epoch milliseconds; 0 means not loaded yet, so
     * countDepartureTime loads it only once and reuses it when the timer restarts.
     */
    private long startStopEventTime;

    /**
     * Volatile because the main thread writes it and the timer thread reads it in its loop;
     * setting it true ends the loop after the current iteration.
     */
    private volatile boolean stopTimer = false;
    private Thread timerThread;
    private final String TIME_SEPARATOR = ":";
    private final String ZERO = "0";
    private final String DOUBLE_ZERO = "00";
    /**
     * Placeholder shown wherever a time or difference cannot be computed.
     */
    private final String DEFAULT_TIME = "--:--";
    /**
     * Colour for on-time values; late values use Color.RED.
     */
    private final int GREEN = Color.rgb(28, 94, 26);
    /**
     * Copied from the host's current stop in updateSummaryInfo; until then each timer tick skips
     * the departure difference.
     */
    private MdmStopVo stopVo;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; state
     * comes from the arguments bundle instead.
     */
    public MdmSummaryFragment() {
    }

    /**
     * Stores both values in the fields and in the arguments bundle, from which onCreate restores
     * them.
     */
    public static MdmSummaryFragment newInstance(String param1, String visitIdParam) {
        MdmSummaryFragment fragment = new MdmSummaryFragment();
        fragment.summaryFor = param1;
        fragment.visitId = visitIdParam;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_VISIT_ID, visitIdParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults, and the later summaryFor.equals calls
        // need a non-null mode.
        if (getArguments() != null) {
            summaryFor = getArguments().getString(ARG_PARAM1);
            visitId = getArguments().getString(ARG_VISIT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_mdm_summary, container, false);

        // Must run after inflation, since it looks up views in view, and it chooses the stop or
        // route layout from summaryFor.
        setupCommonSummaryView();

        // onAttach has already run at this point in the lifecycle, so mCallback holds the host.
        activity = (MdmSwipeViewScanActivity) mCallback;

        // With no current stop, neither times nor the timer are set up, so the screen keeps its
        // layout defaults.
        if (activity.currentStop != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // Route mode measures from the route start; stop mode measures from the stop's start
            // event.
            if (summaryFor.equals("pdc")) {
                arrivalTime = MdmEventLogUtil.getStartRouteTime(activity.getApplicationContext());
            } else {
                arrivalTime = MdmEventLogUtil.getStartStopEventTime(activity.getApplicationContext(), activity.currentStop);
            }
            if (arrivalTime == null) {
                actualArrivalTime.setText(DEFAULT_TIME);
            } else {

                actualArrivalTime.setText(format.format(arrivalTime));
            }

            // Departure initially shows the current time; the timer then overwrites it every
            // second.
            Date currentDate = Calendar.getInstance().getTime();
            actualDepartureTime.setText(format.format(currentDate));

            // Starting the counter for number of seconds that have passed
            stopTimer = false;
            countDepartureTime();
        }

        return view;
    }

    /**
     * Binds the fields shared by both modes, then picks the route or stop layout from summaryFor.
     */
    private void setupCommonSummaryView() {

        // The third row holds the stop quantities and the fourth the route quantities; the setUp
        // methods toggle their visibility.
        stopActivityView = (RelativeLayout)view.findViewById(R.id.thirdSummaryRow);
        routeActivityView = (RelativeLayout)view.findViewById(R.id.forthSummaryRow);

        arrivalTimeLabel = (TextView) view.findViewById(R.id.arrivalTimeLabel);
        departureTimeLabel = (TextView) view.findViewById(R.id.departureTimeLabel);

        // set up common fields
        actualArrivalTime = (TextView) view.findViewById(R.id.actual_Arrival_Time);
        actualDepartureTime = (TextView) view.findViewById(R.id.actualDepartureTime);
        departureTimeDiff = (TextView) view.findViewById(R.id.departureTimeDiff);
        // Labels for "Stop Duration" or "Route Duration"
        durationLabel = (TextView) view.findViewById(R.id.stopDurationLabel);
        // Texts for "00:00" a/k/a Duration Time
        durationTxtSeconds = (TextView) view.findViewById(R.id.txtDurationSeconds);
        durationTxtMinutes = (TextView) view.findViewById(R.id.txtDurationMinutes);
        durationTxtHours = (TextView) view.findViewById(R.id.txtDurationHours);

        if(summaryFor.equals("pdc")) {
            setUpRouteSummaryView();
        } else {
            setUpStopSummaryView();
        }
    }

    /**
     * Binds the four stop counters. In stop mode the route counters stay null, which is why
     * setScannedPackageCounts writes only the fields of the same mode.
     */
    private void setUpStopSummaryView() {
        // set up stops view
        routeActivityView.setVisibility(View.GONE);
        stopActivityView.setVisibility(View.VISIBLE);

        arrivalTimeLabel.setText(getResources().getString(R.string.arrival_time));
        departureTimeLabel.setText(getResources().getString(R.string.departure_time));

        toBePickedUpQty = (TextView) view.findViewById(R.id.toBePickedUpQty);
        toBeDeliveredQty = (TextView) view.findViewById(R.id.toBeDeliveredQty);
        deliveredQty = (TextView) view.findViewById(R.id.deliveredQty);
        pickedUpQty = (TextView) view.findViewById(R.id.pickedUpQty);
        durationLabel.setText(getResources().getString(R.string.lbl_stop_duration));
    }

    /**
     * Binds the route counters and relabels the time rows as start and end; the stop counters stay
     * null in this mode.
     */
    private void setUpRouteSummaryView() {
        // set up  routes view
        routeActivityView.setVisibility(View.VISIBLE);
        stopActivityView.setVisibility(View.GONE);

        arrivalTimeLabel.setText(getResources().getString(R.string.start_time_label));
        departureTimeLabel.setText(getResources().getString(R.string.end_time_label));

        routeDeliveredQty = (TextView) view.findViewById(R.id.deliveredQtyR);
        routePickedUpQty = (TextView) view.findViewById(R.id.pickedUpQtyR);
        missingQty = (TextView) view.findViewById(R.id.missingQty);
        durationLabel.setText(getResources().getString(R.string.lbl_route_duration));
    }

    /**
     * Runs once per timer tick from the background thread and posts the work to the main thread.
     * It shows the current time as the departure time, then the gap to the required departure and
     * its colour.
     */
    private void updateStopDepartureTime() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                String currentTime = format.format(calendar.getTime());
                if (view != null) {
                    // Once the departure view is no longer in the layout, the flag ends the timer
                    // loop.
                    if (view.findViewById(R.id.actualDepartureTime) != null) {
                        actualDepartureTime.setText(currentTime);

                    } else {
                        stopTimer = true;
                    }
                    if (departureTimeDiff != null && stopVo != null) {
                        // Tries again to load the arrival time for the next tick and shows the
                        // placeholder for this one.
                        if (arrivalTime == null) {
                            arrivalTime = MdmEventLogUtil.getStartStopEventTime(((MdmSwipeViewScanActivity) mCallback).getApplicationContext(),
                                                    ((MdmSwipeViewScanActivity) mCallback).currentStop);
                            departureTimeDiff.setText(DEFAULT_TIME);
                        } else {
                            actualArrivalTime.setText(format.format(arrivalTime));
                            Calendar requiredDepartureTime = null;

                            if (mCallback instanceof MdmSwipeViewScanActivity) {
                                requiredDepartureTime = ((MdmSwipeViewScanActivity) mCallback).getRequiredDepartureDate();
                            }

                            if (requiredDepartureTime == null) {
                                departureTimeDiff.setText(DEFAULT_TIME);
                            } else {
                                // Difference between now and the required departure hour and
                                // minute, with the required departure date adding the day offset.
                                departureTimeDiff.setText(getDifferenceForDisplay(calendar, requiredDepartureTime,
                                                        stopVo.getRequiredDepartureTimeHour(),
                                                        stopVo.getRequiredDepartureTimeMinute()));

                                // Compares the current "HH:mm:ss" text with the required
                                // "hour:minute"; the tokenizer reads only the first two tokens, so
                                // seconds are ignored. For example, "14:05:30" against "14:20"
                                // gives -15 minutes, so status -1.
                                Integer status = compareToHourMinutes(calendar,
                                            requiredDepartureTime,
                                            currentTime,
                                            stopVo.getRequiredDepartureTimeHour()
                                                    + TIME_SEPARATOR
                                                    + stopVo.getRequiredDepartureTimeMinute());
                                // Negative (now earlier than the required departure, or on an
                                // earlier day) paints red and swaps the done button to its red
                                // icon; zero, positive or an unparsable time paints green.
                                if (status != null && status < 0) {
                                    departureTimeDiff.setTextColor(Color.RED);
                                    view.findViewById(R.id.doneButton).setBackgroundResource(R.drawable.ic_action_done_red);
                                } else {
                                    departureTimeDiff.setTextColor(GREEN);
                                    view.findViewById(R.id.doneButton).setBackgroundResource(R.drawable.ic_action_done);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Splits the elapsed time since the start into hours, minutes and seconds on the main thread.
     * For example, 3,725,000 ms gives 3725 s, so 5 seconds, 62 minutes and 2 after the modulo, and
     * 1 hour. Hours do not wrap, so 25 elapsed hours show as 25.
     */
    private void updateStopRouteDurationTime(final long startStopEventTime) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Calendar time is used to get the end time for the stop
                    Calendar calendar = Calendar.getInstance();
                    Date endStopTime = calendar.getTime();

                    calendar.setTimeInMillis(startStopEventTime);
                    long timeDiff = endStopTime.getTime() - startStopEventTime;

                    if (view != null) {
                        // Getting hours, minuets and seconds for stop duration
                        int seconds = (int) (timeDiff / 1000) % 60;
                        int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
                        int hours = (int) ((timeDiff / (1000 * 60 * 60)));
                        // Pick the singular or plural label, hiding zero hours and minutes
                        if (minutes == 0) {
                            minutesStr = "";
                            durationTxtMinutes.setVisibility(View.GONE);
                        } else if (minutes == 1) {
                            minutesStr = getString(R.string.minute_duration_label);
                            durationTxtMinutes.setVisibility(View.VISIBLE);
                        } else {
                            minutesStr = getString(R.string.minutes_duration_label);
                            durationTxtMinutes.setVisibility(View.VISIBLE);
                        }
                        if (hours == 0) {
                            hoursStr = "";
                            durationTxtHours.setVisibility(View.GONE);
                        } else if (hours == 1) {
                            hoursStr = getString(R.string.hour_duration_label);
                            durationTxtHours.setVisibility(View.VISIBLE);
                        } else {
                            hoursStr = getString(R.string.hours_duration_label);
                            durationTxtHours.setVisibility(View.VISIBLE);
                        }
                        if (seconds == 1) {
                            secondsStr = getString(R.string.second_duration_label);
                        } else {
                            secondsStr = getString(R.string.seconds_duration_label);
                        }

                        // Setting up the appropriate text along with time length to appear in the UI
                        durationTxtHours.setText(String.format(hoursStr, hours));
                        durationTxtMinutes.setText(String.format(minutesStr, minutes));
                        durationTxtSeconds.setText(String.format(secondsStr, seconds));
                    }
                } catch (IllegalStateException e) {
                }

            }
        });
    }

    /*
     it is a kind of a counter that counts the number of seconds that have
     passed since the stop started
     */
    private synchronized void countDepartureTime() {
        // Loads the start time once: the route start in "pdc" mode (left at 0 if there is none, so
        // the next call retries), otherwise the host's start time for the visit.
        if(visitId != null) {
            MdmEventLogDao dao = new MdmEventLogDao(activity.getApplicationContext());
            dao.open();
            if (startStopEventTime == 0) {
                if (summaryFor.equals("pdc")) {
                    Date startRouteTime = MdmEventLogUtil.getStartRouteTime(activity.getApplicationContext());
                    if (startRouteTime != null) {
                        Calendar startTime = Calendar.getInstance();
                        startTime.setTime(startRouteTime);
                        startStopEventTime = startTime.getTimeInMillis();
                    }
                } else {
                    startStopEventTime = activity.getStartStopTime(visitId, dao);
                }
            }

            // Anonymous classes capture only effectively final values, so each thread keeps the
            // start time it was created with.
            final long finalStartStopEventTime = startStopEventTime;

            timerThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Ticks about once a second until stopTimer is set; an interrupt from
                        // onStop breaks the sleep at once through InterruptedException.
                        while (!stopTimer) {
                            updateStopDepartureTime();
                            updateStopRouteDurationTime(finalStartStopEventTime);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                    }
                }
            });
            // Each call starts a new thread; onStop interrupts the current one before onStart can
            // start the next.
            timerThread.start();
        }
    }

    /**
     * In "pdc" mode the counts come from the event logs for all DELIVERED and PICKEDUP packages,
     * and missing is the number of packages still to be delivered; a null list counts as 0. In
     * stop mode the counts come from the package DAO for the given stop.
     */
    private void setScannedPackageCounts(Context context, String stopId) {
        MdmPackageDao dao = new MdmPackageDao(context);
        dao.open();

        if (summaryFor.equals("pdc")) {
            ArrayList<MdmEventLogVo> listOfDeliveredPackages =  MdmEventLogUtil.getAllPackageEventLogList(context.getApplicationContext(),
                    MdmEventLogVo.PackageEventType.DELIVERED);
            ArrayList<MdmEventLogVo> listOfPickedUpPackages =  MdmEventLogUtil.getAllPackageEventLogList(context.getApplicationContext(),
                    MdmEventLogVo.PackageEventType.PICKEDUP);

            List<MdmPackageVo> listOfToBeDeliveredPackages = dao.getAllToBeDeliveredPackages();

            int deliveredQty = (listOfDeliveredPackages != null) ? listOfDeliveredPackages.size() : 0;
            String deliveredQtyStr =String.valueOf(deliveredQty);
            routeDeliveredQty.setText(deliveredQtyStr);
            int pickedUpQtyInt = (listOfPickedUpPackages != null) ? listOfPickedUpPackages.size() : 0;
            String pickedUpQtyStr = String.valueOf(pickedUpQtyInt);
            routePickedUpQty.setText(pickedUpQtyStr);
            int missingQtyInt = listOfToBeDeliveredPackages.size();
            missingQty.setText(String.valueOf(missingQtyInt));
        } else {
            // This local stopVo hides the field, so the field is not changed here.
            MdmStopVo stopVo = activity.getMdmStopVo(stopId);
            String stopIsStaging = stopVo.getIsStagingStop();
            // A stop whose staging flag is "1" counts drop-offs and pick-ups at the staging stop;
            // any other value, or null, uses the normal delivered and picked-up counts.
            if (stopIsStaging != null && stopIsStaging.equals("1")) {

                String deliveredQtyStr = String.valueOf(dao.getNumberOfPackageDropOffToStagingStop(stopId));
                deliveredQty.setText(deliveredQtyStr);

                String pickedUpQtyStr = String.valueOf(dao.getNumberOfPackagesPickedUpByStagingStop(stopId));
                pickedUpQty.setText(pickedUpQtyStr);

            } else {

                String deliveredQtyStr = String.valueOf(dao.getNumberOfPackagesDeliveredByStop(stopId));
                deliveredQty.setText(deliveredQtyStr);

                String pickedUpQtyStr = String.valueOf(dao.getNumberOfPackagesPickedUpByStop(stopId));
                pickedUpQty.setText(pickedUpQtyStr);
            }
            // The to-deliver and to-pick-up counts use the per-stop queries whether or not the
            // stop is a staging stop.
            String toBeDeliveredQtyStr =  String.valueOf(dao.getNumberOfPackagesToDeliverByStop(stopId));
            toBeDeliveredQty.setText(toBeDeliveredQtyStr);

            String toBePickedUpQtyStr = String.valueOf(dao.getNumberOfPackagesToPickUpByStop(stopId));
            toBePickedUpQty.setText(toBePickedUpQtyStr);
        }
    }

    /**
     * Requires the host activity to implement the listener, and rethrows the cast failure with a
     * message naming the activity.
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
        // After this, updateSummaryInfo sees a null host and does nothing.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the timer only if onStop stopped it; on the first start the thread from
        // onCreateView is already running, so a second one is not started.
        if (stopTimer == true) {
            stopTimer = false;
            countDepartureTime();
        }
        updateSummaryInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the flag before interrupting, so the loop cannot start another iteration after its
        // sleep is cut short.
        stopTimer = true;
        if (timerThread != null) {
            timerThread.interrupt();
        }
    }

    /**
     * Refreshes package counts, required arrival and departure times, their differences and
     * colours. onStart calls it, and it may be called again to pick up new scans.
     */
    public void updateSummaryInfo() {
        // Casting a null host gives null, which the next check catches.
        MdmSwipeViewScanActivity swipeViewScanActivity = (MdmSwipeViewScanActivity) mCallback;
        if(swipeViewScanActivity != null && swipeViewScanActivity.currentStop != null) {
            setScannedPackageCounts(swipeViewScanActivity.getApplicationContext(), swipeViewScanActivity.currentStop);
            // Cached so that the timer ticks can compute the departure difference.
            stopVo = swipeViewScanActivity.currentStopVo;
            if (stopVo != null) {
                TextView requiredArrivalTime = (TextView) view.findViewById(R.id.requiredArrivalTime);
                String reqArrivalHour = stopVo.getRequiredArrivalTimeHour();
                String reqArrivalMinute = stopVo.getRequiredArrivalTimeMinute();
                StringBuilder arrivalTime = new StringBuilder();
                // Builds the required time as "hour:minute", padding a one-digit minute: hour "9"
                // with minute "5" gives "9:05", a missing minute gives "9:00", and a missing hour
                // gives the placeholder. The hour is not padded.
                if (reqArrivalHour != null && ! reqArrivalHour.isEmpty()) {
                    arrivalTime.append(reqArrivalHour).append(TIME_SEPARATOR);
                    if (reqArrivalMinute != null && ! reqArrivalMinute.isEmpty()) {
                        if (reqArrivalMinute.length() == 1) {
                            reqArrivalMinute = ZERO + reqArrivalMinute;
                        }
                        arrivalTime.append(reqArrivalMinute);
                    } else {
                        arrivalTime.append(DOUBLE_ZERO);
                    }
                } else {
                    arrivalTime.append(DEFAULT_TIME);
                }
                requiredArrivalTime.setText(arrivalTime.toString());

                TextView arrivalTimeDiff = (TextView) view.findViewById(R.id.arrivalTimeDiff);
                // this. is needed because the local StringBuilder named arrivalTime hides the
                // field.
                if (this.arrivalTime == null) {
                    arrivalTimeDiff.setText(DEFAULT_TIME);
                } else {
                    Calendar requiredArrivalTime2 = null;

                    if (mCallback instanceof MdmSwipeViewScanActivity) {
                        requiredArrivalTime2 = ((MdmSwipeViewScanActivity) mCallback).getRequiredArrivalDate();
                    }

                    if (requiredArrivalTime2 == null) {
                        arrivalTimeDiff.setText(DEFAULT_TIME);
                    } else {
                        Calendar arrivalCal = Calendar.getInstance();
                        arrivalCal.setTime(this.arrivalTime);

                        // Absolute gap between the actual arrival and the required arrival hour
                        // and minute, offset by whole days between the two dates.
                        arrivalTimeDiff.setText(getDifferenceForDisplay(arrivalCal,
                                requiredArrivalTime2,
                                reqArrivalHour,
                                reqArrivalMinute));

                        // Positive means the actual arrival is later than required, so the text
                        // turns red. A placeholder on either side cannot be parsed, which makes
                        // the status null, and then the text stays green.
                        Integer status = compareToHourMinutes(arrivalCal,
                                requiredArrivalTime2,
                                actualArrivalTime.getText().toString(),
                                arrivalTime.toString());
                        if (status != null && status > 0) {
                            arrivalTimeDiff.setTextColor(Color.RED);
                        } else {
                            arrivalTimeDiff.setTextColor(GREEN);
                        }
                    }
                }

                TextView requiredDepartureTime = (TextView) view.findViewById(R.id.requiredDepartureTime);
                String reqDepatureHour = stopVo.getRequiredDepartureTimeHour();
                String reqDepatureMinute = stopVo.getRequiredDepartureTimeMinute();
                StringBuilder departureTime = new StringBuilder();
                if (reqDepatureHour != null && ! reqDepatureHour.isEmpty()) {
                    departureTime.append(reqDepatureHour).append(TIME_SEPARATOR);
                    if (reqDepatureMinute != null && ! reqDepatureMinute.isEmpty()) {
                        if (reqDepatureMinute.length() == 1) {
                            reqDepatureMinute = ZERO + reqDepatureMinute;
                        }
                        departureTime.append(reqDepatureMinute);
                    } else {
                        departureTime.append(DOUBLE_ZERO);
                    }
                } else {
                    departureTime.append(DEFAULT_TIME);
                }
                requiredDepartureTime.setText(departureTime.toString());

                // Retries loading the stop start time, which the departure difference needs.
                if (this.arrivalTime == null) {
                    this.arrivalTime = MdmEventLogUtil.getStartStopEventTime(((MdmSwipeViewScanActivity) mCallback).getApplicationContext(),
                                        ((MdmSwipeViewScanActivity) mCallback).currentStop);
                }

                if (this.arrivalTime == null) {
                    departureTimeDiff.setText(DEFAULT_TIME);
                } else {
                    Calendar requiredDepartureDate = null;

                    if (mCallback instanceof MdmSwipeViewScanActivity) {
                        requiredDepartureDate = ((MdmSwipeViewScanActivity) mCallback).getRequiredDepartureDate();
                    }

                    if (requiredDepartureDate == null) {
                        departureTimeDiff.setText(DEFAULT_TIME);
                    } else {
                        // Now is used as the departure, matching what the timer tick shows.
                        Calendar departureCal = Calendar.getInstance();

                        departureTimeDiff.setText(getDifferenceForDisplay(departureCal,
                                requiredDepartureDate,
                                reqDepatureHour,
                                reqDepatureMinute));

                        // Compares the shown departure text with the required departure; the
                        // colour and the done-button icon follow the same rule as in the timer
                        // tick.
                        Integer status = compareToHourMinutes(departureCal,
                                requiredDepartureDate,
                                ((TextView) view.findViewById(R.id.actualDepartureTime)).getText().toString(),
                                departureTime.toString());

                        View doneBtn = view.findViewById(R.id.doneButton);
                        if (status != null && status < 0) {
                            departureTimeDiff.setTextColor(Color.RED);
                            doneBtn.setBackgroundResource(R.drawable.ic_action_done_red);
                        } else {
                            departureTimeDiff.setTextColor(GREEN);
                            doneBtn.setBackgroundResource(R.drawable.ic_action_done);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "h:mm" for the absolute minutes between cal1's time of day and the given hour and
     * minute, shifted by whole days from cal1's date to cal2's date; cal2's own time of day is
     * ignored. For example, 14:10 against 13:45 on the same day gives |850 - 825| = 25, so "0:25".
     * A hour or minute that is null, unparsable or negative leaves the placeholder.
     */
    private String getDifferenceForDisplay(Calendar cal1,
                                           Calendar cal2,
                                           String hour,
                                           String minute) {
        String diffTime = DEFAULT_TIME;
        int reqTimeHour = -1;
        int reqTimeMinute = -1;

        try {
            reqTimeHour = Integer.parseInt(hour);
        } catch (NumberFormatException e1) {
            Log.e("Exception: ", e1.toString());
        }

        try {
            reqTimeMinute = Integer.parseInt(minute);
        } catch (NumberFormatException e1) {
            Log.e("Exception: ", e1.toString());
        }

        // The sign is lost through Math.abs, so callers take the direction from
        // compareToHourMinutes.
        if (reqTimeHour > -1 && reqTimeMinute > -1) {
            // Day offset in minutes, taken only from the calendar date of each calendar.
            int dayDiff = daysBetween(cal1, cal2) * 24 * 60;
            int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
            int minute1 = cal1.get(Calendar.MINUTE);
            int hour2 = reqTimeHour;
            int minute2 = reqTimeMinute;

            int diff = Math.abs(hour1 * 60 + minute1 - (hour2 * 60 + minute2) + dayDiff);
            int diffMinute = diff % 60;
            int diffHour = (diff / 60);
            String minuteDisplay = String.valueOf(diffMinute);

            if(diffMinute < 10) {
                minuteDisplay = ZERO + minuteDisplay;
            }
            diffTime = String.valueOf(diffHour) + TIME_SEPARATOR + minuteDisplay;
        }

        return diffTime;
    }

    /**
     * Returns 1, 0 or -1 as the first time is later than, equal to or earlier than the second, or
     * null when either string lacks a separator after its first character or cannot be parsed. For
     * example, "14:05:30" against "13:45" gives 845 - 825 = 20, so 1.
     */
    private Integer compareToHourMinutes(Calendar cal1,
                                         Calendar cal2,
                                         String hourMinute1,
                                         String hourMinute2) {
        Integer compareValue = null;
        if (hourMinute1 != null
                && hourMinute1.indexOf(TIME_SEPARATOR) > 0
                && hourMinute2 != null
                && hourMinute2.indexOf(TIME_SEPARATOR) > 0) {
            // On the same day the comparison uses hours and minutes from the strings; on different
            // days the calendar date decides on its own.
            int dayDiff = daysBetween(cal1, cal2);
            if (dayDiff == 0) {
                // get actual time --
                try {
                    StringTokenizer parser = new StringTokenizer(hourMinute1, TIME_SEPARATOR);
                    int hours1 = Integer.parseInt(parser.nextElement().toString());
                    int minutes1 = Integer.parseInt(parser.nextElement().toString());

                    parser = new StringTokenizer(hourMinute2, TIME_SEPARATOR);
                    int hours2 = Integer.parseInt(parser.nextElement().toString());
                    int minutes2 = Integer.parseInt(parser.nextElement().toString());
                    int diff = (hours1 * 60 + minutes1) - (hours2 * 60 + minutes2);
                    if (diff > 0) {
                        compareValue = 1;
                    } else if (diff == 0) {
                        compareValue = 0;
                    } else {
                        compareValue = -1;
                    }
                } catch (Exception e) {
                    compareValue = null;
                }
            } else if (dayDiff > 0) {
                compareValue = 1;
            } else {
                compareValue = -1;
            }
        }
        return compareValue;
    }

    /**
     * Works on clones, so the caller's calendars are not changed. Both are truncated to midnight
     * and the millisecond gap is rounded to whole days, so a 23- or 25-hour day across a
     * daylight-saving change still counts as one. The result is positive when cal1 is the later
     * day; cal1 two days after cal2 gives 2.
     */
    private int daysBetween(Calendar cal1, Calendar cal2) {
        Calendar day1 = (Calendar) cal1.clone();
        Calendar day2 = (Calendar) cal2.clone();
        for (Calendar day : new Calendar[] {day1, day2}) {
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((day1.getTimeInMillis() - day2.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

}
