/*
 * Fills each list row with a favourite trip's custom name, departure and arrival names and their
 * icons. getView reuses a recycled row when given one, otherwise inflates favourite_selection and
 * tags it with a FavouritesViewHolder. setValues then takes each child view from the holder and
 * writes the trip's values. The holder finds each child once with findViewById and keeps it, so
 * later binds of the same row skip the search.
 */
package presentation.home;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import source.db.favouritetrip.FavouriteTrip;
import source.helpers.DrawableItemHelper;
import source.util.StringUtil;

public class FavouriteTripSelectionListAdapter extends ArrayAdapter<FavouriteTripData> {
	    
	    private LayoutInflater mInflater;
	    
	    private TextView customName = null;
	    private TextView departureLocation = null;
	    private TextView arrivalLocation = null;
	    private ImageView departureImage = null;
	    private ImageView arrivalImage = null;

	    DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
	    
	    public FavouriteTripSelectionListAdapter(Context context, int resource,
	            List<FavouriteTripData> objects,LayoutInflater minflater) {
	        // The resource id only reaches ArrayAdapter; getView inflates
	        // R.layout.favourite_selection for new rows whatever id is passed here.
	        super(context, resource, objects);
	        mInflater = minflater;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	FavouriteTripData rowData = getItem(position);
	    	if (convertView == null) {
	    		convertView = mInflater.inflate(R.layout.favourite_selection, null);
	    		FavouritesViewHolder holder = new FavouritesViewHolder(convertView);
	    		convertView.setTag(holder);

	    	}

	    	// The tag was set when this row was inflated, in this call or in an earlier one for a
	    	// recycled view.
	    	FavouritesViewHolder holder = (FavouritesViewHolder)convertView.getTag();

	        // The adapter's fields are only scratch references for setValues, cleared before each
	        // bind so none points at a previous row.
	        nullFields();
	    	// favouriteTrip is read straight from the row item; a null trip would fail inside
	    	// setValues at its first getter.
	    	setValues(rowData.favouriteTrip, holder);		
	    	
	    	
	        return convertView;
	    }

	    private void setValues(FavouriteTrip item, FavouritesViewHolder holder) {
			customName = holder.getCustomName();
			customName.setText(item.getCustomName());
			
			// Only a non-empty custom name enlarges the text; a recycled row gets the layout's 14
			// back. The values are in scaled pixels (sp).
			if(!StringUtil.isEmpty(item.getCustomName()))
				customName.setTextSize(20);
			else
				customName.setTextSize(14);
			
			departureImage = holder.getDepartureImage();
			// Every value is rewritten on each bind, icons included, because a recycled row still
			// shows whatever the last trip put there.
			departureImage.setBackgroundResource(R.drawable.departureicon);

			departureLocation = holder.getDepartureLocation();
			departureLocation.setText(item.getFromName());

			arrivalImage = holder.getArrivalImage();
			arrivalImage.setBackgroundResource(R.drawable.arrivalicon);

			arrivalLocation = holder.getArrivalLocation();
			arrivalLocation.setText(item.getToName());

		}

	    private void nullFields(){
		    customName = null;
		    departureLocation = null;
		    arrivalLocation = null;
		    departureImage = null;
		    arrivalImage = null;
	    }
	    
	    // ViewHolder class
		private class FavouritesViewHolder {
			private View mRow;
			
			protected TextView customName = null;
		    protected TextView departureLocation = null;
		    protected TextView arrivalLocation = null;
		    private ImageView departureImage = null;
		    private ImageView arrivalImage = null;

			public FavouritesViewHolder(View row) {
				mRow = row;
			}
			
			/**
			 * The first call searches the row and later calls return the cached view; the other
			 * getters below work the same way.
			 */
			public TextView getCustomName() {
				if(customName == null)
				{
					customName = (TextView) mRow
					.findViewById(R.id.customName);
				}
				
				return customName;
			}

			public TextView getDepartureLocation() {
				if(departureLocation == null)
				{
					departureLocation = (TextView) mRow
					.findViewById(R.id.departureLocation);
				}
				
				return departureLocation;
			}

			public TextView getArrivalLocation() {
				if(arrivalLocation == null)
				{
					arrivalLocation = (TextView) mRow
					.findViewById(R.id.arrivalLocation);
				}
				
				return arrivalLocation;
			}

			public ImageView getDepartureImage() {
				if(departureImage == null)
				{
					departureImage = (ImageView) mRow
					.findViewById(R.id.departureImage);
				}
				
				return departureImage;
			}

			public ImageView getArrivalImage() {
				if(arrivalImage == null)
				{
					arrivalImage = (ImageView) mRow
					.findViewById(R.id.arrivalImage);
				}
				
				return arrivalImage;
			}
		}
		
	}
