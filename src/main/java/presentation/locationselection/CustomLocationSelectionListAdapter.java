/*
 * Fills each row of the location picker list from a LocationSelectionDataItem, drawing either a
 * country heading or a city and state row. getView reuses a recycled row when given one, and
 * otherwise inflates the row layout and attaches a holder that finds and caches its child views on
 * first request. setValues reads those views through the holder into the adapter's own fields,
 * which nullFields clears before every row. It marks the row whose location equals the one passed
 * to the constructor.
 */
package presentation.locationselection;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import source.db.location.Location;

public class CustomLocationSelectionListAdapter extends ArrayAdapter<LocationSelectionDataItem> {

	private TextView city = null;

	private TextView state = null;

	private TextView title = null;
	
	/**
	 * Location whose getLocation() value identifies the row to mark as selected; null marks no
	 * row.
	 */
	private Location location = null;

	private ImageView selectedImage = null;
	
	private RelativeLayout parentRL = null;
	
	private LayoutInflater mInflater;

	/**
	 * textViewResourceId only reaches ArrayAdapter; getView inflates its own row layout through
	 * minflater.
	 */
	public CustomLocationSelectionListAdapter(Context context, int textViewResourceId, List<LocationSelectionDataItem> objects, LayoutInflater minflater, Location location) {
		super(context, textViewResourceId, objects);
		this.mInflater = minflater;
		this.location = location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the data item for this position
		LocationSelectionDataItem rowData = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {

			// With no parent given the row is not attached here; the ListView adds it once getView
			// returns it.
			convertView = mInflater.inflate(R.layout.location_selection_listview, null);

			// Create ViewHolder
			LocationSelectionViewHolder holder = new LocationSelectionViewHolder(convertView);

			// Store holder in the view
			convertView.setTag(holder);
			
		}
		
		// Populate ViewHolder
		LocationSelectionViewHolder holder = (LocationSelectionViewHolder) convertView.getTag();

		// The view fields are shared by every getView call, so they are cleared before this row
		// fills them.
		nullFields();

		setValues(rowData, holder);

		return convertView;

	}

	private void setValues(LocationSelectionDataItem item, LocationSelectionViewHolder holder) {
		// A recycled row keeps whatever state it showed last, so each branch sets the visibility
		// of all four views, not just the ones it uses.
		if (item.isFirstForCountry) {
			city = holder.getCity();
			city.setVisibility(View.GONE);
			state = holder.getState();
			state.setVisibility(View.GONE);
			selectedImage = holder.getSelectedImage();
			selectedImage.setVisibility(View.GONE);
			title = holder.getTitle();
			title.setVisibility(View.VISIBLE);
			title.setText(item.location.getCountry());
			parentRL = holder.getParentRL();
			parentRL.setBackgroundDrawable(null);
		} else {
			city = holder.getCity();
			city.setText(item.location.getCity());
			city.setVisibility(View.VISIBLE);
			state = holder.getState();
			state.setText(item.location.getState());
			state.setVisibility(View.VISIBLE);
			selectedImage = holder.getSelectedImage();
			selectedImage.setVisibility(View.VISIBLE);
			// A null stored location marks no row. Otherwise only a row whose getLocation() equals
			// the stored one gets the marker. Other rows have their image cleared so a recycled
			// row drops an old marker.
			if (location == null) {
				selectedImage.setImageDrawable(null);
			} else if (this.location.getLocation().equals(item.location.getLocation())) {
				selectedImage.setImageResource(R.drawable.locationselected);
			} else {
				selectedImage.setImageDrawable(null);
			}
			title = holder.getTitle();
			title.setVisibility(View.GONE);
			// A row recycled from a heading gets the layout's list background back.
			parentRL = holder.getParentRL();
			parentRL.setBackgroundResource(R.layout.list_bg);
		}
	}

	private void nullFields() {
		city = null;
		state = null;
		title = null;
		selectedImage = null;
		this.parentRL = null;
	}

	/*******************************
	 * INNER CLASS : ViewHolder Pattern
	 * 
	 *******************************/

	private class LocationSelectionViewHolder {

		protected ImageView selectedImage;
		protected TextView city;
		protected TextView state;
		protected TextView title;
		protected RelativeLayout parentRL;

		/**
		 * Row the getters search; each getter looks up its child by id on first call and returns
		 * the cached field afterwards, so findViewById runs at most once per view per row.
		 */
		private View mRow;

		public LocationSelectionViewHolder(View row) {

			mRow = row;

		}

		public RelativeLayout getParentRL() {
			if (null == parentRL) {
				parentRL = (RelativeLayout) mRow.findViewById(R.id.parentRL);
			}

			return parentRL;
		}

		public ImageView getSelectedImage() {
			if (null == selectedImage) {
				selectedImage = (ImageView) mRow.findViewById(R.id.selectedImage);
			}

			return selectedImage;
		}

		public TextView getCity() {
			if (null == city) {
				city = (TextView) mRow.findViewById(R.id.city);
			}

			return city;
		}

		public TextView getState() {
			if (null == state) {
				state = (TextView) mRow.findViewById(R.id.state);
			}

			return state;
		}

		public TextView getTitle() {
			if (null == title) {
				title = (TextView) mRow.findViewById(R.id.title);
			}

			return title;
		}

	}

}
