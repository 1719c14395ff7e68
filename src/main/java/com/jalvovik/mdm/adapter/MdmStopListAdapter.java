/*
 * Shows the route's stops as cards in a RecyclerView and lets the driver lift one stop into a
 * clipboard panel (targetView), then put it back before another stop. A long press starts a
 * platform drag. A drop on the clipboard deletes the stop from the local database and the list,
 * and keeps it both in the static draggedStop list and in shared preferences, so the constructor
 * can show it again when the screen is rebuilt. While a stop is held, clicking a card asks for
 * confirmation, reinserts the held stop with a new route stop sequence taken from its neighbours,
 * re-sorts and redraws. With nothing held, a click opens the stop, starts a sync task or shows an
 * action picker. Sorting is descending by sequence on a dynamic route and ascending otherwise, and
 * most paths cast the context to MdmStopListActivity.
 */
package com.jalvovik.mdm.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmPackageListActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.activity.MdmStopDetailActivity;
import com.jalvovik.mdm.activity.MdmStopListActivity;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.CustomConfirmDialog;
import com.jalvovik.mdm.fragment.InfoDialogFragment;
import com.jalvovik.mdm.fragment.MessagesDialogFragment;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.helper.ComplexPreferences;
import com.jalvovik.mdm.helper.ItemTouchHelperAdapter;
import com.jalvovik.mdm.helper.ItemTouchHelperViewHolder;
import com.jalvovik.mdm.helper.OnStartDragListener;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ItemTouchHelperAdapter so a touch helper can reorder rows through onItemMove.
 */
