/*
 * Binds each walking-direction item to one row of a list. getView inflates a row only when Android
 * offers no recycled one, and stores a view holder in the row's tag; the holder looks up its child
 * views lazily. setValues then writes the distance and details text, and picks an icon and the
 * distance visibility from the item's first/last flags or its relative direction. The three view
 * fields are shared scratch state: nullFields clears them before each bind and setValues refills
 * them from that row's holder.
 */
package presentation.walkingdirections;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import source.opentripplanner.ws.api.planner.plan.Step;

public class CustomWalkingDirectionsListAdapter extends ArrayAdapter<WalkingDirectionsDataItem> {

	/**
	 * Point at the views of the row being bound, and only during one setValues call.
	 */
	private TextView distance=null;
	private TextView details=null;
	private ImageView directionImage=null;
    /**
     * Supplied by the caller and used to inflate every fresh row.
     */
    private LayoutInflater mInflater;
    
    public CustomWalkingDirectionsListAdapter(Context context, int resource, List<WalkingDirectionsDataItem> objects, LayoutInflater minflater) {
		super(context, resource, objects);
		mInflater=minflater;
	}
	
    @Override
    public View getView(int position,  View convertView, ViewGroup parent){

    	WalkingDirectionsDataItem rowData = getItem(position);					

        // A recycled row already carries a holder in its tag, so inflation and holder creation
        // happen only for new rows.
        if (convertView==null){
            convertView=mInflater.inflate(R.layout.walking_directions_listview,null);
            WalkingDirectionsViewHolder holder=new WalkingDirectionsViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Valid for both new and recycled rows, because every new row gets its tag set just above.
        WalkingDirectionsViewHolder holder=(WalkingDirectionsViewHolder)convertView.getTag();
        
        nullFields();
        setValues(rowData, holder);
        
        return convertView;
    }
    
    private void setValues(WalkingDirectionsDataItem rowData, WalkingDirectionsViewHolder holder) {
    	
    	distance=holder.getDistance(); 
		distance.setText(rowData.distance);
		
		details=holder.getDetails(); 
		details.setText(rowData.details);
		
		directionImage=holder.getDirectionImage();
		
		// The first-step flag is checked before the last-step flag, and both before direction. An
		// item with both flags set shows the departure icon with its distance visible.
		if (rowData.isFirstStep) {
			directionImage.setBackgroundResource(R.drawable.departureicon);
			distance.setVisibility(View.VISIBLE);
		} else if (rowData.isLastStep) {
			directionImage.setBackgroundResource(R.drawable.arrivalicon);
			// The arrival row hides its distance.
			distance.setVisibility(View.GONE);
		} else if (rowData.direction!=null) {
			// A direction outside these groups shows no icon, so a recycled row drops the icon it
			// showed before.
			if (rowData.direction.equals(Step.RelativeDirection.HARD_LEFT) || rowData.direction.equals(Step.RelativeDirection.LEFT) || rowData.direction.equals(Step.RelativeDirection.SLIGHTLY_LEFT) || rowData.direction.equals(Step.RelativeDirection.UTURN_LEFT)) {
				directionImage.setBackgroundResource(R.drawable.left);
			} else if (rowData.direction.equals(Step.RelativeDirection.HARD_RIGHT) || rowData.direction.equals(Step.RelativeDirection.RIGHT) || rowData.direction.equals(Step.RelativeDirection.SLIGHTLY_RIGHT) || rowData.direction.equals(Step.RelativeDirection.UTURN_RIGHT)) {
				directionImage.setBackgroundResource(R.drawable.right);
			} else if (rowData.direction.equals(Step.RelativeDirection.CONTINUE) || rowData.direction.equals(Step.RelativeDirection.ELEVATOR)) {
				directionImage.setBackgroundResource(R.drawable.straight);
			} else {
				// Resource 0 clears the background, so the directions not listed above show no
				// icon.
				directionImage.setBackgroundResource(0);
			}
			
			distance.setVisibility(View.VISIBLE);
		} else {
			// A middle step with a null direction shows neither an icon nor a distance.
			directionImage.setBackgroundResource(0);
			distance.setVisibility(View.GONE);
		}

	}

	private void nullFields() {
		distance=null; 		
    	details=null;
    	directionImage=null;
	}

	/**
	 * Keeps its row and caches each child view after the first lookup, so findViewById runs at
	 * most once per child for each row.
	 */
	private class WalkingDirectionsViewHolder{
        private View mRow;

        protected TextView distance=null;
    	protected TextView details=null;
    	protected ImageView directionImage=null;

        public WalkingDirectionsViewHolder(View row) {
            mRow=row;
        }

    	public ImageView getDirectionImage() {
    		if (directionImage==null) {
    			directionImage=(ImageView)mRow.findViewById(R.id.directionImage);
    		}
    		return directionImage;
    	}

		public TextView getDistance() {
			if (distance==null) {
				distance=(TextView) mRow.findViewById(R.id.distance);
    		}
    		return distance;
        }
    	
    	public TextView getDetails() {
    		if (details==null) {
				details=(TextView) mRow.findViewById(R.id.details);
    		}
    		return details;
        }
    	
    }

}
