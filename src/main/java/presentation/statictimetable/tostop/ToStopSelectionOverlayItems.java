/*
 * Holds stop markers on a map and turns a tap on one into a launch of the static times screen.
 * Items given to addOverlay go into a list that createItem and size read back after populate. A
 * tap writes the tapped stop into the held Timetable as its destination, clears its departure-only
 * flag and sends it as the "RouteSelection" extra.
 */
package presentation.statictimetable.tostop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import presentation.statictimetable.Timetable;
import presentation.statictimetable.statictimes.StaticTimesView;

public class ToStopSelectionOverlayItems extends ItemizedOverlay<ToStopSelectionOverlayItem> {

	private ArrayList<ToStopSelectionOverlayItem> mOverlays = new ArrayList<ToStopSelectionOverlayItem>();
	
	//Variables associated with the item tap 
	//Requires information for static time screen to be passed through the retrieval of the active time data
	private Context context;
	private MapView mapView;
	private float SCALE = 1.0f;
	private Timetable retrievedTimetable;

	public ToStopSelectionOverlayItems(Drawable defaultMarker) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));		
	}
	
		
	/**
	 * onTap needs the context and timetable that only this constructor sets.
	 */
	public ToStopSelectionOverlayItems(Drawable defaultMarker, MapView mapView, Context context, Timetable retrievedTimetable) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));

		this.context = context;
		this.mapView = mapView;
		this.SCALE = context.getResources().getDisplayMetrics().density;
		this.retrievedTimetable = retrievedTimetable;
	}
	
	@Override
	protected boolean onTap(int index) {
		//Get the item which was tapped
		ToStopSelectionOverlayItem item = getItem(index);
		
		//Launch the static times screen
		Intent myIntent = new Intent(context, StaticTimesView.class); //Loads the selection from the stop data
		
		// Changes the Timetable instance held by this overlay, so the destination set here stays
		// on it after the tap.
		retrievedTimetable.setToStop(item.getStop());
		retrievedTimetable.setDepartureOnly(false);
		myIntent.putExtra("RouteSelection", retrievedTimetable);
		
		context.startActivity(myIntent);
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// Only the non-shadow pass draws, so markers get no shadow; an index error thrown while
		// drawing is caught and that pass draws nothing more.
		if (!shadow) {
			try{
				super.draw(canvas, mapView, false);
			}
			catch(ArrayIndexOutOfBoundsException e){}
		}
	}

	@Override
    protected ToStopSelectionOverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	
	public void addOverlay(ToStopSelectionOverlayItem overlay) {
		mOverlays.add(overlay);
		// populate runs after each add so the overlay rereads size and createItem and includes the
		// new item.
		populate();
	}
}