public class MdmStopListAdapter extends RecyclerView.Adapter<MdmStopListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
	/**
	 * The list passed to the constructor is stored as is, so the sorts, removals and insertions
	 * done here also change the caller's list.
	 */
	private List<MdmStopVo> mDataset;
	/**
	 * Both this and the padding fields are captured in onCreateViewHolder and read in
	 * onBindViewHolder, so they hold the values from the most recently inflated row.
	 */
	private int iconHeight;
	private int paddingLeft, paddingRight, paddingTop,  paddingBottom;
	
	/**
	 * Time of the last accepted click on a clipboard card, in SystemClock.elapsedRealtime
	 * milliseconds; clicks closer than clickThreshold to it are ignored.
	 */
	private long mLastClickTime = 0;
	public  int clickThreshold = 1000;

	/**
	 * Set as the tag of every row root; performDraggingOperation uses it as the ClipData label and
	 * item text.
	 */
	public static final String CARD_VIEW_TAG = "cardviewtag";
	private final OnStartDragListener mDragStartListener;
	public FrameLayout targetView;
	private Context context;
	/**
	 * Static, so it is shared by every adapter instance. It holds the index of the row being
	 * dragged, and stays -1 until the first long press that is accepted.
	 */
	private static int currentDragPosition = -1;
	/**
	 * Set by a drop on the clipboard, read when the drag ends to pick between showing the
	 * clipboard card and tearing the clipboard down, and reset in hideClipboard.
	 */
	private static boolean isDropDone = false;
	/**
	 * View id of the last clicked view that launched an activity, returned by getSelectedCardId.
	 */
	private int selectedCardId;
	/**
	 * onBindViewHolder appends one count to each of these lists on every bind, and onItemMove
	 * swaps them by the same indices as mDataset.
	 */
	private List<String> toBePickedUp;
	private List<String> toBeDelivered;
	/**
	 * Public and static: a non-empty list means a stop sits in the clipboard. That blocks new
	 * long-press drags and turns card clicks into insert requests.
	 * moveCardFromClipboardToRecyclerView replaces it with a new empty list.
	 */
	public static ArrayList<MdmStopVo> draggedStop = new ArrayList<>();
	/**
	 * Reassigned and opened again on every bind, then used for the package count queries.
	 */
	MdmPackageDao dao;
	/**
	 * Keeps references to the caller's lists and clipboard frame, then restores any stop that was
	 * held when the screen was last torn down.
	 */
	public MdmStopListAdapter(Context context, List<MdmStopVo> myDataset, List<String> toBeDelivered,
			List<String> toBePickedUp, OnStartDragListener dragStartListener, FrameLayout targetView) {
		this.context = context;
		mDataset = myDataset;
		this.toBeDelivered = toBeDelivered;
		this.toBePickedUp = toBePickedUp;
		mDragStartListener = dragStartListener;
		this.targetView = targetView;
		// Read object from complex shared preferences
		MdmStopVo stopFromPreferences = ComplexPreferences.getComplexPreferences(context, "object_prefs", Context.MODE_PRIVATE).
				getObject("object_value", MdmStopVo.class);
		// A stop is saved under "object_value" when it is dropped on the clipboard and cleared
		// when it is put back, so a non-null value means a stop was still held.
		if (stopFromPreferences != null) {
			recoverDataAdapter(stopFromPreferences);
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.stop_list_item, parent, false);

		paddingLeft   = v.getPaddingLeft();
		paddingTop    = v.getPaddingTop();
		paddingRight  = v.getPaddingRight();
		paddingBottom = v.getPaddingBottom();

		// Only the icon's intrinsic height is used, as part of the last row's bottom padding.
		Drawable icon = context.getResources().getDrawable(R.drawable.ic_action_create);
		iconHeight = icon.getIntrinsicHeight();
		v.setTag(CARD_VIEW_TAG);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	/**
	 * Rebuilds the clipboard state from a persisted stop: sorts the list in the route's order,
	 * adds a clipboard card for the stop and shows the panel. The cast requires the context to be
	 * an MdmStopListActivity.
	 */
	public void recoverDataAdapter(MdmStopVo stopFromPreferences){

		// A dynamic route lists stops by descending sequence and any other route by ascending
		// sequence; the same choice is repeated wherever the list is re-sorted.
		if(((MdmStopListActivity)context).getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){
			Collections.sort(mDataset, MdmStopVo.stopSequenceDescendingSort);
		}
		else{
			Collections.sort(mDataset, MdmStopVo.stopSequenceSort);
		}
		//clipboard view
		View clipboardView = createClipboardCardView(stopFromPreferences);
		targetView.addView(clipboardView);
		showTargetView();
		// Marking the stop as held makes performLongPressOperation refuse new drags and makes
		// cardClick take the insert path.
		draggedStop.add(stopFromPreferences);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		int mIconLeft = 32;
		
		// Bottom padding for the last row, e.g. a 48 px icon gives 48 + 32 = 80 px, so the final
		// card is not flush with the list's bottom edge.
		final int width = iconHeight + mIconLeft;

		// Every other row gets the original bottom padding back, which matters because views are
		// recycled between positions.
		if (position == (mDataset.size() - 1)) {
			holder.mCardView.setPadding(paddingLeft, paddingTop, paddingRight, width);
		} else {
			holder.mCardView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		// Replace the contents of the view with that element
		String requiredArrivalTimeHour = mDataset.get(position).getRequiredArrivalTimeHour();
		String requiredArrivalTimeMinute = mDataset.get(position).getRequiredArrivalTimeMinute();

		StringBuilder sbArrivalTime = new StringBuilder();
		// Builds "H:MM" only when an hour exists. For example hour "9" with minute "5" gives
		// "9:05", with an empty minute "9:00", and with "30" "9:30". A missing hour leaves the
		// builder empty and shows "-- : --" below. Hours are not padded.
		if(requiredArrivalTimeHour != null && ! requiredArrivalTimeHour.isEmpty()) {
			sbArrivalTime.append(requiredArrivalTimeHour);
			sbArrivalTime.append(":");
			if (requiredArrivalTimeMinute != null && ! requiredArrivalTimeMinute.isEmpty()) {
				if (requiredArrivalTimeMinute.length() == 1)
					sbArrivalTime.append("0" + requiredArrivalTimeMinute);
				else
					sbArrivalTime.append(requiredArrivalTimeMinute);
			} else
				sbArrivalTime.append("00");
		}
		String requiredDepartureTimeHour = mDataset.get(position).getRequiredDepartureTimeHour();
		String requiredDepartureTimeMinute = mDataset.get(position).getRequiredDepartureTimeMinute();

		StringBuilder sbDepartureTime = new StringBuilder();

		// Same rule as arrival: the minute is padded to two digits, "00" is used when the minute
		// is absent, and nothing is written without an hour.
		if(requiredDepartureTimeHour != null && ! requiredDepartureTimeHour.isEmpty()){
			sbDepartureTime.append(requiredDepartureTimeHour);
			sbDepartureTime.append(":");
			if(requiredDepartureTimeMinute != null && ! requiredDepartureTimeMinute.isEmpty()) {
				if (requiredDepartureTimeMinute.length() == 1)
					sbDepartureTime.append("0" + requiredDepartureTimeMinute);
				else
					sbDepartureTime.append(requiredDepartureTimeMinute);
			}else
				sbDepartureTime.append("00");
		}

		// Produces arrival label, time or "-- : --", separator, departure label, then time or "--
		// : --", all in one line of text.
		StringBuilder sbArrivalDepartureTime = new StringBuilder();
		sbArrivalDepartureTime.append(this.context.getString(R.string.arrival));

		if(sbArrivalTime.length() > 0)
			sbArrivalDepartureTime.append(sbArrivalTime.toString());
		else
			sbArrivalDepartureTime.append("-- : --");

		sbArrivalDepartureTime.append(this.context.getString(R.string.arrival_departure_separator));
		sbArrivalDepartureTime.append(this.context.getString(R.string.departure));

		if(sbDepartureTime.length() > 0)
			sbArrivalDepartureTime.append(sbDepartureTime.toString());
		else
			sbArrivalDepartureTime.append("-- : --");

		TextView timesDescription = (TextView) holder.mCardView.findViewById(R.id.timesDescription);
		timesDescription.setText(sbArrivalDepartureTime.toString());

		String stopName = mDataset.get(position).getAddressName();
		TextView textView = (TextView) holder.mCardView.findViewById(R.id.stopName);
		textView.setText(stopName);

		String stopCode = mDataset.get(position).getStopCode();


		TextView textView2 = (TextView) holder.mCardView.findViewById(R.id.stopCode);
		textView2.setText(this.context.getString(R.string.stop_code) + ": " + stopCode);

		// The counts come from the database on each bind rather than from the stop object, so they
		// reflect package changes made in other screens once the row is rebound.
		dao = new MdmPackageDao(context);
		dao.open();

		TextView toDeliverPackageCountTextView = (TextView) holder.mCardView.findViewById(R.id.toDeliverPackageCountTextView);
		TextView toPickUpPackageCountTextView  = (TextView) holder.mCardView.findViewById(R.id.toPickUpPackageCountTextView);

		toDeliverPackageCountTextView.setText(String.valueOf(dao.getNumberOfPackagesToDeliverByStop(mDataset.get(position).getStopCode())));
		// Staging stops, marked by "1", count pickups with a separate staging query. The value is
		// compared by calling equals on it, so it has to be non-null.
		if(mDataset.get(position).getIsStagingStop().equals("1")){
			toPickUpPackageCountTextView.setText(String.valueOf(dao.getNumberOfPackagesToPickUpByStagingStop(mDataset.get(position).getStopCode())));
		}else{
			toPickUpPackageCountTextView.setText(String.valueOf(dao.getNumberOfPackagesToPickUpByStop(mDataset.get(position).getStopCode())));
		}
		// These appends use the non-staging pickup query whatever the staging flag, and they add
		// entries on every bind, including rebinds of the same position.
		toBePickedUp.add(String.valueOf(dao.getNumberOfPackagesToPickUpByStop(mDataset.get(position).getStopCode())));
		toBeDelivered.add(String.valueOf(dao.getNumberOfPackagesToDeliverByStop(mDataset.get(position).getStopCode())));
		// View.generateViewId exists from API 17, so older devices fall back to the adapter
		// position as the id.
		if (Build.VERSION.SDK_INT > 16) {
			holder.mCardView.setId(View.generateViewId());
		}else{
			holder.mCardView.setId(position);
		}

		Context theContext = this.context;
		// All click and long-click wiring below needs the stop list activity; any other host only
		// gets the stop-name click in the else branch.
		if(theContext instanceof MdmStopListActivity) {
			final MdmStopListActivity activity = (MdmStopListActivity) theContext;

			// Base background precedence: a visited stop wins, then a stop with a non-empty route
			// code, otherwise the off-route style.
			if(this.mDataset.get(position).getVisitCount() > 0){
				holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardvisitregular);
			}
			else if (this.mDataset.get(position).getRouteCode() != null && !this.mDataset.get(position).getRouteCode().isEmpty()) {
				holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardregular);// Change the background
			}else{
				holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardnewoffroute);
			}

			if(this.mDataset.get(position).getIsMandatoryVisit() != null &&
					this.mDataset.get(position).getIsMandatoryVisit().equals("1")){
				LinearLayout mandatoryStopStatus = (LinearLayout)holder.mCardView.findViewById(R.id.mandatoryStopStatusLayout);
				mandatoryStopStatus.setVisibility(View.VISIBLE);
			}else{
				LinearLayout mandatoryStopStatus = (LinearLayout)holder.mCardView.findViewById(R.id.mandatoryStopStatusLayout);
				mandatoryStopStatus.setVisibility(View.GONE);
			}

			// A skipped stop that has a route code is reset to the regular background even when it
			// has visits.
			if(this.mDataset.get(position).isVisitSkipped()){

				if(this.mDataset.get(position).getRouteCode() != null &&
						!this.mDataset.get(position).getRouteCode().isEmpty()){
					holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardregular);// Change the background
				}
			}

			// moveCardFromClipboardToRecyclerView saves a preference keyed by the new route stop
			// sequence, so a value here marks a card that was reinserted from the clipboard.
			String visitSkip = activity.getStringPreferences(this.mDataset.get(position).getRouteStopSeq(), null);
			// Moved or switched stops use the "newshape" set of backgrounds, with the same visited
			// / route / off-route precedence as above.
			if(this.mDataset.get(position).isStopSwitch() || visitSkip != null){

				if(this.mDataset.get(position).getVisitCount() > 0){
					holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.visitcardnewshape);
				}
				else if (this.mDataset.get(position).getRouteCode() != null && !this.mDataset.get(position).getRouteCode().isEmpty()) {
					holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardnewshape);// Change the background
				}else{
					holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.offroutecardnewshape);
				}

				if(this.mDataset.get(position).isVisitSkipped()){

					if(this.mDataset.get(position).getRouteCode() != null &&
							!this.mDataset.get(position).getRouteCode().isEmpty()){
						holder.mCardView.findViewById(R.id.card_view).setBackgroundResource(R.drawable.cardnewshape);
					}
				}

				// swapStop is the list element itself, so setting stopSwap to "1" in the delayed
				// task also changes the in-memory stop, and later binds skip this block. The
				// update is also written to the stop table.
				if(this.mDataset.get(position).getStopSwap() == null || !this.mDataset.get(position).getStopSwap().equals("1")) {
					final MdmStopVo swapStop = this.mDataset.get(position);
					// Runs 1700 ms later on the main thread: clears the card's animation, records
					// the sequence in the activity's cardAnimatedDoneList and persists the flag.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							CardView mCardView = (CardView) holder.mCardView.findViewById(R.id.card_view);

							mCardView.clearAnimation();

							((MdmStopListActivity) context).cardAnimatedDoneList.add(swapStop.getRouteStopSeq());

							MdmStopDao dao = new MdmStopDao(context);
							dao.open();

							MdmStopVo updStop = swapStop;
							updStop.setStopSwap("1");
							dao.updateStop(updStop);
						}
					}, 1700);
				}
			}

			// performLongPressOperation returns true when it refuses, so these text listeners
			// return false on refusal (event not consumed) and true once a drag has started.
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return !performLongPressOperation(activity, position, holder);
				}
			});
			textView2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return !performLongPressOperation(activity, position, holder);
				}
			});
			timesDescription.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return !performLongPressOperation(activity, position, holder);
				}
			});
			// All three text views route clicks to cardClick, which inserts a held stop or opens
			// this one. position is the value captured at bind time.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cardClick(activity, view, position);
				}
			});
			textView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cardClick(activity, view, position);
				}
			});
			timesDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cardClick(activity, view, position);
				}
			});
			// The card root runs the same long-press logic but returns false in every case.
			holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					performLongPressOperation(activity, position, holder);
					return false;
				}
			});
		}else{
			// Outside the stop list activity, only the stop name is clickable and it opens the
			// stop detail screen with the stop code and route stop sequence.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(view.getContext(), MdmStopDetailActivity.class);
					intent.putExtra("com.jalvovik.mdm.Stop", mDataset.get(position).getStopCode());
					intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, mDataset.get(position).getRouteStopSeq());
					selectedCardId = view.getId();
					view.getContext().startActivity(intent);
				}
			});
		}

		// A missing or empty phone number dims the button to half opacity, and its click handler
		// then does nothing.
		final ImageView phoneButton  = (ImageView) holder.mCardView.findViewById(R.id.phoneButton);
		String phoneNum = mDataset.get(position).getPhone();
		if(phoneNum !=  null && !phoneNum.isEmpty()){
			phoneButton.setImageResource(R.drawable.ic_call_active);
			phoneButton.setAlpha(1.0F);
		}
		else{
			phoneButton.setImageResource(R.drawable.ic_call);
			phoneButton.setAlpha(0.5F);
		}

		holder.mCardView.findViewById(R.id.phoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = mDataset.get(position).getPhone();
				if(phone !=  null && !phone.isEmpty()){
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					view.getContext().startActivity(intent);
				}
			}
		});

		final ImageView mapButton  = (ImageView) holder.mCardView.findViewById(R.id.mapButton);
		// The map button is active when getMapUri yields coordinates or any address part.
		String maps = getMapUri(mDataset.get(position));
		if(maps !=  null && !maps.isEmpty()){
			mapButton.setImageResource(R.drawable.ic_maps_active);
			mapButton.setAlpha(1.0F);
		}
		else{
			mapButton.setImageResource(R.drawable.ic_maps);
			mapButton.setAlpha(0.5F);
		}

		holder.mCardView.findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MdmStopVo curStop = mDataset.get(position);

				String maps =  getMapUri(curStop);

				if(maps !=  null && !maps.isEmpty()){
				    // Uses the geo URI query form with the coordinates or the address URL-encoded
				    // after q=, so any installed map app can resolve it.
				    Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(maps));
				    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
				    mapIntent.setData(location);
				    view.getContext().startActivity(mapIntent);
				}
			}
		});

        String warningMessage =   this.mDataset.get(position).getWarningMessage();
        String warningMessage2 =  this.mDataset.get(position).getWarningMessage2();
        String infoMessage =      this.mDataset.get(position).getInfoMessage();
        String infoMessage2 =     this.mDataset.get(position).getInfoMessage2();
		
		// Counts the non-empty messages among the four. Warnings only decide the badge colour: one
		// warning and two info messages give a badge "3" with the warning background.
		Integer numMessages = 0;
        Integer numWarningMessages = 0;
        
        if ( warningMessage != null && ! warningMessage.isEmpty() ){
             numMessages++;
             numWarningMessages++;
        }
        
        if ( warningMessage2 != null && ! warningMessage2.isEmpty() ){
             numMessages++;
             numWarningMessages++;
        }
        
        if ( infoMessage != null && ! infoMessage.isEmpty() ){
             numMessages++;
        }
        
        if ( infoMessage2 != null && ! infoMessage2.isEmpty() ){
              numMessages++;
        }
		
		ImageView infoButton = (ImageView) holder.mCardView.findViewById(R.id.infoButton);
		TextView badgeTextView = (TextView) holder.mCardView.findViewById(R.id.badge_notification);
		
		// With no messages the badge is hidden and the icon dimmed, and the click handler below
		// ignores taps.
		if(numMessages >= 1){   
	          String label = "" + numMessages;
	          infoButton.setImageResource(R.drawable.ic_notification_active);
	          if(numWarningMessages >= 1){
	        	  badgeTextView.setBackgroundResource(R.drawable.badge_item_count_warning);
	          }else{
	        	  badgeTextView.setBackgroundResource(R.drawable.badge_item_count);
	          }
	          badgeTextView.setVisibility(View.VISIBLE);
	          badgeTextView.setText(label);
	          infoButton.setAlpha(1.0F);
          }
          else{
              badgeTextView.setVisibility(View.GONE);
              infoButton.setImageResource(R.drawable.ic_notification);
              infoButton.setAlpha(0.5F);
          }

        // A final copy is needed for capture by the anonymous listener; the message strings are
        // already effectively final.
        final Integer numMessagesFinal = numMessages; 
        holder.mCardView.findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	 if(numMessagesFinal > 0){
            	 	 MessagesDialogFragment dialog = MessagesDialogFragment.newInstance(warningMessage, warningMessage2, infoMessage, infoMessage2);
            		 dialog.show(((Activity)context).getFragmentManager(), "messageDialog");
            	 }
            }
        });
        
        // Header, then a blank line, then one line per day flagged "1"; each getter result is
        // compared to the literal, so null flags just count as not visited.
        StringBuilder strDaysVisit = new StringBuilder();
        
        strDaysVisit.append(context.getString(R.string.daysToVisit));
	    strDaysVisit.append("\n");
	    strDaysVisit.append("\n");
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitMonday())){
	    	 strDaysVisit.append(context.getString(R.string.monday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitTuesday())){
	    	 strDaysVisit.append(context.getString(R.string.tuesday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitWednesday())){
	    	 strDaysVisit.append(context.getString(R.string.wednesday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitThursday())){
	    	 strDaysVisit.append(context.getString(R.string.thursday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitFriday())){
	    	 strDaysVisit.append(context.getString(R.string.friday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitSaturday())){
	    	 strDaysVisit.append(context.getString(R.string.saturday));
		     strDaysVisit.append("\n");
		}
	    
	    if("1".equals(this.mDataset.get(position).getIsVisitSunday())){
	    	 strDaysVisit.append(context.getString(R.string.sunday));
		     strDaysVisit.append("\n");
		}
		
		final ImageView calendarButton = (ImageView) holder.mCardView.findViewById(R.id.calendarButton);
		
		// The threshold is the header plus two characters, the same length as the header plus
		// "\n\n". With a 4-character header the threshold is 6, the text without days is 6, and
		// adding "Monday\n" makes it 13, so the button is active only when at least one day is
		// set.
		if(strDaysVisit.length() > (context.getString(R.string.daysToVisit) + " \n" ).length()){
        	  calendarButton.setImageResource(R.drawable.ic_calendar_active);
        	  calendarButton.setAlpha(1.0F);
          }
          else{
        	  calendarButton.setImageResource(R.drawable.ic_calendar);
        	  calendarButton.setAlpha(0.5F);
          }
        
        final String daysToVisit = strDaysVisit.toString();
        holder.mCardView.findViewById(R.id.calendarButton).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	 // Same length test as above, so tapping with no visit days set does nothing.
            	 if(daysToVisit.length() > (context.getString(R.string.daysToVisit) + " \n" ).length()){
            	 	InfoDialogFragment dialog = InfoDialogFragment.newInstance(daysToVisit, true, "");
            		dialog.show(((Activity)context).getFragmentManager(), "infoDialog");
            	 }
            }
        });
		
		// A count text of exactly "0" shows a toast instead of opening the list; any other value
		// opens the package list for this stop with filter 1.
		holder.mCardView.findViewById(R.id.toDeliverPackageCountTextView).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
            	
            	final TextView to_deliver = (TextView) holder.mCardView.findViewById(R.id.toDeliverPackageCountTextView);
            	if("0".equalsIgnoreCase(to_deliver.getText().toString())){
            		Toast.makeText(view.getContext(), context.getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            		return;
            	}
			
            	Intent intent = new Intent(view.getContext(), MdmPackageListActivity.class);
            	intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", mDataset.get(position).getStopCode());
            	intent.putExtra("com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 1);
            	selectedCardId = view.getId();
            	view.getContext().startActivity(intent);
            }
        });

		// Same as the delivery count, but it opens the package list with filter 2.
		holder.mCardView.findViewById(R.id.toPickUpPackageCountTextView).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {

            	final TextView to_pick_up = (TextView) holder.mCardView.findViewById(R.id.toPickUpPackageCountTextView);
            	if("0".equalsIgnoreCase(to_pick_up.getText().toString())){
            		Toast.makeText(view.getContext(), context.getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
            		return;
            	}

            	Intent intent = new Intent(view.getContext(), MdmPackageListActivity.class);
            	intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", mDataset.get(position).getStopCode());
            	intent.putExtra("com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 2);
            	selectedCardId = view.getId();
            	view.getContext().startActivity(intent);
            }
        });
	}

	/**
	 * Returns true when the press is refused (a stop is already held, or this is the last row) and
	 * false after starting a drag.
	 */
	private boolean performLongPressOperation(MdmStopListActivity activity, int position, ViewHolder holder) {
		if (draggedStop.size() > 0){
			activity.showErrorMessage(activity.getString(R.string.move_previously_drag_stop));
			return true;
		}
		// The last row cannot be dragged; the message refers to it as the warehouse.
		if(position == mDataset.size() - 1) {
			activity.showErrorMessage(activity.getString(R.string.cannot_move_warehouse));
			return true;
		}

		// Stored statically so the drop handler and the drag-end handler can find the dragged row
		// later.
		currentDragPosition = position;

		//clipboard view
		View clipboardView = createClipboardIndexView();
		targetView.addView(clipboardView);
		showTargetView();
		
		// Drag operation down
		performDraggingOperation(holder);
		
		return false;
	}
	
	/**
	 * Sets every child of the clipboard visible.
	 */
	public void makeClipBoardCardVisible() {
		int rows = targetView.getChildCount();
		for (int i = 0; i < rows; i++) {
			View childView = targetView.getChildAt(i);
			childView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs 100 ms after a drop on the main thread. It moves the row at currentDragPosition into
	 * draggedStop, persists it for recovery, deletes it from the stop table and the list, then
	 * re-sorts and redraws.
	 */
	public void removeCardFromRecyclerView() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				//Remove from card view from recycler view
				
				MdmStopVo tempStop = mDataset.get(currentDragPosition);
				// Removes the stop's sequence from the activity's list of animated cards, so the
				// card animates again if the stop is later reinserted.
				if(((MdmStopListActivity) context).cardAnimatedDoneList.contains(mDataset.get(currentDragPosition).getRouteStopSeq())){
					((MdmStopListActivity) context).cardAnimatedDoneList.remove(mDataset.get(currentDragPosition).getRouteStopSeq());
				}
				
				draggedStop.add(tempStop);
				//Adding object to shared preferences
				ComplexPreferences complexPrefrences = ComplexPreferences.getComplexPreferences(context, "object_prefs", Context.MODE_PRIVATE);
				complexPrefrences.putObject("object_value", tempStop);
				complexPrefrences.commit();
				
				MdmStopDao dao = new MdmStopDao(context);
				dao.open();
				dao.deleteStop(tempStop);
				mDataset.remove(currentDragPosition);
				if(((MdmStopListActivity)context).getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){
					Collections.sort(mDataset, MdmStopVo.stopSequenceDescendingSort);
				}
				else{
					Collections.sort(mDataset, MdmStopVo.stopSequenceSort);
				}
				notifyDataSetChanged();
			}
		}, 100);
	}

	/**
	 * Reuses the shadow card layout as a placeholder: it shows only a large centred "drop card
	 * here" text and hides the code, times, map button and close button.
	 */
	public View createClipboardIndexView() {
		Context theContext = this.context;
		MdmStopListActivity activity = ((MdmStopListActivity) theContext);
		LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View V = inflater.inflate(R.layout.stop_card_shadow, null);
		TextView stopName = (TextView) V.findViewById(R.id.shadow_stopName);
		TextView stopCode = (TextView) V.findViewById(R.id.shadow_stopCode);
		TextView timesDescription = (TextView) V.findViewById(R.id.shadow_timesDescription);
		ImageView mapButton = (ImageView) V.findViewById(R.id.shadow_mapButton);
		
		stopName.setTextSize(20);
		stopName.setText(activity.getString(R.string.drop_card_here));
		stopName.setPadding(25, 25, 25, 25);
		stopName.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		stopCode.setVisibility(View.INVISIBLE);
		timesDescription.setVisibility(View.GONE);
		mapButton.setVisibility(View.GONE);
				
		// close button for clip board.
		ImageButton closeButton = (ImageButton) V.findViewById(R.id.shadowclose);
		closeButton.setVisibility(View.GONE);
		
		return V;
	}
	
	@Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mDataset, fromPosition, toPosition);
        Collections.swap(toBeDelivered, fromPosition, toPosition);
        Collections.swap(toBePickedUp, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        
        return true;
    }
	
	/**
	 * Swipe-to-dismiss is accepted by the interface but changes nothing.
	 */
	@Override
    public void onItemDismiss(int position) {
    }

	/**
	 * Builds the clipboard card for the held stop. A null argument takes the row at
	 * currentDragPosition; a stop passed in comes from shared preferences. The card's tag is set
	 * to the stop code.
	 */
	public View createClipboardCardView(MdmStopVo stopFromPreferences) {
		Context theContext = this.context;
		LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View V = inflater.inflate(R.layout.stop_card_shadow, null);
		if(stopFromPreferences == null){
			stopFromPreferences = mDataset.get(currentDragPosition);
		}
		// stop name
		TextView stopName = (TextView) V.findViewById(R.id.shadow_stopName);
		stopName.setText(stopFromPreferences.getAddressName());
		
		//stop code
		TextView stopCode = (TextView) V.findViewById(R.id.shadow_stopCode);
		stopCode.setText(theContext.getString(R.string.stop_code) + ": " + stopFromPreferences.getStopCode());

		final MdmStopVo stopCodeFromPreferencesToLong = stopFromPreferences;
		stopCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Debounce shared by both text listeners, e.g. clicks at 5000 ms and 5600 ms open
                // one detail screen (600 < 1000), and a click at 6100 ms opens another.
                if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), MdmStopDetailActivity.class);
                intent.putExtra("com.jalvovik.mdm.Stop", stopCodeFromPreferencesToLong.getStopCode());
                intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, stopCodeFromPreferencesToLong.getRouteStopSeq());
                selectedCardId = view.getId();
                view.getContext().startActivity(intent);
            }
        });

        stopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), MdmStopDetailActivity.class);
                intent.putExtra("com.jalvovik.mdm.Stop", stopCodeFromPreferencesToLong.getStopCode());
				intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, stopCodeFromPreferencesToLong.getRouteStopSeq());
                selectedCardId = view.getId();
                view.getContext().startActivity(intent);
            }
        });

		// Same arrival and departure formatting as in onBindViewHolder, applied to the held stop.
		String requiredArrivalTimeHour = stopFromPreferences.getRequiredArrivalTimeHour();
		String requiredArrivalTimeMinute = stopFromPreferences.getRequiredArrivalTimeMinute();

		StringBuilder sbArrivalTime = new StringBuilder();
		if(requiredArrivalTimeHour != null && ! requiredArrivalTimeHour.isEmpty()) {
			sbArrivalTime.append(requiredArrivalTimeHour);
			sbArrivalTime.append(":");
			if (requiredArrivalTimeMinute != null && ! requiredArrivalTimeMinute.isEmpty()) {
				if (requiredArrivalTimeMinute.length() == 1)
					sbArrivalTime.append("0" + requiredArrivalTimeMinute);
				else
					sbArrivalTime.append(requiredArrivalTimeMinute);
			} else
				sbArrivalTime.append("00");
		}
		String requiredDepartureTimeHour = stopFromPreferences.getRequiredDepartureTimeHour();
		String requiredDepartureTimeMinute = stopFromPreferences.getRequiredDepartureTimeMinute();

		StringBuilder sbDepartureTime = new StringBuilder();

		if(requiredDepartureTimeHour != null && ! requiredDepartureTimeHour.isEmpty()){
			sbDepartureTime.append(requiredDepartureTimeHour);
			sbDepartureTime.append(":");
			if(requiredDepartureTimeMinute != null && ! requiredDepartureTimeMinute.isEmpty()) {
				if (requiredDepartureTimeMinute.length() == 1)
					sbDepartureTime.append("0" + requiredDepartureTimeMinute);
				else
					sbDepartureTime.append(requiredDepartureTimeMinute);
			}else
				sbDepartureTime.append("00");
		}

		StringBuilder sbArrivalDepartureTime = new StringBuilder();
		sbArrivalDepartureTime.append(theContext.getString(R.string.arrival));

		if(sbArrivalTime.length() > 0)
			sbArrivalDepartureTime.append(sbArrivalTime.toString());
		else
			sbArrivalDepartureTime.append("-- : --");

		sbArrivalDepartureTime.append(theContext.getString(R.string.arrival_departure_separator));
		sbArrivalDepartureTime.append(theContext.getString(R.string.departure));

		if(sbDepartureTime.length() > 0)
			sbArrivalDepartureTime.append(sbDepartureTime.toString());
		else
			sbArrivalDepartureTime.append("-- : --");

		TextView timesDescription = (TextView) V.findViewById(R.id.shadow_timesDescription);
		timesDescription.setText(sbArrivalDepartureTime.toString());
				
		// Map button
		final ImageView mapButton = (ImageView) V.findViewById(R.id.shadow_mapButton); 
		String maps = getMapUri(stopFromPreferences);
		if(maps !=  null && !maps.isEmpty()){
			mapButton.setImageResource(R.drawable.ic_maps_active);
			mapButton.setAlpha(1.0F);
		}
		else{
			mapButton.setImageResource(R.drawable.ic_maps);
			mapButton.setAlpha(0.5F);
		}
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The map click reads the first held stop from draggedStop at click time rather
				// than the stop captured when the card was built.
				MdmStopVo stopFromPreferences = draggedStop.get(0);

				String maps = getMapUri(stopFromPreferences);
				if (maps != null && !maps.isEmpty()) {
					Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(maps));
					Intent mapIntent = new Intent(Intent.ACTION_VIEW);
					mapIntent.setData(location);
					view.getContext().startActivity(mapIntent);
				}
			}
		});

		String cardTagString = stopFromPreferences.getStopCode();
		V.setTag(cardTagString);
		
		// close button for clip board.
		ImageButton closeButton = (ImageButton) V.findViewById(R.id.shadowclose);
		// Closing puts the stop back without a swap: its sequence is kept and the moved-stop
		// preference for it is cleared.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveCardFromClipboardToRecyclerView((MdmStopListActivity)context, currentDragPosition, false, false);			
			}
		});
		
		return V;
			
		}

		
		/**
		 * Drag shadow a little smaller than the card, touched at its centre. For a 400x120 view
		 * the shadow is 350x95 with the touch point at (175, 47). The static gray drawable only
		 * receives bounds; the drawing itself is left to the base class, which draws the view.
		 */
		private static class MyDragShadowBuilder extends View.DragShadowBuilder {

	        private static Drawable shadow;

	        public MyDragShadowBuilder(View v) {
	            super(v);
	            shadow = new ColorDrawable(Color.GRAY);
	        }

	        @Override
	        public void onProvideShadowMetrics (Point size, Point touch) {
	            int width, height;

	            width = getView().getWidth() - 50;
	            height = getView().getHeight() - 25;
	            shadow.setBounds(0, 0, width, height);
	            size.set(width, height);
	            touch.set(width / 2, height / 2);
	        }

	        @Override
	        public void onDrawShadow(Canvas canvas) {
	            super.onDrawShadow(canvas);
	        }
	    }

	    /**
	     * Starts the platform drag of a row: negative padding and a fixed background mark the
	     * dragged card, and the ClipData carries the row tag as HTML-typed text. Flags 0 keep the
	     * drag inside this app's windows. Afterwards the card gets the drag-end listener and the
	     * clipboard gets the drop listener.
	     */
	    private void performDraggingOperation(final ViewHolder holder){
	    	
	    	CardViewDragListener cardViewDragListener = new CardViewDragListener();
			holder.mCardView.setPadding(-15, -15, -15, -15);
			ClipData.Item item = new ClipData.Item(holder.mCardView.getTag().toString());
			String[] stringArray = { ClipDescription.MIMETYPE_TEXT_HTML };
			ClipData dragData = new ClipData(holder.mCardView.getTag().toString(), stringArray, item); //mCardView
			holder.mCardView.findViewById(R.id.card_view).setBackgroundColor(Color.parseColor("#A3B5C1")); 
			MdmStopListAdapter.MyDragShadowBuilder myShadow = new MdmStopListAdapter.MyDragShadowBuilder(holder.mCardView.findViewById(R.id.card_view));
			showTargetView();
			
			holder.mCardView.startDrag(dragData,//data to be dragged
					myShadow,//drag shadow
					null,//local data about the drag and drop operation
					0//flags
					);
			
			//drag listener for the card view
			holder.mCardView.setOnDragListener(cardViewDragListener);
			
			//drag listener for the clipboard
			clipboardDragListener clipboardDragListener = new clipboardDragListener();
			targetView.setOnDragListener(clipboardDragListener);
	    }

	/**
	 * Shows the clipboard panel and hides the delivery toolbar; hideClipboard does the reverse.
	 */
	private void showTargetView(){
		targetView.setVisibility(View.VISIBLE);
		((MdmStopListActivity) context).findViewById(R.id.delivery_toolbar).setVisibility(View.GONE);
	}

    /**
     * Puts the last held stop back into the list and the stop table. With fromStopSwap it first
     * gives the stop a new route stop sequence relative to position and records the move; without
     * it the stop returns with its old sequence. It then clears the persisted clipboard stop,
     * re-sorts, redraws and hides the clipboard once draggedStop is empty.
     */
    public void moveCardFromClipboardToRecyclerView(MdmStopListActivity activity, int position, boolean fromStopSwap, boolean isAdvncDest){
        ArrayList<MdmStopVo> tempDraggedStop = draggedStop;
        MdmStopVo stopCopy = tempDraggedStop.get(tempDraggedStop.size() -1);
        makeClipBoardCardVisible();

        MdmStopDao dao = new MdmStopDao(context);
        dao.open();
        if(fromStopSwap){
            //set stop swap value
            stopCopy.setStopSwitch(true);

            // bd is the sequence of the row after position, or null when position is the last row;
            // bd1 is the sequence of the row at position.
            BigDecimal bd = position < mDataset.size() - 1 ? new BigDecimal(mDataset.get(position + 1).getRouteStopSeq()) : null;
            BigDecimal bd1 = new BigDecimal(mDataset.get(position).getRouteStopSeq());
            BigDecimal bd_stopseq;

            // The advance-to-destination choice ignores the neighbours. On a dynamic route the
            // stop goes one past the last stop's sequence (e.g. 12 gives 13); otherwise it takes
            // half of the first stop's sequence (e.g. 10 gives 5), which sorts before it.
            if(isAdvncDest){
				dao.open();
				if(activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){

					MdmStopVo lastStop = dao.getLastStop();
					BigDecimal bd_lastStopSeq = new BigDecimal(lastStop.getRouteStopSeq());
					bd_stopseq = bd_lastStopSeq.add(new BigDecimal(1));//+1 last stop
				}else{
					MdmStopVo firstStop = dao.getFirstStop();
					BigDecimal bd_firstSeq = new BigDecimal(firstStop.getRouteStopSeq());
					bd_stopseq = bd_firstSeq.divide(new BigDecimal(2));
				}
			}else{
				// Without that choice the stop lands midway between the row and the next one, e.g.
				// 3 and 4 give 3.5. When the row is the last, half of 0.00001 is added, so 7 gives
				// 7.000005.
				BigDecimal difference = new BigDecimal("0.00001");
				bd_stopseq = bd == null ?  bd1.add(difference.divide(new BigDecimal(2))) : bd1.add(bd).divide(new BigDecimal(2));
			}
                stopCopy.setStopSwap("0");
                stopCopy.setRouteStopSeq(bd_stopseq.toString());
                // Save the current stop swapped route stop sequence
				activity.saveStringPreferences(stopCopy.getRouteStopSeq(), stopCopy.getRouteStopSeq());
        }
		else{
			// This stop skipped so remove the route stop sequence from this stop
			activity.saveStringPreferences(stopCopy.getRouteStopSeq(), null);
		}
        dao.insertStop(stopCopy);
        mDataset.add(stopCopy);

        // Clearing the persisted object stops the constructor from restoring a stop that is back
        // in the list.
        ComplexPreferences complexPrefrences = ComplexPreferences.getComplexPreferences(context,
                "object_prefs", Context.MODE_PRIVATE);
        complexPrefrences.clearObject();
        complexPrefrences.commit();
        if(activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){
            Collections.sort(mDataset, MdmStopVo.stopSequenceDescendingSort);
        }
        else{
            Collections.sort(mDataset, MdmStopVo.stopSequenceSort);
        }
        // Only a swap shows the toast and logs a moved-stop event, with the full argument set from
        // version 990 and the short form from 970.
        if(fromStopSwap){
            String displayText = activity.getString(R.string.stop_swap_toast_message);
            Toast.makeText(context, displayText, Toast.LENGTH_LONG).show();

			if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
			    activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_MOVED_STOP, stopCopy.getStopCode(),
                        null, null, null,
                        null, null, null,
                        null, stopCopy.getRouteStopSeq(),
						Integer.valueOf(stopCopy.getRouteStopInstanceNumber()));
			} else if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_MOVED_STOP, stopCopy.getStopCode());
            }
        }
        notifyDataSetChanged();
		// removing the description view (i.e Drop card here)
        targetView.removeViewAt(targetView.getChildCount() - 1); 
        // A new list replaces the static one, while tempDraggedStop keeps the old list.
        draggedStop = new ArrayList<>();
		// With fewer than two children left the clipboard is hidden at once; the delayed check
		// below hides it as well if nothing new is held 100 ms later.
		if(targetView.getChildCount() < 2){
			hideClipboard();
		}
		//hide empty clip board
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(draggedStop.size() == 0){
					hideClipboard();
				}
			}
		}, 100);	
	}
	
	/**
	 * Re-sorts in the route's order, redraws every row and shows the clipboard panel with the
	 * toolbar hidden.
	 */
	public void rebuildRecyclerView(){
		if(((MdmStopListActivity) context).getBoolPreferences(MdmStopListActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){
			Collections.sort(mDataset, MdmStopVo.stopSequenceDescendingSort);
		}
		else{
			Collections.sort(mDataset, MdmStopVo.stopSequenceSort);
		}
		notifyDataSetChanged();
		showTargetView();
	}
		
	// hide the empty clip board
	private void hideClipboard(){
		isDropDone = false;
		MdmStopListActivity activity = (MdmStopListActivity)context;
		((AutoCompleteTextView) activity.findViewById(R.id.scanEditText)).setText("");
		targetView.setVisibility(View.GONE);
		targetView.removeAllViews();
		targetView.invalidate();
		activity.findViewById(R.id.delivery_toolbar).setVisibility(View.VISIBLE);
	}
	
	// On card click: drop the dragged stop onto this card, or open the stop when nothing is being dragged
	private void cardClick(final MdmStopListActivity activity, View view, final int position){
		// A held stop turns the click into a request to insert it at this card, behind a
		// confirmation dialog.
		if(draggedStop.size() > 0){

			// The last row may not be an insert target when it is a warehouse; getIsWarehouse is
			// called on directly, so it has to be non-null here.
			if(position == mDataset.size() - 1 && mDataset.get(position).getIsWarehouse().equals("1")) {
				activity.showErrorMessage(activity.getString(R.string.cannot_move_after_warehouse));
				return;
			}

			MdmStopDao dao = new MdmStopDao(context);
			dao.open();

			// Reference stop for the special dialog: the database's last stop on a dynamic route,
			// the first listed row in touch mode, otherwise the database's first stop.
			MdmStopVo firstStop;
			if(activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)){
				firstStop = dao.getLastStop();
			}
			else if (activity.enableTouchMode) {
				firstStop = mDataset.get(0);
			} else {
				firstStop = dao.getFirstStop();
			}
			// Clicking the reference stop shows the dialog that can also choose advance to
			// destination, passed through as isAdvncDest; any other card gets a plain yes/no
			// confirmation.
			if(firstStop.getRouteStopSeq().equals(mDataset.get(position).getRouteStopSeq())){
				CustomConfirmDialog customDialog = CustomConfirmDialog.newInstance(
						activity.getString(R.string.first_stop_swap_message, draggedStop.get(0).getStopCode(),
								mDataset.get(position).getStopCode()));
				customDialog.setDialogResult(new CustomConfirmDialog.DialogResult() {
					public void processResult(boolean confirmedForStopAdvanced, boolean isAdvncDest) {
						if(confirmedForStopAdvanced){
						    if(!isAdvncDest)
							    moveCardFromClipboardToRecyclerView(activity, position, true, false);
						    else
                                moveCardFromClipboardToRecyclerView(activity, position, true, true);
						}
					}
				});
				customDialog.show(activity.getFragmentManager(), "customDailog");
			}else{
				String msg = activity.getString(R.string.stop_swap_message,
						draggedStop.get(0).getStopCode(),
						mDataset.get(position).getStopCode());
				YesNoDialogFragment dialog = null;
				if (position < mDataset.size()) {
					dialog = YesNoDialogFragment.newInstance(msg, true);
					dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
						public boolean processResult(boolean confirmed) {
							if (confirmed) {
								moveCardFromClipboardToRecyclerView(activity, position, true, false);
							}
							return true;
						}
					});
				}
				dialog.show(activity.getFragmentManager(), "warningDialog");
					}
		}else {
			// Nothing held: records the clicked position on the activity before opening anything.
			activity.CURRENT_CARD_VIEW_POSITION = position;
			// From version 980, a non-warehouse stop runs the sync log task on a single-thread
			// executor. shutdown lets the queued task finish and then releases the thread. The
			// manifest number is parsed from a preference that defaults to "0".
			if (MdmVersionUtil.isGreaterThanOrEqualTo980() &&
					"0".equals(mDataset.get(position).getIsWarehouse())) {
				// dismiss the spinner dialog
				activity.dismissSpinnerDialog();

				String selectedStopId = mDataset.get(position).getStopCode();
				String selectedRouteStopSeq = mDataset.get(position).getRouteStopSeq();
				int selectedRouteStopInstanceNum = mDataset.get(position).getRouteStopInstanceNumber();
				ExecutorService executor = Executors.newSingleThreadExecutor();
				GetSyncLogUpdatesTaskRequest getSyncLogUpdatesTaskRequest = new GetSyncLogUpdatesTaskRequest();
				getSyncLogUpdatesTaskRequest.setUserName(MdmApplication.userName);
				getSyncLogUpdatesTaskRequest.setSessionId(MdmApplication.sessionId);
				getSyncLogUpdatesTaskRequest.setManifestNumber(Integer.parseInt(activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, "0")));
				getSyncLogUpdatesTaskRequest.setStopCode(selectedStopId);
				getSyncLogUpdatesTaskRequest.setRouteStopInstanceNumber(selectedRouteStopInstanceNum);
				getSyncLogUpdatesTaskRequest.setNewSequenceNumber(selectedRouteStopSeq);
				getSyncLogUpdatesTaskRequest.setSyncLogId(activity.getIntegerPreferences(MdmBaseActivity.APP_CURRENT_SYNC_LOG_ID, 0));
				getSyncLogUpdatesTaskRequest.setTouchModeUsed(true);
				getSyncLogUpdatesTaskRequest.setVisitId(mDataset.get(position).getCurrentVisitId());
				getSyncLogUpdatesTaskRequest.setIsRequestFromStartStop(true);
				executor.execute(new GetSyncLogUpdatesTask(activity, getSyncLogUpdatesTaskRequest));
				executor.shutdown();
			}
			else if (activity.getTouchModeInSharedPreferences() == 0 && !activity.enableTouchMode) {//touch mode disabled
				Intent intent = new Intent(view.getContext(), MdmStopDetailActivity.class);
				intent.putExtra("com.jalvovik.mdm.Stop", mDataset.get(position).getStopCode());
				intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, mDataset.get(position).getRouteStopSeq());
				selectedCardId = view.getId();
				view.getContext().startActivity(intent);
			} else {
				activity.showStopActionPicker(mDataset.get(position).getStopCode(),
						mDataset.get(position).getRouteStopSeq());
			}
		}
	}
	
	@Override
    public int getItemCount() {
        return mDataset.size();
    }
	
	/**
	 * Holds the row root; the touch helper highlights it in light gray while an item is selected
	 * and resets it to 0, which is transparent, when cleared.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		public LinearLayout mCardView;

		public ViewHolder(LinearLayout v) {
			super(v);
			mCardView = v;
		}
		
		@Override
	    public void onItemSelected() {
	        itemView.setBackgroundColor(Color.LTGRAY);
	    }

	    @Override
	    public void onItemClear() {
	        itemView.setBackgroundColor(0);
	    }
	}
	
	// Coordinates when available, otherwise the formatted address
	private String getMapUri(MdmStopVo stopVo) {
		String latitude  = stopVo.getLatitude();
		String longitude = stopVo.getLongitude();

		StringBuilder sb = new StringBuilder();
		// Coordinates are used only when both latitude and longitude are non-empty, giving e.g.
		// "45.5,-73.6".
		if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
			sb.append(stopVo.getLatitude());
			sb.append(",");
			sb.append(stopVo.getLongitude());
		} else {
			sb.append(getAddressString(stopVo));
			
		}
		return sb.toString();
	}
	
	/**
	 * Joins the non-empty address parts with ", " and puts the postal code after a single space.
	 * For example address1 "A", city "B" and postal "P" give "A, B P", and a postal code alone
	 * gives "P" with no leading space.
	 */
	private String getAddressString(MdmStopVo stopVo) {
		String address1 = stopVo.getAddress1();
		String address2 = stopVo.getAddress2();
		String address3 = stopVo.getAddress3();
		String city = stopVo.getCity();
		String stateProv = stopVo.getStateProvinceCode();
		String country = stopVo.getCountryCode();
		String postal = stopVo.getZipPostalCode();

		StringBuilder sb = new StringBuilder();
		if (address1 != null && !address1.isEmpty())
			sb.append(address1);
		if (address2 != null && !address2.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(address2);
		}
		if (address3 != null && !address3.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(address3);
		}
		if (city != null && !city.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(city);
		}
		if (stateProv != null && !stateProv.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(stateProv);
		}
		if (country != null && !country.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(country);
		}
		if (postal != null && !postal.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(postal);
		}
		return sb.toString();
	}
	
	/**
	 * Same joining rules as getAddressString, but it reads the stop from mDataset by index.
	 */
	private String buildFullAddress(int position) {
		String address1 = mDataset.get(position).getAddress1();
		String address2 = mDataset.get(position).getAddress2();
		String address3 = mDataset.get(position).getAddress3();
		String city = mDataset.get(position).getCity();
		String stateProv = mDataset.get(position).getStateProvinceCode();
		String country = mDataset.get(position).getCountryCode();
		String postal = mDataset.get(position).getZipPostalCode();

		StringBuilder sb = new StringBuilder();
		if (address1 != null && !address1.isEmpty())
			sb.append(address1);
		if (address2 != null && !address2.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(address2);
		}
		if (address3 != null && !address3.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(address3);
		}
		if (city != null && !city.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(city);
		}
		if (stateProv != null && !stateProv.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(stateProv);
		}
		if (country != null && !country.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(country);
		}
		if (postal != null && !postal.isEmpty()) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(postal);
		}
		return sb.toString();
	}

	/**
	 * Returns true for every event, which keeps the clipboard receiving events for the whole drag.
	 * A drop sets the flag read at drag end, schedules the row removal and makes the clipboard
	 * children visible.
	 */
	class clipboardDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {

			final int action = event.getAction();
			switch (action) {

			case DragEvent.ACTION_DROP:

				isDropDone = true;
				removeCardFromRecyclerView();
				makeClipBoardCardVisible();
				break;

			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * At drag end it checks whether a drop happened and the clipboard holds only the placeholder.
	 * If so, it posts a step that removes this row view from its parent and adds the clipboard
	 * card built from currentDragPosition. Otherwise it tears the clipboard down and redraws the
	 * list.
	 */
	class CardViewDragListener implements View.OnDragListener {
		
		@Override
		public boolean onDrag(View v, DragEvent event) {

			final int action = event.getAction();
			boolean result = true;
			switch (action) {

			case DragEvent.ACTION_DRAG_ENDED:
				if (isDropDone && targetView.getChildCount() == 1) {
					v.post(new Runnable() {
					    @Override
					    public void run() {
					    	((ViewGroup) v.getParent()).removeView(v);
							View V = createClipboardCardView(null);
							targetView.addView(V);
					    }
					});
				} else {
					hideClipboard();
					rebuildRecyclerView();
				}
				break;

			default:
				break;
			}
			return result;
		}
	}

	/**
	 * Id of the last view whose click started an activity; it is 0 until such a click happens.
	 */
	public int getSelectedCardId(){
		return selectedCardId;
	}
}
