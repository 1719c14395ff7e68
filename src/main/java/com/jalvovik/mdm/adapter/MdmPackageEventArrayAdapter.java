/*
 * Shows one row per event log, with an arrow icon for its type, the event's stop code and its
 * formatted time. getView reads straight from the list passed to the constructor and inflates a
 * new row on each call without reusing convertView.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.util.MdmDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MdmPackageEventArrayAdapter extends ArrayAdapter<MdmEventLogVo> {
	private final Context context;
	/**
	 * The same list the ArrayAdapter superclass holds; getView indexes it directly by position.
	 */
	private final ArrayList<MdmEventLogVo> eventLogList;

	public MdmPackageEventArrayAdapter(Context context, ArrayList<MdmEventLogVo> eventLogList) {
		super(context, R.layout.simple_package_event_item, eventLogList);
		this.context = context;
		this.eventLogList = eventLogList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MdmEventLogVo eventLog = eventLogList.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.simple_package_event_item, parent, false);
		ImageView deliveryTypeImageView = (ImageView) rowView.findViewById(R.id.deliveryOrPickupImage);
		// event types 27 and 7 show the picked-up arrow, 8, 21 and 1 the delivered arrow
		if(eventLog.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP ||
				eventLog.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP){
			deliveryTypeImageView.setImageResource(R.drawable.pickedup_arrow);
		}else if(eventLog.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE ||
				eventLog.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP ||
				eventLog.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED ){
			deliveryTypeImageView.setImageResource(R.drawable.delivered_arrow);
		}
		// Any event type outside both groups gets no image set here and keeps whatever the layout
		// defines.
		TextView stopCodeTextView = (TextView) rowView.findViewById(R.id.stopCodeTextView);
		stopCodeTextView.setText(eventLog.getEventStop());
		TextView timeTextView = (TextView) rowView.findViewById(R.id.eventTimeTextView);
		// The date part comes from MdmDataUtil, given yyyy-MM-dd as its default, and a 12-hour
		// time with an AM/PM marker is appended, so the time reads like 3:07:09 PM.
		final String dateTimePattern = MdmDataUtil.getDateTimeFormatPattern("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat(dateTimePattern.concat(" h:mm:ss aa"));
		String currentTime = df.format(eventLog.getEventDateTime());
		timeTextView.setText(currentTime);
		return rowView;
	}
}
