/*
 * Lets the user tap the map to place a departure and an arrival marker. A tap that does not end a
 * two-finger pinch opens a dialog; choosing Depart or Arrive removes earlier markers of that kind,
 * adds a new item and calls populate() so the overlay rereads its items through size() and
 * createItem(). Once both kinds are present, a help dialog about planning the trip is requested.
 * getDeparturePoint and getArrivalPoint return the first matching point, or null when none is
 * placed.
 */
package presentation.home;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import presentation.PresentationUtil;

import source.components.HoloAlertDialog;

public class LocationSelectOverlayItems extends ItemizedOverlay<LocationSelectOverlayItem> {
	private ArrayList<LocationSelectOverlayItem> overlayItemList = new ArrayList<LocationSelectOverlayItem>();
	private Context context;
	private MapView mapView;
	/**
	 * Set when a move event carries two pointers and cleared on the next finger down, so the tap
	 * that ends a pinch zoom does not open the dialog.
	 */
	private boolean isPinch;
	
	public LocationSelectOverlayItems(Drawable marker, Context context, MapView mapView) {
		super(boundCenterBottom(marker));
		// Run on the still-empty list so the overlay starts with zero items; the list already
		// exists here because field initialisers run right after the super call.
		populate();
		this.context = context;
		this.mapView = mapView;
	}
			
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent e,
	        MapView mapView) {
	    
	    int fingers = e.getPointerCount();
	            
	    if(e.getAction()==android.view.MotionEvent.ACTION_DOWN)
	        isPinch = false;

	    if(e.getAction()==android.view.MotionEvent.ACTION_MOVE && fingers == 2)
	        isPinch = true;
	    
	    return super.onTouchEvent(e, mapView);
	}
		
	@Override
	public boolean onTap(final GeoPoint p, final MapView mapView) {
		if (!isPinch) {
			createSelectionDialog(p);
			return true;
		} else {
			// Returning false leaves the tap unhandled, so other overlays may take it.
			return false;
		}
	}
	
	private void createSelectionDialog(final GeoPoint p) {
		AlertDialog.Builder dialog = HoloAlertDialog.holoAlertDialog(context);

		dialog.setTitle("Location Selection");
		dialog.setMessage("Please select if you would like to depart from or arrive here");
		dialog.setPositiveButton("Depart", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	removeExistingDeparturePoint();
            	addItem(p, true);
            }
          });

		dialog.setNeutralButton("Arrive", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	removeExistingArrivalPoint();
            	addItem(p, false);
            }
          });

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
          });

		dialog.show();
	}

	public boolean hasArrivalAndDeparturePoint() {
		boolean hasArrival = false;
		boolean hasDeparture = false;
		for (int i = 0; i < overlayItemList.size(); i++) {
			if (!overlayItemList.get(i).isDeparture()) {
				hasArrival = true;
			}
			
			if (overlayItemList.get(i).isDeparture()) {
				hasDeparture = true;
			}
		}
		if (hasArrival && hasDeparture) {
			return true;
		} else {
			return false;
		}
	}

	public void removeExistingDeparturePoint() {
		for (int i = 0; i < overlayItemList.size(); i++) {
			if (overlayItemList.get(i).isDeparture()) {
				overlayItemList.remove(i);
			}
		}
	}

	public void removeExistingArrivalPoint() {
		for (int i = 0; i < overlayItemList.size(); i++) {
			if (!overlayItemList.get(i).isDeparture()) {
				overlayItemList.remove(i);
			}
		}
	}

	public void addItem(final GeoPoint p, boolean isDeparture) {
		LocationSelectOverlayItem newItem = new LocationSelectOverlayItem(p, isDeparture);

		Drawable drawable;
		if (isDeparture) {
			drawable = context.getResources().getDrawable(R.drawable.departureicon);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.arrivalicon);
		}
		
		if (drawable != null) {
			// Bounds are centred on the drawable so the icon's middle sits on the point; a 32 by
			// 40 icon gets (-16, -20, 16, 20), unlike the bottom-centre bounds of the default
			// marker.
			drawable.setBounds(-drawable.getIntrinsicWidth() / 2,
					-drawable.getIntrinsicHeight() / 2,
					drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			newItem.setMarker(drawable);
		}
		
		overlayItemList.add(newItem);
		// populate() has to follow a change to the list so the overlay picks up the new item;
		// postInvalidate then asks the map to redraw.
		populate();
		mapView.postInvalidate();
		
		if(hasArrivalAndDeparturePoint()){
			PresentationUtil.createDisplayOnceDialog(context, "Plan Trip", "Now that you've selected a departure and arrival location " +
					"select Plan Trip at the bottom of the screen to get your times.", "help_plan_trip");
		}
	}

	@Override
	protected LocationSelectOverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	@Override
	public int size() {
		return overlayItemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is always passed as false, so markers are drawn without a shadow.
		super.draw(canvas, mapView, false);
	}
	
	public GeoPoint getDeparturePoint() {
		for (int i = 0; i < overlayItemList.size(); i++) {
			if (overlayItemList.get(i).isDeparture()) {
				return overlayItemList.get(i).getPoint();
			}
		}
		
		return null;
	}
	
	public GeoPoint getArrivalPoint() {
		for (int i = 0; i < overlayItemList.size(); i++) {
			if (!overlayItemList.get(i).isDeparture()) {
				return overlayItemList.get(i).getPoint();
			}
		}
		
		return null;
	}

}
