/*
 * Fills the rows of a suggestions list from BoredSuggestionsDataItem entries. getView inflates a
 * row layout only when no recycled view is passed in, and tags it with a view holder that looks up
 * each child view once. setValues then writes the item's title, shortened description, optional
 * image and distance into those views. The adapter's own view fields are cleared and reassigned on
 * every getView call, so they only point at the row currently being filled.
 */
package presentation.imbored.suggestions;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import source.util.LocationUtil;
import source.util.StringUtil;

public class CustomBoredSuggestionsListAdapter extends ArrayAdapter<BoredSuggestionsDataItem> {

	/**
	 * These point at the child views of whichever row setValues is filling; nullFields resets them
	 * before each fill.
	 */
	private TextView title = null;
	private TextView description = null;
	private ImageView smallImage = null;
	private TextView distance = null;
	private LayoutInflater mInflater;
    
	public CustomBoredSuggestionsListAdapter(Context context, int resource, List<BoredSuggestionsDataItem> objects, LayoutInflater minflater) {
        super(context, resource, objects);
		this.mInflater = minflater; 
    }
    
    /**
     * Caches a row's child views: each getter calls findViewById only on the first request and
     * returns the stored view after that.
     */
    private class BoredSuggestionsViewHolder {
    	private View mRow;
    	protected TextView title;
    	protected TextView description;
    	protected TextView distance;
    	protected ImageView smallImage;

    	public BoredSuggestionsViewHolder( View row ) {
			this.mRow = row;
		}
    	
    	public ImageView getSmallImage() {
    		if (smallImage == null) {
    			smallImage = (ImageView)mRow.findViewById(R.id.smallImage);
    		}
        	return smallImage;
    	}
    	
    	public TextView getTitle() {
    		if (title == null) {
        		title = (TextView)mRow.findViewById(R.id.title);
    		}
        	return title;
    	}
    	
    	public TextView getDescription() {
    		if (description == null) {
    			description = (TextView)mRow.findViewById(R.id.description);
    		}
        	return description;
    	}
    	
    	public TextView getDistance() {
    		if (distance == null) {
    			distance = (TextView)mRow.findViewById(R.id.distance);
    		}
        	return distance;
    	}

    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		BoredSuggestionsDataItem rowData = getItem(position);
        
		// A recycled row already carries its holder as its tag, so inflation and holder creation
		// happen only for new rows.
		if (convertView == null){
        	//Inflate the layout
            convertView = mInflater.inflate(R.layout.things_to_do_listview, null);
            
        	//Setup the view holder
            BoredSuggestionsViewHolder holder = new BoredSuggestionsViewHolder(convertView);
            convertView.setTag(holder);
        }
		
		BoredSuggestionsViewHolder holder = (BoredSuggestionsViewHolder) convertView.getTag();
		
		//Refresh the views
		nullFields();
		setValues(rowData, holder);
		
		return convertView;
    }
	
	private void setValues(BoredSuggestionsDataItem item, BoredSuggestionsViewHolder holder){
		this.title = holder.getTitle();
		title.setText(item.thingToDo.getTitle());
		
		this.description = holder.getDescription();
		// Descriptions over 200 characters are cut to their first 197 plus three dots, so a
		// 250-character text is shown as exactly 200 characters.
		if (item.thingToDo.getDescription().length() > 200){
			this.description.setText(item.thingToDo.getDescription().substring(0, 197) + "...");
		}
		else{
			this.description.setText(item.thingToDo.getDescription());
		}
		
		this.smallImage = holder.getSmallImage();
		// Visibility is set on both branches because a recycled row may still show the previous
		// item's image.
		if (StringUtil.isEmpty(item.thingToDo.getSmallImage())){
			this.smallImage.setVisibility(ImageView.GONE);
		}
		else{
			this.smallImage.setVisibility(ImageView.VISIBLE);
			try{
				this.smallImage.setImageBitmap(item.thingToDo.getSmallImageBitmap());
			}
			catch(Exception e){
				// Any failure while building the bitmap hides the image instead of stopping the
				// row from rendering.
				this.smallImage.setVisibility(ImageView.GONE);
			}
		}
		
		this.distance = holder.getDistance();
		// The item's distance is multiplied by 1000 before formatting, so a value of 2.5 reaches
		// formatTripDistance as 2500.
		this.distance.setText("Approx " + LocationUtil.formatTripDistance(getContext(), item.thingToDo.getDistanceFromUser().doubleValue() * 1000) + " away");
	}
	
	private void nullFields(){
		title = null;
		description = null;
		smallImage = null;
		distance = null;
	}
}
