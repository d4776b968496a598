package presentation.statictimetable.fromstop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import presentation.statictimetable.Timetable;
import presentation.statictimetable.tostop.ToStopView;

import source.opentripplanner.ws.api.transit.routeData.StopList;

/**
 * The class FromStopSelectionOverlayItems represents the data structure used to
 * plot all the from stops on the map. It utilises methods provided by
 * ItemizedOverlay to be able put data points onto the Google Map object.
 */
public class FromStopSelectionOverlayItems extends
	ItemizedOverlay<FromStopSelectionOverlayItem> {

    /** The mapview used to plot the stops on. */
    private MapView mapView;

    /** Application Context. */
    private Context context;

    /** Density, required for scaling and sizing of the map data. */
    private float SCALE = 1;

    /** The stop list current stops are retrieved from. */
    private StopList stopList;

    /** The timetable data which is going to be populated. */
    private Timetable retrievedTimetable;

    /** The overlays. */
    private ArrayList<FromStopSelectionOverlayItem> mOverlays = new ArrayList<FromStopSelectionOverlayItem>();

    /**
     * Instantiates a new from stop selection overlay items.
     * 
     * @param defaultMarker
     *            the default marker
     */
    public FromStopSelectionOverlayItems(final Drawable defaultMarker) {
	// This constructor sets no context, timetable or stop list, so onTap depends on the other
	// constructor. boundCenterBottom puts the marker's bottom centre on the stop's point.
	super(boundCenterBottom(defaultMarker));
    }

    /**
     * Instantiates a new from stop selection overlay items.
     * 
     * @param defaultMarker
     *            the default marker
     * @param mapView
     *            the map view
     * @param context
     *            the context
     * @param retrievedTimetable
     *            the retrieved timetable
     * @param stopList
     *            the stop list
     */
    public FromStopSelectionOverlayItems(final Drawable defaultMarker,
	    final MapView mapView, final Context context,
	    final Timetable retrievedTimetable, final StopList stopList) {
	super(boundCenterBottom(defaultMarker));
	this.context = context;
	this.mapView = mapView;
	// Screen density from the display metrics, for example 1.5 on a 240 dpi screen.
	this.SCALE = context.getResources().getDisplayMetrics().density;
	this.stopList = stopList;
	this.retrievedTimetable = retrievedTimetable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.android.maps.ItemizedOverlay#onTap(int)
     */
    @Override
    protected boolean onTap(final int index) {

	FromStopSelectionOverlayItem item = this.getItem(index);

	Intent myIntent = new Intent(this.context, ToStopView.class);
	// The timetable is filled with the stop list, the tapped stop and a false selection flag
	// before it goes into the intent, so the next screen receives these values.
	this.retrievedTimetable.setStopList(this.stopList);
	this.retrievedTimetable.setFromStop(item.getStop());
	this.retrievedTimetable.setStopListSelection(false);
	myIntent.putExtra("RouteSelection", this.retrievedTimetable);
	this.context.startActivity(myIntent);
	// Returning true marks the tap as handled.
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.google.android.maps.ItemizedOverlay#draw(android.graphics.Canvas,
     * com.google.android.maps.MapView, boolean)
     */
    @Override
    public void draw(final Canvas canvas, final MapView mapView,
	    final boolean shadow) {
	// Only the non-shadow pass is drawn, so markers have no shadow. Index errors raised while
	// drawing are swallowed.
	if (!shadow) {
	    try {
		super.draw(canvas, mapView, false);
	    } catch (ArrayIndexOutOfBoundsException e) {
		// Drawing errors are ignored.
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.android.maps.ItemizedOverlay#createItem(int)
     */
    @Override
    protected FromStopSelectionOverlayItem createItem(final int i) {
	// Items come straight from mOverlays, so populate must run after every change for the base
	// class's count to match this list.
	return this.mOverlays.get(i);
    }

    /**
     * Size.
     * 
     * @return the int
     */
    public int size() {
	return this.mOverlays.size();
    }

    /**
     * Adds the overlay.
     * 
     * @param overlay
     *            the overlay
     */
    public void addOverlay(final FromStopSelectionOverlayItem overlay) {
	this.mOverlays.add(overlay);
	// populate makes the base class read size() and createItem() again; markers added without it
	// are not shown.
	this.populate();
    }
}
