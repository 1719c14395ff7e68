/*
 * Binds drawer menu rows of three kinds: a switch row, a divider row and a plain icon-and-title
 * row. Views are inflated once per recycled row and cached in a ViewHolder stored as the view's
 * tag. Each bind then shows or hides the icon, title, switch and divider to match the row's kind.
 * A switch row's checked state finally comes from the show-visited-stops shared preference.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmStopListActivity;

import java.util.List;

/**
 * Drawer Navigation Adapter. 
 */
public class DrawerNavigationAdapter extends ArrayAdapter<RowItem> {

	/**
	 * Context used for the inflater and for reading the default shared preferences.
	 */
	Context context;
	
	public DrawerNavigationAdapter(Context context, int resourceId, List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	/* private view holder class */
    private class ViewHolder {
        ImageView imageView;
        Switch aSwitch;
        TextView txtTitle;
        TextView listViewDivider;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final RowItem rowItem = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Visibility and the divider styling are set on every bind, so a recycled
		// convertView is set up for the row it now shows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemIcon);
			holder.aSwitch = (Switch) convertView.findViewById(R.id.itemConfigSwitch);
			holder.listViewDivider = (TextView) convertView.findViewById(R.id.listViewDivider);
		    convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
			if(rowItem.isSwitch()) {
				holder.txtTitle.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.listViewDivider.setVisibility(View.GONE);
				holder.aSwitch.setVisibility(View.VISIBLE);
				// This checked state is provisional: the preference read at the end of getView
				// overwrites it for every switch row.
				if(rowItem.isSwitchSetOn()) {
					holder.aSwitch.setChecked(true);
				} else {
					holder.aSwitch.setChecked(false);
				}
			} else if(rowItem.isListDivider()) {
				holder.txtTitle.setVisibility(View.GONE);
				holder.aSwitch.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
				holder.listViewDivider.setVisibility(View.VISIBLE);
				holder.listViewDivider.setBackgroundColor(Color.LTGRAY);
				// Draws a thin gray bar; setHeight takes pixels, so the divider is 5 px tall
				// whatever the screen density.
				holder.listViewDivider.setHeight(5);
			} else {
				holder.txtTitle.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.aSwitch.setVisibility(View.GONE);
				holder.aSwitch.setChecked(false);
				holder.listViewDivider.setVisibility(View.GONE);
			}
		
		// Divider rows skip icon and title, so a recycled view keeps its earlier image and text
		// there, hidden by the GONE visibility set above.
		if(!rowItem.isListDivider()) {
			holder.imageView.setImageResource(rowItem.getImageId()); 
	        holder.txtTitle.setText(rowItem.getTitle());
	        holder.aSwitch.setText("");  
		}
		
		if(rowItem.isSwitch()) {
			// The stored show-visited-stops flag, false when unset, decides the switch state, so
			// the row follows the preference rather than the RowItem's own setting.
			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean showVisitedStops = mPreferences.getBoolean(MdmStopListActivity.APP_CURRENT_ROUTE_SHOW_VISITED_STOPS , false);
			if(showVisitedStops) {
	        	holder.aSwitch.setChecked(true);
			} else {
	        	holder.aSwitch.setChecked(false);
			}
		}
		return convertView;
	}

}
