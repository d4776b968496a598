/*
 * Binds realtime departure items to rows of the realtime_departure_listview layout. getView reuses
 * a recycled row when it is given one; otherwise it inflates a new row and attaches a view holder
 * as the row's tag. The holder looks up each TextView once and caches it, and setValues writes the
 * route, headsign and departure time through it.
 */
package presentation.plannedtrip.timedetails.realtimedepartures;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomRealtimeDepartureListAdapter extends ArrayAdapter<RealtimeDepartureDataItem> {

	/**
	 * Scratch references to the current row's TextViews. nullFields clears them and setValues
	 * reassigns them on every getView call, so they only ever point at the row bound last.
	 */
	private TextView route = null;
	private TextView headsign = null;
	private TextView minutesToDeparture = null;
	private LayoutInflater mInflater;

	public CustomRealtimeDepartureListAdapter(Context context,
			int resource, List<RealtimeDepartureDataItem> objects,
			LayoutInflater minflater) {
		super(context, resource, objects);
		mInflater = minflater;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		RealtimeDepartureDataItem rowData = getItem(position);

		if(convertView==null){
			convertView = mInflater.inflate(R.layout.realtime_departure_listview, null);
			RealtimeDepartureViewHolder holder = new RealtimeDepartureViewHolder(convertView);
			convertView.setTag(holder);
		}	                 

		RealtimeDepartureViewHolder holder = (RealtimeDepartureViewHolder) convertView.getTag();
		nullFields();
		setValues(rowData, holder);

		return convertView;
	}

	private void setValues(RealtimeDepartureDataItem item, RealtimeDepartureViewHolder holder) {    	
		route = holder.getRoute();
		route.setText(item.route);

		headsign = holder.getHeadsign();    	
		headsign.setText(item.headsign);

		minutesToDeparture = holder.getMinutesToDeparture();
		// A zero minute count shows "Now", and any other value gets a suffix, so 7 becomes "7
		// min".
		if(item.minutesToDeparture != 0)
			minutesToDeparture.setText(item.minutesToDeparture + " min");
		else
			minutesToDeparture.setText("Now");    	
	}

	private void nullFields() {
		route = null;
		headsign = null;
		minutesToDeparture = null;
	}

	private class RealtimeDepartureViewHolder {
		protected TextView route;
		protected TextView headsign;
		protected TextView minutesToDeparture;
		private View mRow;

		public RealtimeDepartureViewHolder(View row) {
			mRow = row;
		}

		/**
		 * Each getter calls findViewById only on its first use for a row and returns the cached
		 * view after that.
		 */
		public TextView getRoute() {
			if(route == null)
				route = (TextView) mRow.findViewById(R.id.route);
			return route;
		}

		public TextView getHeadsign() {
			if(headsign == null)
				headsign = (TextView) mRow.findViewById(R.id.headsign);
			return headsign;
		}

		public TextView getMinutesToDeparture() {
			if(minutesToDeparture == null)
				minutesToDeparture = (TextView) mRow.findViewById(R.id.minutesToDeparture);
			return minutesToDeparture;
		}
	}
}
