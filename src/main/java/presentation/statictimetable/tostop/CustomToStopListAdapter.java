/*
 * Turns a list of ToStopData into list rows that show each stop's name and address. getView
 * inflates a new row only when the list hands it no recycled one, and stores a ViewHolder as that
 * row's tag so later reuses of the row skip the view lookups.
 */
package presentation.statictimetable.tostop;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomToStopListAdapter extends ArrayAdapter<ToStopData> {

	private class ViewHolder {
		private TextView name = null;
		private TextView address = null;
		private View mRow;
		
		public ViewHolder(View row) {
			mRow = row;
		}
		public TextView getName() { 
			// Looks the view up on first use only and caches it, so each row calls findViewById at
			// most once per field.
			if (name == null) {
				name = (TextView)mRow.findViewById(R.id.name);
			}
			return name; 
		}
		public TextView getAddress() { 
			if (address == null) {
				address = (TextView)mRow.findViewById(R.id.address);
			}
			return address; 
		}
	}
	
	private LayoutInflater mInflater;
	
	public CustomToStopListAdapter(Context context,
			int textViewResourceId, List<ToStopData> objects, LayoutInflater minflater) {
		super(context, textViewResourceId, objects);
		mInflater = minflater;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Populate the content - return the row we are validating
		ToStopData rowData = getItem(position);
		ViewHolder holder;
				
		if (null == convertView) {
			//Load the layout for this and force it not to be assigned
			convertView = mInflater.inflate(R.layout.stop_selection_listview, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// Read from the tag on both paths, so a recycled row must have been built by this adapter
		// with its holder already set.
		holder = (ViewHolder)convertView.getTag();
				
		//Assign the name and address to the view
		TextView name = holder.getName();
		name.setText(rowData.stop.getName());		
		TextView address = holder.getAddress();
		address.setText(rowData.stop.getAddress());
		
		return convertView;
	}	
}
